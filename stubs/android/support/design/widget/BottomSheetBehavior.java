// Stand-in for android.support.design.widget.BottomSheetBehavior (Android design support library, not on Maven
// Central). Works on any sheet view without a CoordinatorLayout: collapsed moves the sheet down below the bottom of
// its parent (out of sight), expanded shows it in place. The state is kept again after every layout of the sheet.
package android.support.design.widget;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    private static final Map<View, BottomSheetBehavior<?>> behaviors = new WeakHashMap<View, BottomSheetBehavior<?>>();

    private final V sheet;
    private int state = STATE_COLLAPSED;

    private BottomSheetBehavior(V sheet) {
        this.sheet = sheet;
        sheet.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                apply();
            }
        });
        apply();
    }

    /** The behaviour of the given sheet view; the same object for every call with that view. */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        BottomSheetBehavior<V> behavior = (BottomSheetBehavior<V>) behaviors.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior<V>(view);
            behaviors.put(view, behavior);
        }
        return behavior;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        apply();
    }

    private void apply() {
        if (state == STATE_EXPANDED) {
            sheet.setTranslationY(0);
        } else {
            ViewGroup parent = (ViewGroup) sheet.getParent();
            // Collapsed hides the whole sheet here, while the library leaves the sheet's peek
            // height showing.
            sheet.setTranslationY(parent.getHeight() - sheet.getTop());
        }
    }
}
