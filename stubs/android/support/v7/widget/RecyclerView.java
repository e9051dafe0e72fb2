// Stand-in for android.support.v7.widget.RecyclerView (Android recyclerview-v7, not on Maven Central). It keeps no
// recycling: when it is measured after a change it creates and binds one holder per item (view type from
// getItemViewType) and puts the item views in a scrolling row or column as its layout manager says.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    private LayoutManager layoutManager;
    private Adapter<?> adapter;
    private LinearLayout items;
    private boolean itemsChanged;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Replaces the scrolling container with a row (HORIZONTAL) or column (VERTICAL) for the layout manager. */
    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
        removeAllViews();
        // Any other layout manager throws ClassCastException here; the library accepts any kind.
        boolean horizontal = ((LinearLayoutManager) layout).orientation == LinearLayoutManager.HORIZONTAL;
        FrameLayout scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        items = new LinearLayout(getContext());
        items.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        scroller.addView(items, horizontal
                ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        itemsChanged();
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerViews.add(this);
        }
        itemsChanged();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    /** A hint that item changes do not change this view's size. Nothing here depends on it: every change rebuilds. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    private void itemsChanged() {
        itemsChanged = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemsChanged && items != null) {
            itemsChanged = false;
            items.removeAllViews();
            if (adapter != null) {
                adapter.createAndBindAll(items, ((LinearLayoutManager) layoutManager).reverseLayout);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Places the item views; only LinearLayoutManager exists here. */
    public abstract static class LayoutManager {
    }

    /** Holds the view of one item. */
    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            // Null is accepted here, while the library throws IllegalArgumentException.
            this.itemView = itemView;
        }
    }

    /** Supplies the items: how many, their views and their contents. */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> recyclerViews = new ArrayList<RecyclerView>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Makes every RecyclerView showing this adapter rebuild its items. */
        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : recyclerViews) {
                recyclerView.itemsChanged();
            }
        }

        void createAndBindAll(LinearLayout parent, boolean reverse) {
            for (int position = 0; position < getItemCount(); position++) {
                // The parent passed is the inner LinearLayout, not the RecyclerView as in the
                // library.
                VH holder = onCreateViewHolder(parent, getItemViewType(position));
                onBindViewHolder(holder, position);
                parent.addView(holder.itemView, reverse ? 0 : parent.getChildCount());
            }
        }
    }
}
