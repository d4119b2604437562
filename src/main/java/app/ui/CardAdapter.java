/*
 * RecyclerView adapter for a ViewPager2 that shows one card per ChapterItem and loads each item's
 * imageUri into the card image with Glide. When the second-to-last item is bound, it posts a task
 * to the pager that appends the whole list to itself, so paging can go on. The list passed in is
 * stored as is, so the caller's ArrayList grows with it.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.download.ChapterItem;

import com.bumptech.glide.Glide;
import com.belsario.scanbaby.R;

import java.util.ArrayList;
import java.util.List;

public final class CardAdapter extends RecyclerView.Adapter {

    public final List<ChapterItem> items;
    public final AppendRunnable appendTask = new AppendRunnable();
    public final ViewPager2 pager;
    public final Context context;

    public CardAdapter(Context context, ArrayList<ChapterItem> chapters, ViewPager2 pager) {
        this.items = chapters;
        this.pager = pager;
        this.context = context;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(RecyclerView parent) {
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder vh = (CardViewHolder) holder;
        List<ChapterItem> chapterList = items;
        ChapterItem item = chapterList.get(position);

        ImageView thumb = (ImageView) vh.cardView.findViewById(R.id.itemImage);
        String thumbUri = item.imageUri;
        Glide.c(context)
                .b(context)
                .p(Uri.parse(thumbUri))
                .z(thumb);

        // Example: with 4 items, binding position 2 posts the append; the list becomes 8 long, and
        // the next trigger is position 6.
        if (position == chapterList.size() - 2) {
            // Posting defers the list change until the current bind is over, because RecyclerView
            // rejects change notices while it is computing a layout.
            pager.post(appendTask);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final class CardViewHolder extends RecyclerView.ViewHolder {
        public final CardView cardView;

        public CardViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.itemCard);
        }
    }

    private final class AppendRunnable implements Runnable {
        @Override
        public final void run() {
            // Repeat the items so the pager can keep scrolling
            CardAdapter adapter = CardAdapter.this;
            // addAll on the list itself doubles it, so repeated triggers grow the size as n, 2n,
            // 4n and so on.
            adapter.items.addAll(adapter.items);
            // A full change notice makes every position rebind rather than tracking the inserted
            // range.
            adapter.observable.notifyChanged();
        }
    }
}
