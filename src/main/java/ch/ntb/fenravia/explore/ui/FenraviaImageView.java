/*
 * ImageView whose picture is picked by a resource name in the XML attribute fenraviaImageSrcName
 * and looked up through the app's resource provider. Only the constructors that receive attributes
 * apply them, so the context-only constructor leaves the view without this image. A missing
 * attribute or an unknown name just logs a warning and leaves whatever drawable the superclass
 * set.
 */
package ch.ntb.fenravia.explore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.context.AppContext;

@SuppressLint("AppCompatCustomView")
public class FenraviaImageView extends ImageView {

	public FenraviaImageView(Context context) {
		super(context);
	}
	
	public FenraviaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
	}

	public FenraviaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs) {
		String fenraviaImageSrcName = null;
		if (attrs != null) {
			// Loops only over the attributes actually present, so the name stays null when this
			// attribute is absent. The array is recycled in finally even if reading fails.
			TypedArray typedArray = this.getRootView().getContext().obtainStyledAttributes(attrs, R.styleable.FenraviaImageView);
			try {
				final int count = typedArray.getIndexCount();
				for (int i = 0; i < count; ++i) {
					int attr = typedArray.getIndex(i);
					if (attr == R.styleable.FenraviaImageView_fenraviaImageSrcName) {
						fenraviaImageSrcName = typedArray.getString(R.styleable.FenraviaImageView_fenraviaImageSrcName);
					} 
				}
			} finally {
				typedArray.recycle();
			}
		}
		
		if (fenraviaImageSrcName == null) {
			FenraviaLog.w("no attr set! %s", String.valueOf(getParent()));
		} else {
			Drawable image = AppContext.instance().getResourceProvider().getDrawableR(fenraviaImageSrcName);
			
			if (image == null) {
				FenraviaLog.w("no image found for %s! %s", fenraviaImageSrcName, String.valueOf(getParent()));
			} else {
				setImageDrawable(image);
			}
		}
	}
}
