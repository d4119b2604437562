/*
 * Gives every RecyclerView item the same left and right spacing, read once from a dimension
 * resource and truncated to whole pixels.
 */
package app.download;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belsario.scanbaby.R;

public final class ViewPagerMarginDecoration extends RecyclerView.ItemDecoration {

    public final int margin;

    public ViewPagerMarginDecoration(Context context) {
        margin = (int) context.getResources()
                .getDimension(R.dimen.viewpager_current_item_horizontal_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only left and right are set; top and bottom stay as the base method leaves them.
        outRect.left = margin;
        outRect.right = margin;
    }
}
