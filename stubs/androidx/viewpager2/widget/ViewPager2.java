/** Stand-in for AndroidX's ViewPager2: a FrameLayout hosting a RecyclerView that shows one page at a time (no swiping); like the real one it makes and binds pages when it is next measured. */
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewPager2 extends FrameLayout {

    private final RecyclerView recyclerView;
    /** One holder per position, made once and kept. */
    private final SparseArray<RecyclerView.ViewHolder> holders = new SparseArray<>();
    private final SparseBooleanArray bound = new SparseBooleanArray();
    private RecyclerView.Adapter adapter;
    private int currentItem;
    private int offscreenPageLimit;
    private boolean userInputEnabled = true;

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        recyclerView.removeAllViews();
        holders.clear();
        bound.clear();
        adapter.observable.register(() -> {
            if (this.adapter == adapter) {
                bound.clear();
                requestLayout();
            }
        });
        requestLayout();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
    }

    public boolean isUserInputEnabled() {
        return userInputEnabled;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = limit;
        requestLayout();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    /** Pages are made once the pager is in a window, as a RecyclerView makes them on layout. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        populate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        populate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Binds the current page and those within the offscreen limit; only the current one shows. */
    private void populate() {
        if (adapter == null || !isAttachedToWindow()) {
            return;
        }
        int last = Math.min(adapter.getItemCount() - 1, currentItem + offscreenPageLimit);
        for (int position = Math.max(0, currentItem - offscreenPageLimit); position <= last; position++) {
            RecyclerView.ViewHolder holder = holders.get(position);
            if (holder == null) {
                holder = adapter.onCreateViewHolder(recyclerView);
                holders.put(position, holder);
                recyclerView.addView(holder.itemView);
            }
            if (!bound.get(position)) {
                bound.put(position, true);
                adapter.onBindViewHolder(holder, position);
            }
        }
        for (int i = 0; i < holders.size(); i++) {
            holders.valueAt(i).itemView.setVisibility(holders.keyAt(i) == currentItem ? VISIBLE : GONE);
        }
    }
}
