/** Stand-in for AndroidX's RecyclerView: a FrameLayout of item views, laid out by its host, with adapter, holder and decoration types */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class RecyclerView extends FrameLayout {

    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        for (int i = 0; i < getChildCount(); i++) {
            applyOffsets(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        applyOffsets(child);
    }

    /** The decorations' offsets, summed, become the item view's margins. */
    private void applyOffsets(View child) {
        Rect sum = new Rect();
        Rect rect = new Rect();
        for (ItemDecoration decoration : decorations) {
            decoration.getItemOffsets(rect, child, this, new State());
            sum.left += rect.left;
            sum.top += rect.top;
            sum.right += rect.right;
            sum.bottom += rect.bottom;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        lp.setMargins(sum.left, sum.top, sum.right, sum.bottom);
        child.setLayoutParams(lp);
    }

    public abstract static class Adapter {
        /** Data observers; notifyChanged() tells them the data changed. */
        public final AdapterDataObservable observable = new AdapterDataObservable();

        /** Creates a holder for an item view of parent. */
        public abstract ViewHolder onCreateViewHolder(RecyclerView parent);

        /** Binds the item at position into holder. */
        public abstract void onBindViewHolder(ViewHolder holder, int position);

        /** Item count. */
        public abstract int getItemCount();
    }

    public static final class AdapterDataObservable {
        private final ArrayList<Runnable> observers = new ArrayList<>();

        public void register(Runnable observer) {
            observers.add(observer);
        }

        /** Notifies that the data changed. */
        public void notifyChanged() {
            for (Runnable observer : new ArrayList<>(observers)) {
                observer.run();
            }
        }
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {
    }
}
