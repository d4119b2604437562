/*
 * Snackbar action that, after one volume download has started, starts downloads for every other
 * card in UsFragment's list that is neither stored nor already downloading. It reads the list and
 * the clicked view from the VolumeCallback it is built with. It marks each started card the way
 * VolumeCallback marks the first one: download button hidden, indeterminate progress bar shown,
 * stop button shown and tagged with the volume name, then a DownloadTask handed to
 * DownloadRegistry.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import app.download.DownloadRegistry;
import app.download.DownloadTask;
import app.model.DownloadItem;

import com.belsario.scanbaby.R;
import com.belsario.scanbaby.activities.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public final class AddVolumesListener implements View.OnClickListener {
    public final VolumeCallback callback;

    @Override
    public void onClick(View view) {
        for (int i = 0; i < callback.usFragment.volumeList.getChildCount(); i++) {
            UsFragment usFragment = callback.usFragment;
            Button startDownloadButton = (Button) usFragment.volumeList.getChildAt(i).findViewById(R.id.volumeDownload);
            // Untagged download buttons belong to stored volumes, since UsFragment tags only
            // missing ones, and the card just clicked is skipped as well.
            if (startDownloadButton.getTag() != null && !startDownloadButton.getTag().equals(callback.clickedView.getTag())) {
                List<String> volumeNamesList = Arrays.asList(MainActivity.volumeNames);
                // A volume counts as stored when MainActivity.volumeNames holds its name followed
                // by ".zip".
                if (!volumeNamesList.contains(startDownloadButton.getTag() + ".zip")) {
                    // A null executor is read as no running downloads; otherwise a card whose name
                    // is already a key in activeTasks is left alone, so no second task starts for
                    // it.
                    if (DownloadRegistry.executor == null || !DownloadRegistry.activeTasks.containsKey((String) startDownloadButton.getTag())) {
                        startDownloadButton.setVisibility(View.GONE);
                        UsFragment usFragment1 = callback.usFragment;
                        ProgressBar progressBar1 = UsFragment.getProgressBar(startDownloadButton);
                        progressBar1.setVisibility(View.VISIBLE);
                        progressBar1.setIndeterminate(true);
                        UsFragment usFragment2 = callback.usFragment;
                        Button stopButton1 = ((ViewGroup) startDownloadButton.getParent()).findViewById(R.id.stop_download);
                        stopButton1.setVisibility(View.VISIBLE);
                        // Stop clicks return to UsFragment.onClick, which cancels by the tag set
                        // on the next line.
                        stopButton1.setOnClickListener(usFragment2);
                        stopButton1.setTag((String) startDownloadButton.getTag());
                        DownloadRegistry.execute(new DownloadTask(new DownloadItem(1, (String) startDownloadButton.getTag()), usFragment1.getContext(), new WeakReference<>(progressBar1)));
                    }
                }
            }
        }
    }

    public AddVolumesListener(VolumeCallback volumeCallback) {
        this.callback = volumeCallback;
    }
}
