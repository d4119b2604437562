/*
 * Screen that lists the learnable chapters in a grid and, when one is tapped, slides up a detail
 * card with its title, description, image and a control for its 3D object. Grid taps and the
 * detail card's buttons all go through onClick. Every one except close needs
 * MainActivity.connected and then an active entitlement from the RevenueCat customer info lookup;
 * otherwise MainActivity's purchase panel is shown. The object pack is downloaded through
 * DownloadRegistry under the key finalObjectsAndroid, which updateButtonState checks to choose
 * between the open, download and stop controls.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.download.DownloadRegistry;
import app.download.DownloadTask;
import app.image.ImageTransform;
import app.model.DownloadItem;
import app.download.AppRequestOptions;

import com.bumptech.glide.Glide;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.belsario.scanbaby.R;
import com.belsario.scanbaby.activities.MainActivity;
import com.belsario.scanbaby.activities.ObjectActivity;
import com.belsario.scanbaby.models.AutoGridLayout;

import java.lang.ref.WeakReference;

public class LearnFragment extends Fragment implements View.OnClickListener {

    public AutoGridLayout gridLayout;
    public CardView detailCard;
    public TextView detailTitle, detailDesc;
    public ImageView detailImage;
    /**
     * Carries the tag of the chapter last shown in the detail card; the start3d branch reads it
     * back as OBJECT_ID.
     */
    public CardView objectButtonCard;

    public Button downloadButton, stopButton;
    public ProgressBar downloadProgress;

    /**
     * Written to the progress bar when a download is stopped, so the bar is emptied.
     */
    public static final int DEFAULT_FLAG = 0;

    public LearnFragment() {
        // Required empty public constructor
    }

    /**
     * Shows exactly one of three controls: the open card when MainActivity.hasObjects is set, the
     * stop button while a finalObjectsAndroid task is in activeTasks, otherwise the download
     * button. It then raises the detail card.
     */
    public static void updateButtonState(LearnFragment learnFragment) {
        if (MainActivity.hasObjects) {
            learnFragment.objectButtonCard.setVisibility(View.VISIBLE);
            learnFragment.downloadButton.setVisibility(View.GONE);
            learnFragment.stopButton.setVisibility(View.GONE);
        } else {
            // A null executor is read as no download running, which leads to the download button.
            if (DownloadRegistry.executor != null && DownloadRegistry.activeTasks.containsKey("finalObjectsAndroid")) {
                learnFragment.objectButtonCard.setVisibility(View.GONE);
                learnFragment.downloadButton.setVisibility(View.GONE);
                learnFragment.stopButton.setVisibility(View.VISIBLE);
            } else {
                learnFragment.objectButtonCard.setVisibility(View.GONE);
                learnFragment.downloadButton.setVisibility(View.VISIBLE);
                learnFragment.stopButton.setVisibility(View.GONE);
            }
        }

        learnFragment.detailCard.setVisibility(View.VISIBLE);
        // setY works through translationY, so the card first jumps below its height plus 1000 px,
        // and animating translationY back to 0 slides it up to its laid-out place while it fades
        // in.
        learnFragment.detailCard.setY(learnFragment.detailCard.getHeight() + 1000);
        learnFragment.detailCard.animate().translationY(0).alpha(1).setDuration(600);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close) {
            // Close only moves the card down by 1.5 heights and fades it out; it stays VISIBLE,
            // and updateButtonState restarts the slide from there.
            detailCard.animate().translationY(1.5f * detailCard.getHeight()).alpha(0).setDuration(600);
        } else {
            // While MainActivity.connected is false, every other button only shows the noInternet
            // toast and no purchase lookup is made.
            if (!MainActivity.connected) {
                Toast.makeText(this.getContext(), R.string.noInternet, Toast.LENGTH_LONG).show();
                return;
            }

            // The branches below run in the lookup's callback and use the id read before the call;
            // lookup errors are ignored, so the tap then has no effect.
            Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {

                @Override
                public void onReceived(CustomerInfo customerInfo) {
                    // Without any active entitlement, every control, stop included, leads only to
                    // the purchase panel.
                    if (customerInfo.getEntitlements().getActive().isEmpty()) {
                        ((MainActivity)getActivity()).showPurchasePanel();
                    } else {
                        if (id == R.id.startDownload) {

                            downloadProgress.setVisibility(View.VISIBLE);
                            downloadProgress.setIndeterminate(true);

                            // The key finalObjectsAndroid is the same one that updateButtonState
                            // and the stop branch look up.
                            DownloadItem executableData = new DownloadItem(3, "finalObjectsAndroid");

                            DownloadTask task = new DownloadTask(executableData, getContext(), new WeakReference<>(downloadProgress));
                            DownloadRegistry.execute(task);
                            downloadButton.setVisibility(View.GONE);
                            stopButton.setVisibility(View.VISIBLE);
                        } else if (id == R.id.stop_download) {
                            // Cancels by the key used to start, then resets the views to the
                            // not-downloading state that updateButtonState would show.
                            DownloadRegistry.cancel("finalObjectsAndroid");
                            stopButton.setVisibility(View.GONE);
                            downloadProgress.setProgress(DEFAULT_FLAG);
                            downloadProgress.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.VISIBLE);
                        } else if (id == R.id.start3d) {
                            Intent intent = new Intent(getContext(), ObjectActivity.class);
                            intent.putExtra("OBJECT_ID", (String) view.getTag());
                            // NO_HISTORY keeps ObjectActivity off the back stack once the user
                            // leaves it.
                            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                        } else if (id == R.id.itemCard) {
                            String tag = (String) view.getTag();
                            Log.d("Stringggs", tag + "");
                            String thumbUri = "file:///android_asset/chapter/" + tag + "/thumb.jpg";
                            Glide.c(getContext())
                                    .b(getContext())
                                    .p(Uri.parse(thumbUri))
                                    .w_3((AppRequestOptions) new AppRequestOptions().transform(new ImageTransform(), true))
                                    .z(detailImage);
                            try {
                                objectButtonCard.setTag(tag);
                                // Strings are found by resource name; tag 12 uses j12 and j12dd. A
                                // missing name gives identifier 0, and setText(0) throws, so the
                                // catch below skips updateButtonState and the card is not raised.
                                detailTitle.setText(getResources().getIdentifier("j"+tag,"string",requireContext().getPackageName()));
                                detailDesc.setText(getResources().getIdentifier("j"+tag+"dd","string",requireContext().getPackageName()));

                                updateButtonState(LearnFragment.this);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onError(PurchasesError error) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_learn, container, false);

        // Create list of learnable objects
        gridLayout = root.findViewById(R.id.scanSelection);

        detailCard = root.findViewById(R.id.learnDetailView);
        detailTitle = root.findViewById(R.id.learnDetailTitle);
        detailDesc =  root.findViewById(R.id.learnDetailDesc);
        detailImage = root.findViewById(R.id.learnDetailImg);
        Button close = root.findViewById(R.id.close);
        close.setOnClickListener(this);

        objectButtonCard = root.findViewById(R.id.start3d);
        downloadButton = root.findViewById(R.id.startDownload);
        stopButton = root.findViewById(R.id.stop_download);
        downloadProgress = root.findViewById(R.id.progress_object_download);

        objectButtonCard.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);

        // One grid card per entry in MainActivity.chapterNames, each tagged with its name so
        // onClick can find its assets and strings.
        for (String filename : MainActivity.chapterNames) {
            View item = inflater.inflate(R.layout.item_card, container, false);
            TextView title = item.findViewById(R.id.cardTitle);
            title.setText(getResources().getIdentifier("j" + filename, "string", requireContext().getPackageName()));
            ImageView image = item.findViewById(R.id.itemImage);
            // A failed image load is only printed, so the rest of the grid still builds.
            try {
                String thumbUri = "file:///android_asset/chapter/" + filename + "/thumb.jpg";
                Glide.e(this)
                        .p(Uri.parse(thumbUri))
                        .z(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.setOnClickListener(this);
            item.setTag(filename);
            // Each card is added with the grid's column width and wrap-content height.
            gridLayout.addView(item, gridLayout.getColumnWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return root;
    }

}
