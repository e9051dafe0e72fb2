// Stand-in for android.support.v7.widget.LinearLayoutManager (Android recyclerview-v7, not on Maven Central): lays
// the items of a RecyclerView out in one row or one column.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;
    final boolean reverseLayout;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // No check here; the library rejects other orientations.
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }
}
