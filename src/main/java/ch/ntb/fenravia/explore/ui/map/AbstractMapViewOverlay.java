/*
 * Base view group for map overlays that draw graphic elements on top of an ImageView, kept aligned
 * with that image's matrix. Subclasses supply three strategies: a collector that gathers fresh
 * elements, a drawer that paints them on the Canvas, and a selector that picks one from a touch. A
 * refresh runs on a background thread and moves the elements with the ImageView's current matrix;
 * when renewing, it swaps in the collector's output under the graphicElements lock. It then posts
 * invalidate to the main thread, whose onDraw walks the same list under that lock. Until
 * setImageView is called, draws paint nothing and refreshes only empty the list.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.collector.MapOverlayCollector;
import ch.ntb.fenravia.explore.ui.map.drawer.MapOverlayDrawer;
import ch.ntb.fenravia.explore.ui.map.graphic.GraphicElement;
import ch.ntb.fenravia.explore.ui.map.selector.MapOverlaySelector;

import java.util.ArrayList;
import java.util.List;

/**
 * @summary Abstract view group which acts as an overlay over an ImageView using
 * a Canvas. Via the Image view it gets some information about the shown graphic like the image matrix for
 * scaling and moving.
 * @see ImageView
 * @see Canvas
 */
public abstract class AbstractMapViewOverlay extends ViewGroup implements IMapViewOverlay, Notifiable {

    /**
     * Elements currently shown; the list's own monitor is the lock shared by drawing, swapping and
     * selection. It stays null in the layout editor.
     */
    protected ImageView imageView;
    protected List<GraphicElement<?>> graphicElements;
    protected float scaleFactor = 1f;
    protected GraphicElement<?> actionDownGraphicElement;

    public AbstractMapViewOverlay(Context context) {
        super(context);
        init();
    }

    public AbstractMapViewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbstractMapViewOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * In edit mode nothing is set up, so graphicElements stays null and onDraw skips drawing.
     * setWillNotDraw(false) is needed because a ViewGroup otherwise never reaches onDraw.
     */
    protected void init() {
        if (!isInEditMode()) {
            setWillNotDraw(false);
            graphicElements = new ArrayList<>();
        }
    }
    
    protected IResourceProvider getResourceProvider(){
        return AppContext.instance().getResourceProvider();
    }
    
    protected IFenraviaConfiguration getFenraviaConfiguration(){
        return AppContext.instance().getFenraviaConfiguration();
    }

    /**
     * Returning false lets touches fall through to the views below; selection happens only when
     * the owner forwards events to handleTouchEvent.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        //do nothing here 
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // overlay groupview
    	// no child draw, this is only a container for a dedicated view. Each geometric element must be seen as a view.
    	// every visible element must be layouted externaly, so nothing to do here
    }

    /**
     * A new drawer is requested for every pass, and onDrawStarted and onDrawFinished bracket the
     * visits. A failing element is logged and skipped, so the remaining ones still paint.
     */
    protected void doDraw(Canvas canvas) {
        // TODO: refactoring - not do work in gui thread.
        if (imageView != null) {
        	synchronized (graphicElements){
	            MapOverlayDrawer drawer = getDrawer(canvas);
	            if(drawer != null){
                    drawer.onDrawStarted();
		            for (GraphicElement<?> element : graphicElements) {
		                try {
							element.accept(drawer);
						} catch (Exception e) {
                            FenraviaLog.e(e, "");
						}
		            }
	                drawer.onDrawFinished();
	            }
        	}
        }
    }

    protected abstract MapOverlayDrawer getDrawer(Canvas canvas);

    protected abstract MapOverlayCollector getCollector();

    protected abstract MapOverlaySelector getSelector(MotionEvent event);
    
    /**
     * With reuseExistingGraphic true, the current elements are only repositioned with the image
     * matrix. With false, the collector gathers new elements, positions them first, and replaces
     * the list in one locked step, so a draw sees either the old set or the new one. Without an
     * image view the list is just emptied and redrawn at once.
     */
    protected void doUpdateGraphic(final boolean reuseExistingGraphic){
    	if(imageView == null){
    		graphicElements.clear();
            invalidate();
    	}else{
    		Thread thread = new Thread(){
    			@Override
    			public void run() {
    				try{
    		        	Matrix matrix = imageView.getImageMatrix();
	                    if (reuseExistingGraphic) {
	                        List<GraphicElement<?>> elementList = new ArrayList<>(graphicElements);
	                        for (GraphicElement<?> element : elementList) {
	                            element.update(matrix);
	                        }
	                        elementList.clear();
	                    } else {
	                        MapOverlayCollector collector = getCollector();
	                        if (collector != null) {
	                            collector.collect();
	                            for (GraphicElement<?> element : collector.getCollectedGraphic()) {
	                                element.update(matrix);
	                            }
	                            
	                            synchronized(graphicElements){
	                            	graphicElements.clear();
	                            	graphicElements.addAll(collector.getCollectedGraphic());
	                            }
	                            // The elements were already added to graphicElements, so clearing
	                            // the collector's own list leaves them on screen.
	                            collector.clearCollectedGraphic();
	                        }
	
	                    }
    				}
    				catch(Throwable t){
    	                FenraviaLog.e(t, "");
	                    }
    				finally{
                          // redraw on the main thread
                          Handler mainHandler = new Handler(getContext().getMainLooper());
                          Runnable myRunnable = new Runnable() {
                         
                                  @Override
                                  public void run() {
                        		      invalidate();
                                  }
                          };
                          // Posting runs invalidate on the main looper because this code is on the
                          // worker thread. Since it sits in finally, the redraw is requested after
                          // a failure too.
                          mainHandler.post(myRunnable);	                        
                    }
    			}
    		};
    		thread.start();
    	}
    }
    
    
    /**
     * Only a finger lift triggers selection; a null selector means the overlay offers nothing to
     * select.
     */
    @Override
    public void handleTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
	        MapOverlaySelector selector = getSelector(event);
	        if(selector != null){
	            // The selector reads graphicElements under the same lock as the swap.
	            synchronized (graphicElements){
	                selector.select(graphicElements);
	            }
	        }
        }
    }
    
    protected int getNumberOfGraphicElements(){
        return graphicElements.size();
    }

    protected float getScaleFactor(){
        return scaleFactor;
    }

    public ImageView getImageView(){
        return imageView;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isInEditMode()) {
            doDraw(canvas);
        }
    }

    @Override
    public void setScaleFactor(float scaleFactor){
    	this.scaleFactor = scaleFactor;
    }

    /**
     * An optional refresh is dropped once 1000 or more elements are shown. With 1500 elements and
     * optional true nothing happens; with optional false the move still runs.
     */
    @Override
    public void updatePointPositionsAndRedrawView(boolean optional) {
        if(!optional || getNumberOfGraphicElements() < 1000){
            doUpdateGraphic(true);
        }
    }

    /**
     * Uses the same threshold, but rebuilds the elements from the collector instead of moving the
     * existing ones.
     */
    @Override
    public void renewPointsAndRedrawView(boolean optional) {
        if(!optional || getNumberOfGraphicElements() < 1000){
            doUpdateGraphic(false);
        }
    }

    @Override
    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void notify(FenraviaNotification notify) {
    }
}
