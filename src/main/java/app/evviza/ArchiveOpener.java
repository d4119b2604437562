/*
 * Opens the volume's password-protected zip from the app's private Vols directory and sorts its
 * picture and label .tim entries into the activity's lists. It then reads the slice size and
 * volume bounds. When the estimated voxel data exceed the heap budget, it shrinks every dimension
 * and drops evenly spaced slices. Finally it allocates the volume arrays, sets the per-worker file
 * counts and loads tags.txt into tagLabels. All results go into static fields of
 * SimLoadingActivity and fields of task.activity, and the slice workers in SimLoadingTask read
 * them only after this run has finished. Any exception is rethrown unchecked so the waiting task
 * sees the failure.
 */
package app.evviza;

import android.content.Context;
import android.content.ContextWrapper;

import com.belsario.scanbaby.activities.SimLoadingActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.ZipFile;

import net.lingala.zip4j.io.inputstream.ZipInputStream;

import net.lingala.zip4j.model.FileHeader;

/**
 * Runs alone on a single-thread executor whose Future SimLoadingTask waits on before any worker
 * starts.
 */
public final class ArchiveOpener implements Runnable {
    public final SimLoadingTask task;

    public ArchiveOpener(final SimLoadingTask task) {
        this.task = task;
    }

    public void run() {
        final Runtime runtime = Runtime.getRuntime();
        final Context applicationContext = this.task.activity.getApplicationContext();
        final ContextWrapper contextWrapper = new ContextWrapper(applicationContext);
        // Метод getDir() определяет или создает каталог в пределах вашего собственного пакета данных.
        // getDir (String name, int mode), name - имя каталога, который должен быть извлечен
        final File file = contextWrapper.getDir("Vols", 0);
        // The archive is expected at <Vols dir>/<volumeName>.zip, and mode 0 is
        // Context.MODE_PRIVATE.
        final String archivePath = file.getPath() + "/" + this.task.volumeName + ".zip";
        final SimLoadingActivity activity = this.task.activity;
        // The zip password is the encodeTag result for a fixed string followed by the encodeTag
        // result for the volume name.
        final char[] charArray = SimLoadingActivity.encodeTag(this.task.activity, "ARCHIVE_KEY_PLACEHOLDER").concat(SimLoadingActivity.encodeTag(this.task.activity, this.task.volumeName)).toCharArray();
        this.task.activity.assetStore = new ZipFile(new File(archivePath), charArray);
        try {
            // Список заголовков всех файлов в архиве
            final List<FileHeader> list = this.task.activity.assetStore.getFileHeaders();
            // Списки файлов из pictures и nTags
            final ArrayList<FileHeader> timEntries = new ArrayList();
            final ArrayList<FileHeader> dataEntries = new ArrayList();
            // Проходим весь список заголовков
            for (FileHeader entry: list) {
                // Keeps only .tim entries under <volume>/pictures/ and skips names whose part
                // after the folder begins with a dot; the next test does the same for nTags.
                if (entry.getFileName().startsWith(this.task.volumeName + "/pictures/") && !entry.getFileName().startsWith(this.task.volumeName + "/pictures/.") && entry.getFileName().endsWith(".tim")) {
                    timEntries.add(entry);
                }
                if (entry.getFileName().startsWith(this.task.volumeName + "/nTags/") && !entry.getFileName().startsWith(this.task.volumeName + "/nTags/.") && entry.getFileName().endsWith(".tim")) {
                    dataEntries.add(entry);
                }
            }
            // Количество картинок из pictures сохраняется в frameIndex
            this.task.activity.frameIndex = timEntries.size();
            // Сортировка по номеру в имени файла
            Collections.sort(timEntries, new PictureOrderComparator(this));
            Collections.sort(dataEntries, new TagOrderComparator());
            // Copies the sorted entries in order into the activity's list; workers fetch slices by
            // position in it, so list order is slice order.
            for (int i = 0; i < timEntries.size(); ++i) {
                final FileHeader item = timEntries.get(i);
                final String name = item.getFileName();
                if (name.contains(".tim") && !name.startsWith(this.task.volumeName + "/pictures/.") && name.startsWith(this.task.volumeName + "/pictures")) {
                    this.task.activity.timFiles.add(item);
                }
            }
            for (int j = 0; j < dataEntries.size(); ++j) {
                final FileHeader item2 = dataEntries.get(j);
                final String name2 = item2.getFileName();
                if (name2.contains(".tim") && !name2.startsWith(this.task.volumeName + "/nTags/.") && name2.startsWith(this.task.volumeName + "/nTags")) {
                    this.task.activity.dataFiles.add(item2);
                }
            }
            // The slice size comes from the first sorted picture; with no picture entries, get(0)
            // throws and the opener fails.
            SimLoadingActivity.readVolumeSize(this.task.activity, this.task.activity.timFiles.get(0));
            SimLoadingActivity.computeVolumeBounds(this.task.activity, this.task.activity.dataFiles);
            // Heap use and heap limit in MiB (0x100000 = 1048576 bytes). budgetMiB then becomes 60%
            // of the headroom, e.g. max 512 and used 112 give 240.
            long budgetMiB = (runtime.totalMemory() - runtime.freeMemory()) / 0x10_0000L;
            final long maxMiB = runtime.maxMemory() / 0x10_0000L;
            budgetMiB = (long)((maxMiB - budgetMiB) * 0.6);
            final int area = SimLoadingActivity.volumeWidth * SimLoadingActivity.volumeHeight;
            // The +1 counts the slices from minSlice to maxSlice inclusive.
            final int sliceSpan = SimLoadingActivity.maxSlice - SimLoadingActivity.minSlice;
            // Sizes in millions of one-byte voxels: of the label volume and of all picture slices.
            final float labelMillions = (sliceSpan + 1) * area / 1000000.0f;
            final float pictureMillions = SimLoadingActivity.sliceHeight * SimLoadingActivity.sliceWidth * this.task.activity.timFiles.size() / 1000000.0f;
            // Если данные не помещаются в доступную память, уменьшаем масштаб и прореживаем срезы
            if ((pictureMillions + labelMillions) * 2.0f > budgetMiB) {
                activity.scaled = true;
                // Width, height and slice count each shrink by this factor, so the total shrinks
                // by its cube; in the example, 240 / 1920 = 0.125 gives 0.5.
                activity.scaleFactor = (float)Math.cbrt(budgetMiB / ((pictureMillions + labelMillions) * 2.0f));
                // Removes about (1 - factor) of the slices at even spacing, going from the highest
                // index down so that earlier removals don't shift the indices still to come. With
                // factor 0.5 and 10 files, step runs from 5 to 0 and index is 10 (skipped), 8, 6,
                // 4, 2, 0, leaving 5 slices.
                for (int step = (int)((1.0f - activity.scaleFactor) * activity.timFiles.size()); step >= 0; --step) {
                    final int index = (int)(1.0f / (1.0f - activity.scaleFactor) * step);
                    if (index >= 0 && index < activity.timFiles.size()) {
                        this.task.activity.timFiles.remove(index);
                    }
                }
                // The width and height fields are ints, so each *= truncates; e.g. 511 * 0.5 gives
                // 255.
                SimLoadingActivity.sliceWidth *= activity.scaleFactor;
                SimLoadingActivity.sliceHeight *= activity.scaleFactor;
                SimLoadingActivity.volumeWidth *= activity.scaleFactor;
                SimLoadingActivity.volumeHeight *= activity.scaleFactor;
                SimLoadingActivity.minY *= activity.scaleFactor;
                SimLoadingActivity.minX *= activity.scaleFactor;
                SimLoadingActivity.maxX *= activity.scaleFactor;
                SimLoadingActivity.maxY *= activity.scaleFactor;
                SimLoadingActivity.minSlice *= activity.scaleFactor;
                SimLoadingActivity.maxSlice *= activity.scaleFactor;
                // Recomputed from the truncated sizes, not scaled, so it matches them exactly.
                SimLoadingActivity.volumeArea = SimLoadingActivity.volumeWidth * SimLoadingActivity.volumeHeight;
            }
            // Each worker posts one progress step per picture file and one per label file, so the
            // maximum is their sum.
            activity.progressBar.setMax(activity.timFiles.size() + activity.dataFiles.size());
            // Integer division, and SimLoadingTask hands the remainder to the last worker; with
            // fewer files than processors this is 0 and the last worker takes all of them.
            SimLoadingActivity.picturesPerWorker = this.task.activity.timFiles.size() / SimLoadingActivity.processorCount;
            SimLoadingActivity.labelsPerWorker = this.task.activity.dataFiles.size() / SimLoadingActivity.processorCount;
            // Sized from the thinned list and the scaled slice size, one sliceWidth * sliceHeight
            // plane per remaining picture, with every byte set to -128 until a slice is written.
            Arrays.fill(SimLoadingActivity.volumeData = new byte[activity.timFiles.size() * SimLoadingActivity.sliceHeight * SimLoadingActivity.sliceWidth], (byte)(-128));
            // Without labels this array is not allocated here, and the workers then skip
            // loadLabelSlice as well.
            if (activity.labelled) {
                SimLoadingActivity.labelVolume = new byte[(SimLoadingActivity.maxSlice - SimLoadingActivity.minSlice + 1) * (SimLoadingActivity.volumeWidth * SimLoadingActivity.volumeHeight)];
            }
            final byte[] buffer = new byte[4096];
            // tags.txt is read whole into memory in 4096-byte chunks, and the lines are split only
            // after both streams are closed.
            final FileHeader tagFile = this.task.activity.assetStore.getFileHeader(this.task.volumeName + "/tags/tags.txt");
            final ZipInputStream is = this.task.activity.assetStore.getInputStream(tagFile);
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (true) {
                final int read = is.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            is.close();
            // new String uses the platform default charset, and splitting on \n leaves any \r at
            // line ends; each line appends one entry to tagLabels, which is not cleared here.
            final String[] split = new String(byteArray).split("\n");
            for (int length2 = split.length, k = 0; k < length2; ++k) {
                SimLoadingActivity.tagLabels.add(SimLoadingActivity.loadTagLabel(this.task.activity, split[k], this.task.volumeName));
            }
            return;
        }
        catch (Exception e) {
            // Handed to SimLoadingTask through the Future, so nothing is loaded from a broken archive.
            throw new RuntimeException(e);
        }
    }
}
