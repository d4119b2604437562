package app.evviza;

import android.content.Intent;
import android.widget.Toast;

import com.belsario.scanbaby.R;
import com.belsario.scanbaby.activities.SimLoadingActivity;
import com.belsario.scanbaby.activities.SimulatorActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import simulator.SimSettings;

/**
 * Loads a volume off the UI thread in three stages: open the archive, load slices on
 * processorCount workers, then hand the results to SimulatorActivity.
 */
public final class SimLoadingTask implements Runnable {
    public final SimLoadingActivity activity;
    public final String volumeName;

    public SimLoadingTask(final SimLoadingActivity activityIn, final String volumeName) {
        this.activity = activityIn;
        this.volumeName = volumeName;
    }



    public void run() {

        final SimLoadingActivity activity = this.activity;
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // The archive must be fully opened before the split below, because that step fills
        // timFiles, dataFiles, picturesPerWorker, labelsPerWorker and volumeData, which the
        // workers read.
        final Future<?> submit = executor.submit(new ArchiveOpener(this));
        // The opener still runs; the executor then ends its thread.
        executor.shutdown();
        try {
            // Blocks until the archive is opened. On a failure nothing is handed on.
            submit.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SimLoadingTask.this.activity.progressBar.setIndeterminate(false);
                    SimLoadingTask.this.activity.progressBar.setProgress(0);
                    // loadedCount is changed only inside runOnUiThread posts, so these increments
                    // run one at a time on the UI thread.
                    SimLoadingActivity.loadedCount = 0;
                }
            });
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            fail();
            return;
        }
        // Holds one count per worker. Each worker counts down in finally, so await returns even if
        // a worker throws.
        final CountDownLatch latch = new CountDownLatch(SimLoadingActivity.processorCount);
        final ExecutorService pool = Executors.newFixedThreadPool(SimLoadingActivity.processorCount);
        final Future<?>[] workers = new Future<?>[SimLoadingActivity.processorCount];
        for (int i = 0; i < SimLoadingActivity.processorCount; ++i) {
            // Workers get consecutive index ranges, and the last worker's end comes from the list
            // size, so it absorbs the remainder of the integer division. With 10 files, 4 workers
            // and picturesPerWorker 2, the starts are 0, 2, 4 and 6, and the last worker's end is 10.
            final int from = SimLoadingActivity.picturesPerWorker * i;
            final int to = (i == SimLoadingActivity.processorCount - 1) ? activity.timFiles.size() : ((i + 1) * SimLoadingActivity.picturesPerWorker);
            final int labelFrom = SimLoadingActivity.labelsPerWorker * i;
            final int labelTo = (i == SimLoadingActivity.processorCount - 1) ? activity.dataFiles.size() : ((i + 1) * SimLoadingActivity.labelsPerWorker);
            workers[i] = pool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Извлекаем и обрабатываем все файлы TIM
                        int i = from;

                        // A destroyed loading screen stops the loading at the next slice.
                        while (i < to && !activity.isDestroyed()) {
                            // The list index i is passed rather than a worker-local count, so each
                            // slice keeps its sorted position.
                            SimLoadingActivity.loadSlice(activity, activity.timFiles.get(i), i, 1.0f / activity.scaleFactor);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.progressBar.setProgress(SimLoadingActivity.loadedCount);
                                    ++SimLoadingActivity.loadedCount;
                                }
                            });
                            i += 1;
                        }

                        int j = labelFrom;

                        // Извлекаем и обрабатываем файлы меток из nTags
                        while (j < labelTo && !activity.isDestroyed()) {
                            // Each data entry advances the progress bar even when it is not
                            // loaded. The bar's max counts both lists.
                            if (activity.labelled) {
                                SimLoadingActivity.loadLabelSlice(activity, activity.dataFiles.get(j), 1.0f / activity.scaleFactor);
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.progressBar.setProgress(SimLoadingActivity.loadedCount);
                                    ++SimLoadingActivity.loadedCount;
                                }
                            });
                            j += 1;
                        }
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }
        pool.shutdown();

        try {
            // Assets are attached and the simulator is started only after every worker has counted
            // down, and only when none of them failed.
            latch.await();
            for (Future<?> worker : workers) {
                worker.get();
            }

            SimLoadingActivity.readOptions(activity, activity.assetStore, SimLoadingActivity.scanState.guid);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity.isDestroyed())
                        return;
                    final Intent intent = new Intent(activity, SimulatorActivity.class);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the started simulator activity out of the
                    // back stack once the user leaves it.
                    intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    final SimSettings instance = SimSettings.Holder.instance;
                    // The volume array is handed over under the settings lock. The static field is
                    // then cleared, so only the settings instance refers to it.
                    synchronized (instance) {
                        instance.volumeData = SimLoadingActivity.volumeData;
                    }
                    SimLoadingActivity.volumeData = null;
                    instance.labelVolume = SimLoadingActivity.labelVolume;
                    instance.sliceWidth = SimLoadingActivity.sliceWidth;
                    instance.sliceHeight = SimLoadingActivity.sliceHeight;
                    instance.probeType = SimLoadingActivity.probeType;
                    instance.minSlice = SimLoadingActivity.minSlice;
                    instance.volumeWidth = SimLoadingActivity.volumeWidth;
                    instance.minX = SimLoadingActivity.minX;
                    instance.minY = SimLoadingActivity.minY;
                    instance.maxX = SimLoadingActivity.maxX;
                    instance.maxY = SimLoadingActivity.maxY;
                    instance.maxSlice = SimLoadingActivity.maxSlice;
                    instance.volumeArea = SimLoadingActivity.volumeArea;
                    instance.tagLabels = SimLoadingActivity.tagLabels;
                    instance.scanStartCoord = SimLoadingActivity.scanState.scanStartCoord;
                    activity.startActivity(intent);
                }
            });
        }
        catch (final InterruptedException ignored) {
        }
        catch (final ExecutionException e) {
            e.printStackTrace();
            fail();
        }
    }

    /** Closes the loading screen with a message instead of handing on a volume that did not load. */
    private void fail() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.loadError, Toast.LENGTH_LONG).show();
                activity.finish();
            }
        });
    }
}
