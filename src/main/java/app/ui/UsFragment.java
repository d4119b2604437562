/*
 * Screen listing the volumes from MainActivity.scanNames, one card each, with a download button
 * for volumes not yet stored and an open button plus a clickable cover for stored ones. Every
 * click on those views reaches onClick, which passes the view to a VolumeCallback through the
 * RevenueCat customer info lookup; VolumeCallback and AddVolumesListener do the starting and
 * opening. A stop click is handled here first: it cancels that volume's download, resets its card,
 * and offers a snackbar whose action cancels the other running downloads. lastClickTime is shared
 * with VolumeCallback to detect quick repeated download clicks.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.download.DownloadRegistry;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.revenuecat.purchases.Purchases;
import com.belsario.scanbaby.R;
import com.belsario.scanbaby.activities.MainActivity;

import java.util.Arrays;
import java.util.List;

public class UsFragment extends Fragment implements View.OnClickListener {

    /**
     * Long.MAX_VALUE means no download click yet; VolumeCallback overwrites it with the time of
     * each download click.
     */
    public long lastClickTime = Long.MAX_VALUE;
    public ViewGroup volumeList;
    public View rootView;

    public UsFragment() {
        // Required empty public constructor
    }

    /**
     * Looks among the siblings of the given button, so any button in a card finds that card's
     * progress bar.
     */
    public static ProgressBar getProgressBar(View view) {
        return ((ViewGroup)view.getParent()).findViewById(R.id.progress_download);
    }

    @Override
    public void onClick(final View clicked) {
        // Stop this download and offer to stop all others
        if (clicked.getId() == R.id.stop_download) {
            // The snackbar is shown before the clicked card is reset; its action runs later and
            // only touches the other cards.
            Snackbar snackbar = Snackbar.make(rootView, R.string.stopAllDLs);
            snackbar.setAction(getString(R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View vieww) {
                    for (int i = 0; i < volumeList.getChildCount(); i++) {
                        Button otherStopButton = volumeList.getChildAt(i).findViewById(R.id.stop_download);
                        // Skips untagged stop buttons, which belong to cards never started, and
                        // the one just clicked, which is cancelled below.
                        if (otherStopButton.getTag() != null && !otherStopButton.getTag().equals(clicked.getTag())) {
                            // Only volumes that still have a task in activeTasks are cancelled and
                            // reset, so cards of finished downloads keep their state.
                            if (DownloadRegistry.executor != null && DownloadRegistry.activeTasks.containsKey((String) otherStopButton.getTag())) {
                                DownloadRegistry.cancel((String) otherStopButton.getTag());
                                otherStopButton.setVisibility(View.GONE);
                                otherStopButton.setOnClickListener(null);
                                ProgressBar v = getProgressBar(otherStopButton);
                                // Each reset matches the one for the clicked card: stop hidden and
                                // unhooked, bar emptied and hidden, download button shown again.
                                v.setProgress(NO_FLAG);
                                v.setVisibility(View.GONE);
                                ((Button) ((ViewGroup) otherStopButton.getParent()).findViewById(R.id.volumeDownload)).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
            snackbar.show();
            // Cancelling by the stop button's tag works because VolumeCallback and
            // AddVolumesListener copy the volume name onto it when they start a download.
            DownloadRegistry.cancel((String) clicked.getTag());
            clicked.setVisibility(View.GONE);
            // Without a listener the hidden stop button cannot cancel twice; a new download start
            // hooks it up again.
            clicked.setOnClickListener(null);
            ProgressBar v = getProgressBar(clicked);
            v.setProgress(NO_FLAG);
            v.setVisibility(View.GONE);
            ((Button) ((ViewGroup) clicked.getParent()).findViewById(R.id.volumeDownload)).setVisibility(View.VISIBLE);
        }

        // Every click, including stop, then goes through the entitlement lookup. For a stop click,
        // VolumeCallback reacts only on the purchase and connection checks.
        Purchases.getSharedInstance().getCustomerInfo(new VolumeCallback(this, clicked));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_us, container, false);
        volumeList = rootView.findViewById(R.id.scanSelection);
        // Cards follow scanNames order; the cover image always gets the volume name as tag, and
        // the download button gets it only for volumes not yet stored.
        for (String filename : MainActivity.scanNames) {
            View item = inflater.inflate(R.layout.item_card, container, false);
            TextView title =  item.findViewById(R.id.cardTitle);
            title.setText(getResources().getIdentifier("j" + filename, "string", requireContext().getPackageName()));
            ImageView image =  item.findViewById(R.id.itemImage);
            try {
                String thumbUri = "file:///android_asset/scans/" + filename + "/thumb.jpg";
                Glide.e(this)
                        .p(Uri.parse(thumbUri))
                        .z(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            image.setTag(filename);
            Button volumeDownload = item.findViewById(R.id.volumeDownload);
            Button showPurchaseScreen = item.findViewById(R.id.showPurchaseScreen);
            Button open = item.findViewById(R.id.open);
            List<String> volumeNamesList = Arrays.asList(MainActivity.volumeNames);
            // Example: with v3.zip in volumeNames, card v3 shows the open button and a clickable
            // cover; without it, card v3 shows a tagged, clickable download button.
            if (!volumeNamesList.contains(filename+".zip")) {
                volumeDownload.setVisibility(View.VISIBLE);
                volumeDownload.setOnClickListener(this);
                volumeDownload.setTag(filename);
            } else {
                open.setVisibility(View.VISIBLE);
                image.setOnClickListener(this);
            }
            // The open button gets its listener and tag on every card but is made visible only for
            // stored volumes.
            open.setOnClickListener(this);
            open.setTag(filename);

            volumeList.addView(item);
        }
        return rootView;
    }

    @Override
    public final void G() {
    }

    public static final int NO_FLAG = 0;

}
