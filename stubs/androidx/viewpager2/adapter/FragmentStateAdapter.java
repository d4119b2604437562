/** Stand-in for AndroidX's FragmentStateAdapter: each page is a container hosting its fragment's view. */
package androidx.viewpager2.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentStateAdapter extends RecyclerView.Adapter {

    private final FragmentActivity activity;

    public FragmentStateAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public abstract Fragment createFragment(int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(RecyclerView parent) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(container);
    }

    /** Hosts the page's fragment in the holder, once. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameLayout container = (FrameLayout) holder.itemView;
        // Unlike AndroidX, a holder that already hosts a fragment keeps it when rebound to another
        // position.
        if (container.getChildCount() == 0) {
            createFragment(position).attachTo(activity, container);
        }
    }
}
