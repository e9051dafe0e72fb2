package ch.ntb.fenravia.explore.ui.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.FenraviaLayoutInflater;

/**
 * The default HomeScrollView which use the android stetic scroll feeling. A
 * detailed description of the attributes can be found in the attrs.xml.
 * 
 */
public class DefaultHomeScrollView extends ScrollView {

	/**
	 * id to access the layout defined in the attr.xml file.
	 */
	private String layoutID;

	/**
	 * id to access the home top view.
	 */
	private String topViewID;


	/**
	 * the default top view.
	 */
	private View topView;

	public DefaultHomeScrollView(Context context) {
		super(context);
		init(null);
	}

	public DefaultHomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public DefaultHomeScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * read out the attributes defined in the attr.xml-layout file.
	 * 
	 * @param attrs
	 */
	private void applyAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getRootView().getContext().obtainStyledAttributes(
					attrs, R.styleable.DefaultHomeScrollView);

			try {
				int n = a.getIndexCount();
				for (int i = 0; i < n; ++i) {
					int attr = a.getIndex(i);

					if (attr == R.styleable.DefaultHomeScrollView_defaultHomeScrollViewLayoutId) {
						this.layoutID = a
								.getString(R.styleable.DefaultHomeScrollView_defaultHomeScrollViewLayoutId);
					} else if (attr == R.styleable.DefaultHomeScrollView_defaultHomeScrollViewtopViewID) {
						this.topViewID = a
								.getString(R.styleable.DefaultHomeScrollView_defaultHomeScrollViewtopViewID);
					} 
				}
			} finally {
				a.recycle();
			}
		}
	}

	/**
	 * Inits the DefaultHomeScrollView. Read out the Attributes, inflates the
	 * corresponding layoutID and reads out the topView.
	 */
	private void init(AttributeSet attrs) {
		// Attributes must be read before inflating, since they supply the layout and top view
		// names.
		applyAttributes(attrs);
		FenraviaLayoutInflater.InflateLayout(this, this.layoutID);
		topView = findViewById(AppContext.instance().getResourceProvider()
				.getIdR(this.topViewID));
	}

	/**
	 * the observer which receives the scroll signal
	 */
	private IScrollViewObserver observer; 
	
	/**
	 * saves the observer which wants to be informed about the scroll events.
	 * @param observer
	 */
	public void setScrollViewObserver(IScrollViewObserver observer) {
		this.observer = observer;
	}
	
	private float lastPercentalPosition;
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The pixels the top view still lies below the scroll position, clamped at zero; e.g. top
		// 400 scrolled by 100 gives 300, so 0.75.
		float diff = topView.getTop() - this.getScrollY();
		if(diff < 0) diff = 0;
		// A top view at offset 0 makes this a division by zero.
		float percentalPosition = diff / (float) topView.getTop();
	
		// Observers are only told of changes above 0.01, which limits callbacks during a fling;
		// the last reported value moves only when one is sent.
		if(Math.abs(percentalPosition - lastPercentalPosition) > 0.01 && this.observer != null){
			this.lastPercentalPosition = percentalPosition;
			this.observer.scrollViewDidScroll(percentalPosition);	
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
