/*
 * Gives press feedback on any view through a touch listener. A down event turns the view gray. On
 * up, a tap vibrates and clears the gray after 50 ms; if the finger moved more than 10 pixels on
 * either axis, the gray is cleared at once with no vibration. It always returns false, so the
 * view's own click and scroll handling still run. The vibration length is read from the app
 * configuration once, in the constructor; two helpers vibrate for that length or for twice that
 * length.
 */
package ch.ntb.fenravia.explore.ui.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import ch.ntb.fenravia.explore.context.AppContext;

public class ButtonSelector implements OnTouchListener 
{
    private Vibrator vibrator;
    private int VIBRATE_DURATION;
	private final float SCROLL_THRESHOLD = 10;
    /**
     * True from the down event until the pointer moves past the threshold; on up it decides
     * whether the gesture counts as a tap.
     */
    private boolean isOnClick;
    private float mDownX;
    private float mDownY;
    private SetTransparent setTransparent;

	public ButtonSelector(Context context)
	{
		 vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	     VIBRATE_DURATION = AppContext.instance().getFenraviaConfiguration().getVibrateDurationTime();
	}
    
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{				
        // The mask removes the pointer index bits, so multi-touch variants match the base actions;
        // other actions, such as a second pointer going down, change nothing.
        switch (event.getAction() & MotionEvent.ACTION_MASK) 
        {
	        case MotionEvent.ACTION_DOWN:
	        {
	        	mDownX = event.getX();
	            mDownY = event.getY();
	            isOnClick = true;
	            v.setBackgroundColor(Color.GRAY);
	        	break;
	        }
	        case MotionEvent.ACTION_UP: 
	        {
	        	if(isOnClick)
	        	{
	        		vibrator.vibrate(VIBRATE_DURATION);
	        		
	        		// The short delay keeps the gray briefly visible after a quick tap before it
	        		// is cleared.
	        		setTransparent = new SetTransparent(v);
	    			Handler handler = new Handler();
	    		    handler.postDelayed(setTransparent, 50);	        		
	        		
	        	}
	        	else
	        	{
		        	v.setBackgroundColor(Color.TRANSPARENT);
	        	}
	        	
	        	break;
	        }
	        case MotionEvent.ACTION_MOVE: 
	        {
	        	// Example: down at (100, 100), move to (105, 112); the y difference of 12 is more
	        	// than 10, so the tap is cancelled and up clears the gray without vibrating.
	        	if (isOnClick && (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) 
	            {
	                isOnClick = false;
	            }	        	
	        	break;
	        }
	        case MotionEvent.ACTION_CANCEL:
	        {
	        	// A cancelled gesture, for example when a parent takes over the scroll, must also
	        	// clear the pressed colour, because no up event follows.
	        	v.setBackgroundColor(Color.TRANSPARENT);
	        	break;
	        }	        
        			
        }	
        
		return false; // do not consume the touch event
	}	
    
	/*
     * short vibration as feedback.
     */	
	public void manualVibrate()
	{
		vibrator.vibrate(VIBRATE_DURATION);		
	}	
	
    /*
     * vibration twice as long as manualVibrate.
     */	
	public void manualVibrateLong()
	{
		vibrator.vibrate(VIBRATE_DURATION*2);		
	}	
	
	
	/**
	 * Posted by onTouch; it holds the pressed view so the delayed clear reaches that view even
	 * after later touches.
	 */
	private class SetTransparent implements Runnable
	{
		private View v;
		
		public SetTransparent(View v)
		{
			this.v = v;
		}

		@Override
		public void run() 
		{
			v.setBackgroundColor(Color.TRANSPARENT);	
		}
	}
}
