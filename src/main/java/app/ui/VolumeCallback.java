/*
 * Receives the RevenueCat customer info for one click from UsFragment and acts on the clicked
 * view. Without an active entitlement it opens MainActivity's purchase panel. With one, it needs
 * MainActivity.connected, then starts a download for a download button or opens SimLoadingActivity
 * for an open button or cover image. Other ids, such as stop, only get the offline toast.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.download.DownloadRegistry;
import app.download.DownloadTask;
import app.model.DownloadItem;
import app.model.LoadingStyle;

import com.google.android.material.snackbar.Snackbar;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.belsario.scanbaby.R;
import com.belsario.scanbaby.activities.MainActivity;
import com.belsario.scanbaby.activities.SimLoadingActivity;

import java.lang.ref.WeakReference;

public final class VolumeCallback implements ReceiveCustomerInfoCallback {
    public final UsFragment usFragment;
    public final View clickedView;

    public VolumeCallback(UsFragment usFragment, View view) {
        this.usFragment = usFragment;
        this.clickedView = view;
    }

    @Override
    public final void onError(PurchasesError purchasesError) {
    }

    @Override
    public final void onReceived(CustomerInfo customerInfo) {
        UsFragment usFragment = this.usFragment;
        View view = this.clickedView;
        if (customerInfo.getEntitlements().getActive().isEmpty()) {
            ((MainActivity)usFragment.getActivity()).showPurchasePanel();
        } else {
            view.getId();
            if (!MainActivity.connected) {
                Toast.makeText(usFragment.getContext(), R.string.noInternet, Toast.LENGTH_LONG).show();
            } else if (view.getId() == R.id.volumeDownload) {
                // Two download clicks at most 2000 ms apart offer to add all remaining volumes.
                // Example: clicks at 10000 and 11500 ms differ by 1500, so the snackbar shows; a
                // third click at 14000 ms differs by 2500, so it does not.
                long doubleClickThreshold = 2000L;
                long currentTime = System.currentTimeMillis();
                if (usFragment.lastClickTime == Long.MAX_VALUE)
                    usFragment.lastClickTime = currentTime;
                else if (currentTime - usFragment.lastClickTime <= doubleClickThreshold) {
                    Snackbar snackbar = Snackbar.make(usFragment.rootView, R.string.addDLs);
                    // AddVolumesListener reads this callback's fragment and clicked view to skip
                    // the volume just started.
                    snackbar.setAction(usFragment.getString(R.string.add), new AddVolumesListener(this));
                    snackbar.show();
                }
                // Updated after the check, so each click is compared with the one right before it.
                usFragment.lastClickTime = System.currentTimeMillis();

                view.setVisibility(View.GONE);
                ProgressBar progressBar = UsFragment.getProgressBar(view);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                Button stopButton = ((ViewGroup) view.getParent()).findViewById(R.id.stop_download);
                stopButton.setVisibility(View.VISIBLE);
                stopButton.setOnClickListener(usFragment);
                // The stop button takes the volume name so UsFragment can cancel the matching
                // task.
                stopButton.setTag((String) view.getTag());
                DownloadRegistry.execute(new DownloadTask(new DownloadItem(1, (String) view.getTag()), usFragment.getContext(), new WeakReference<>(progressBar)));
            }  else if (view.getId() == R.id.open || view.getId() == R.id.itemImage) {
                // The cover image of a downloaded volume carries its name as well and opens it.
                Log.d("THREADD", "Volumen starten: " + view.getTag());
                Intent intent = new Intent(usFragment.getContext(), SimLoadingActivity.class);
                // The volume name goes in as VOLUME_ID; the loading screen also gets the string
                // "true" under LABELLEDYN and LoadingStyle.CURVED as a serializable extra under
                // PRB_TPE.
                intent.putExtra("VOLUME_ID", view.getTag().toString());
                intent.putExtra("LABELLEDYN", "true");
                Bundle bundle = new Bundle();
                bundle.putSerializable("PRB_TPE", LoadingStyle.CURVED);
                intent.putExtras(bundle);
                // NO_HISTORY drops the loading screen from the back stack once it is left.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                usFragment.startActivity(intent);
            }
        }
    }
}
