/*
 * Loads one scan volume and its label masks from a zip store into static byte buffers, while the
 * screen shows a sharp and a blurred thumbnail with a progress bar. onCreate waits for any earlier
 * loader thread, clears the static buffers, reads the intent extras and starts a SimLoadingTask
 * thread. The static helpers all read entries through the activity's assetStore. readVolumeSize
 * must run before computeVolumeBounds and loadSlice, because they use the slice and frame sizes it
 * sets. loadLabelSlice uses the bounds that computeVolumeBounds stores. The static fields outlive
 * each activity instance.
 */
package com.belsario.scanbaby.activities;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.belsario.scanbaby.R;

import app.download.AppRequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.evviza.SimLoadingTask;

import effects.BlurTransform;

import net.lingala.zip4j.ZipFile;

import net.lingala.zip4j.io.inputstream.ZipInputStream;

import net.lingala.zip4j.model.FileHeader;

import app.model.DownloadItem;
import app.model.LoadingStyle;
import app.model.RgbColor;
import app.model.TagLabel;

public class SimLoadingActivity extends AppCompatActivity {
    public static int loadedCount;
    /**
     * Set in onCreate from the serializable "PRB_TPE" intent extra.
     */
    public static LoadingStyle probeType;
    /**
     * volumeWidth and volumeHeight are set by computeVolumeBounds as maxX-minX and maxY-minY,
     * clamped at 0. Their product is the stride of one slice in labelVolume.
     */
    public static int volumeWidth;
    public static int volumeHeight;
    /**
     * Bounding box of the label entries: the minimum is the smallest x or y in any entry name, and
     * the maximum is the largest x+width or y+height of any decoded label image.
     */
    public static int minX;
    public static int minY;
    public static int maxX;
    public static int maxY;
    /**
     * Range of slice numbers in the label entry names. Both are 0 when no entry is parsed.
     */
    public static int minSlice;
    public static int maxSlice;
    public static int volumeArea;
    /**
     * Size each frame occupies in volumeData, taken from the first slice image by readVolumeSize.
     * loadSlice writes frame n at offset n*sliceWidth*sliceHeight.
     */
    public static int sliceWidth;
    public static int sliceHeight;
    /**
     * Size of the decoded slice image whose pixels loadSlice reads. readVolumeSize sets it equal
     * to sliceWidth and sliceHeight.
     */
    public static int frameWidth;
    public static int frameHeight;
    /**
     * One signed byte per pixel, the red channel minus 128, with frames stacked in frameIndex
     * order. It must already hold an array of sufficient size before loadSlice writes to it.
     */
    public static byte[] volumeData;
    /**
     * Label value per voxel, laid out slice by slice with volumeWidth*volumeHeight bytes per
     * slice. Writes outside its range are dropped pixel by pixel.
     */
    public static byte[] labelVolume;
    /**
     * Shared scan state: onCreate stores the scan id in guid, and readOptions stores
     * scanStartCoord.
     */
    public static final DownloadItem scanState = new DownloadItem();
    /**
     * onCreate raises this to 1 if the runtime reports 0.
     */
    public static int processorCount = Runtime.getRuntime().availableProcessors();
    public static int picturesPerWorker = 0;
    public static int labelsPerWorker = 0;
    /**
     * True unless the LABELLEDYN extra is exactly "false".
     */
    public boolean labelled;
    public AssetManager assets;
    public ProgressBar progressBar;
    public int frameIndex;
    public ArrayList<FileHeader> timFiles;
    public ArrayList<FileHeader> dataFiles;
    /**
     * Every static helper reads its entries through activity.assetStore, so it must be open before
     * any of them is called.
     */
    public ZipFile assetStore;
    /**
     * Replaced by a fresh list on each onCreate.
     */
    public static ArrayList<TagLabel> tagLabels;
    /** The loader last started. Once its instance is destroyed it stops at its next slice. */
    public static Thread loadingTaskThread;
    /**
     * When scaled, loadSlice samples every scaleFactor-th source pixel, readOptions multiplies the
     * start position by scaleFactor, and loadLabelSlice divides the coordinates in entry names by
     * it.
     */
    public boolean scaled;
    public float scaleFactor;

    public SimLoadingActivity() {
        labelled = false;
        frameIndex = 0;
        scaled = false;
        scaleFactor = 1.0f;
    }

    /**
     * Only the first run of digits counts, and text after the first "(" is ignored. For example,
     * "12a34" gives 12: the buffer holds "12" when "a" arrives. A null string, or a number too
     * large for an int, throws inside the try, and the result is 0.
     */
    public static int parseLeadingInt(String string) {
        int result = 0;
        try {
            // The string split("") yields single characters, and digits are collected until the
            // first non-digit after them. For example, "12 Leber (x)" gives 12, and "Leber 7"
            // gives 7. Any failure gives 0.
            String[] parts = string.split("\\(")[0].trim().split("");
            StringBuffer buffer = new StringBuffer();
            for (int index = 0; index < parts.length; ++index) {
                if (parts[index].matches("[0-9]+")) {
                    buffer.append(parts[index]);
                } else if (buffer.length() != 0) {
                    result = Integer.parseInt(buffer.toString());
                    return result;
                }
            }
            if (buffer.length() != 0) result = Integer.parseInt(buffer.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Lower-case umlauts become two-letter pairs, ß becomes ss, capital umlauts become upper-case
     * pairs, and hyphens are removed. For example, "Größe-Maß" becomes "GroesseMass". onCreate
     * uses the result as a string resource name.
     */
    public static String normalizeResourceName(String string) {
        string = string.replace("ü", "ue");
        string = string.replace("ö", "oe");
        string = string.replace("ä", "ae");
        string = string.replace("ß", "ss");
        string = string.replaceAll("Ü(?=[a-zäöüß ])", "UE");
        string = string.replaceAll("Ö(?=[a-zäöüß ])", "OE");
        string = string.replaceAll("Ä(?=[a-zäöüß ])", "AE");
        string = string.replace("Ü", "UE");
        string = string.replace("Ö", "OE");
        string = string.replace("Ä", "AE");
        string = string.replace("-", "");
        return string;
    }

    /**
     * Maps each UTF-8 byte b to a printable ASCII character at index (b*b+488) mod 94. b*b is
     * never negative, so the index is always above 93 before the reduction and lands in 0..93. For
     * example, 'A' (65) gives 4225+488=4713, and 4713-50*94=13, which is '.'. The output has one
     * character per input byte.
     */
    public static String encodeTag(SimLoadingActivity activity, String input) {

        // printable ASCII characters from '!' to '~'
        byte[] alphabet = new byte[94];
        for (Integer i = 33; i < 127; i++) {
            alphabet[i - 33] = i.byteValue();
        }

        byte[] utf_8_input = input.getBytes(StandardCharsets.UTF_8);
        byte[] output = new byte[utf_8_input.length];

        for (int i = 0; i < utf_8_input.length; i++) {
            int index = utf_8_input[i] * utf_8_input[i] + 450 + 38;
            if (index > 93) {
                index = index - (index / 94) * 94;
            }
            output[i] = alphabet[index];
        }

        return new String(output, StandardCharsets.UTF_8);
    }

    /**
     * Reads volume/measurements/name.txt, whose first three lines hold "key:value" pairs for red,
     * green and blue. It returns a TagLabel whose text is an HTML square in that colour followed
     * by the localized string resource for the name. Any failure yields null: a missing entry,
     * fewer than three lines, a non-numeric value, or a missing resource.
     */
    public static TagLabel loadTagLabel(SimLoadingActivity activity, String name, String volume) {
        TagLabel tagLabel;

        try {

            FileHeader labelDescriptionFile = activity.assetStore.getFileHeader(volume + "/measurements/" + name + ".txt");

            ZipInputStream labelDescriptionStream = activity.assetStore.getInputStream(labelDescriptionFile);
            byte[] data_buffer = new byte[4096];
            byte[] label_data = null;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int bytes_read;
            while ((bytes_read = labelDescriptionStream.read(data_buffer, 0, 4096)) != -1) {
                output.write(data_buffer, 0, bytes_read);
            }
            label_data = output.toByteArray();
            output.close();
            labelDescriptionStream.close();

            String labelLines = new String(label_data);
            String[] colorLines = labelLines.split("\n");

            // Values are parsed as ints and cast to byte, so 255 is stored as -1. The %02x format
            // below still prints it as "ff", because Formatter treats a negative Byte as unsigned.
            byte R = (byte) Integer.parseInt(colorLines[0].split(":")[1]);
            byte G = (byte) Integer.parseInt(colorLines[1].split(":")[1]);
            byte B = (byte) Integer.parseInt(colorLines[2].split(":")[1]);
            RgbColor color = new RgbColor(R, G, B);

            String hexColor;

            if (name.startsWith("p_")) {
                hexColor = String.format("#%02x%02x%02x", R, G, B);
            } else {
                    hexColor = String.format("#%02x%02x%02x", R, G, B);
            }

            // Strips brackets, hyphens, whitespace, commas, apostrophes and slashes to form a
            // resource name. For example, "12 Leber (x)" becomes "12Leberx", which is looked up as
            // "j12Leberx" below, because resource names cannot start with a digit.
            String normalizedString = name.replaceAll("\\(", "")
                    .replaceAll("\\)", "")
                    .replaceAll("-", "")
                    .replaceAll("\\s+", "")
                    .replaceAll(",", "")
                    .replaceAll("'", "")
                    .replaceAll("/", "")
                    .replaceAll("’", "");

            Log.d("Tags", normalizedString);
            if (Character.isDigit(name.charAt(0))) {
                name = "<font color='" + hexColor + "'>■</font> " + activity.getResources().getString(activity.getResources().getIdentifier("j" + normalizedString, "string", activity.getPackageName()));
            } else {
                name = "<font color='" + hexColor + "'>■</font> " + activity.getResources().getString(activity.getResources().getIdentifier(normalizedString, "string", activity.getPackageName()));
            }



            tagLabel = new TagLabel(name, color);

        } catch (Exception ex) {
            ex.printStackTrace();
            tagLabel = null;
        }

        return tagLabel;
    }

    /**
     * The entry's third path segment is named "slice_x_y.tim". Slice, x and y are divided by
     * scaleFactor, then shifted by minSlice, minX and minY into labelVolume. Only the red channel
     * of each pixel is stored.
     */
    public static void loadLabelSlice(SimLoadingActivity activity, FileHeader labelSlice, float scaleFactor) {
        ZipInputStream labelSliceStream;
        byte[] data_buffer;
        byte[] label_data = null;
        String sliceName = labelSlice.getFileName().split("/")[2];
        int index = (int) (Float.valueOf(sliceName.split("_")[0]) / scaleFactor) - minSlice;
        int startX = (int) (Float.valueOf(sliceName.split("_")[1]) / scaleFactor);
        int startY = (int) (Float.valueOf(sliceName.split("_")[2].split(".tim")[0]) / scaleFactor);


        // Worked example: with scaleFactor 2, the name "40_10_20.tim", minSlice 15, minY 5, minX
        // 3, volumeWidth 100 and volumeHeight 80, the slice index is 20-15=5, giving base
        // 5*8000=40000. Adding (10-5)*100 gives 40500, and row y starts at 40500+100*y+5-3.
        index = index * volumeWidth * volumeHeight;

        try {
            labelSliceStream = activity.assetStore.getInputStream(labelSlice);
            data_buffer = new byte[4096];

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int bytes_read;
            while ((bytes_read = labelSliceStream.read(data_buffer, 0, 4096)) != -1) {
                output.write(data_buffer, 0, bytes_read);
            }
            label_data = output.toByteArray();
            output.close();
            labelSliceStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Bitmap labelBitmap = BitmapFactory.decodeByteArray(label_data, 0, label_data.length);
        labelBitmap = labelBitmap.copy(Bitmap.Config.ARGB_8888,true);

        int sliceWidth = labelBitmap.getWidth();
        int sliceHeight = labelBitmap.getHeight();

        int scaledWidth = (int) (sliceWidth / scaleFactor);
        int scaledHeight = (int) (sliceHeight / scaleFactor);

        index = (startY - minY) * volumeWidth + index;

        final int pixel_count = sliceWidth * sliceHeight;
        int [] pixels = new int[pixel_count];
        byte [] slice = new byte[pixel_count];

        labelBitmap.getPixels(pixels, 0, sliceWidth, 0, 0, sliceWidth, sliceHeight);
        ArrayList<Integer> labels = new ArrayList<>();
        for (int i = 0; i < pixel_count; i++) {
            if (!labels.contains(Color.red(pixels[i]))) {
                labels.add(Color.red(pixels[i]));
            }
            slice[i] = (byte)(Color.red(pixels[i]) & 0xFF);
        }

        // Nearest-neighbour downsampling: target pixel (x, y) takes source pixel
        // ((int)(x*scaleFactor), (int)(y*scaleFactor)), and the row stride is the unscaled bitmap
        // width.
        for (int y = 0; y < scaledHeight; y++) {
            int yOffset = (int) ((y*scaleFactor)) * sliceWidth;
            int sAdd = index + volumeWidth * (y) + startX - minX;
            for (int x = 0; x < scaledWidth; x++) {
                byte value = slice[yOffset + (int) (x * scaleFactor)];
                try {
                    labelVolume[sAdd] = value;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // sAdd advances past a rejected out-of-range address too, so the rest of the row
                // lands in place.
                sAdd++;
            }
        }

    }

    /**
     * Reads one scrambled slice entry, unscrambles it with the same per-index transform as
     * readVolumeSize, decodes the image, and writes its red channel minus 128 into frame
     * frameIndex of volumeData. For example, red 200 is stored as 72, and red 0 is stored as -128.
     */
    public static void loadSlice(SimLoadingActivity activity, FileHeader sliceEntry, int frameIndex, float scaleFactor) {

        byte[] pixelData = null;
        try {
            ZipInputStream sliceRS = activity.assetStore.getInputStream(sliceEntry);


            byte[] data_buffer = new byte[512];

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int bytes_read;
            while ((bytes_read = sliceRS.read(data_buffer, 0, 512)) != -1) {
                output.write(data_buffer, 0, bytes_read);
            }
            pixelData = output.toByteArray();
            output.close();
            sliceRS.close();

        } catch (Exception ex) {
            ex.printStackTrace();

        }

        // undo the byte scrambling of the stored image
        for(int i = 0; i < pixelData.length; i++){
            pixelData[i] = (byte)(pixelData[i] - (byte)(i*5+(i*864+i*533*i*i)));
            pixelData[i] = (byte)(pixelData[i] + (byte)((i*7)+(3231*i+i*234*i)));
        }

        Bitmap slice = BitmapFactory.decodeByteArray(pixelData, 0, pixelData.length);

        final int pixel_count = frameWidth * frameHeight;
        int[] pixels = new int[pixel_count];
        byte[] byte_array = new byte[pixel_count];
        slice.getPixels(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        for (int i = 0; i < pixel_count; i++) {
            byte_array[i] = (byte) (Color.red(pixels[i]) - 128);
        }

        // These uses of sliceWidth and sliceHeight refer to the static fields, because the locals
        // of the same name come into scope only below. The offset is therefore based on the stored
        // frame size, not on this image's size.
        int imageSize = sliceWidth*sliceHeight;
        int offset = imageSize * frameIndex;

        int sliceWidth = slice.getWidth();
        int sliceHeight = slice.getHeight();

        // The scaled path fills the static sliceWidth by sliceHeight frame, stepping through the
        // decoded image by scaleFactor. For example, with factor 2 and a 256-pixel-wide image,
        // target row y reads source row 2y and column 2x. The unscaled path copies the decoded
        // image as is, so its size must match the stored frame size.
        if(activity.scaled){

            int counter = 0;
            for(int y = 0; y < SimLoadingActivity.sliceHeight; y++){
                int yOffset = (int)((float)y * scaleFactor) * sliceWidth;
                for(int x = 0; x < SimLoadingActivity.sliceWidth; x++){

                    byte temp = byte_array[yOffset + (int) (x * scaleFactor)];

                    volumeData[offset + counter] = temp;
                    counter++;
                }
            }

        }else{

            for (int i = 0; i < sliceWidth * sliceHeight; i++) {
                volumeData[offset + i] = byte_array[i];
            }
        }

        slice.recycle();


    }

    /**
     * Parses "key:value" lines of volumeID/data/Options.txt from the zip. Only Startposition
     * changes shared state.
     */
    public static void readOptions(SimLoadingActivity activity, ZipFile assets, String volumeID){

        String label = volumeID;
        // Without a readable start position the scan starts at 0, not at the previous scan's.
        scanState.scanStartCoord = 0;
        try {


            FileHeader optionsFileItem = assets.getFileHeader(label + "/data/Options.txt");

            ZipInputStream optionsFile = activity.assetStore.getInputStream(optionsFileItem);
            byte[] data_buffer = new byte[4096];
            byte[] ba_options = null;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int bytes_read;
            while ((bytes_read = optionsFile.read(data_buffer, 0, 4096)) != -1) {
                output.write(data_buffer, 0, bytes_read);
            }
            ba_options = output.toByteArray();
            output.close();
            optionsFile.close();

            String options = new String(ba_options);

            String[] options_lines = options.split("\n");
           for (String str: options_lines) {
                // With scaling, the value is parsed as a float, multiplied by scaleFactor and
                // truncated; for example, 120.5 with factor 0.5 gives 60. Without scaling, the
                // value must be an integer, or the parse throws and the outer catch skips all
                // remaining lines.
                if(str.startsWith("Startposition:") && activity.scaled){
                    scanState.scanStartCoord = (int)(Float.parseFloat(str.split("Startposition:")[1]) * activity.scaleFactor);
                }else if (str.startsWith("Startposition:")){
                    scanState.scanStartCoord = Integer.parseInt(str.split("Startposition:")[1]);
                } else if (str.startsWith("PixelPerCm:")){
                    float pixelPerCm = activity.scaled ? Float.parseFloat(str.split("PixelPerCm:")[1]) : Float.parseFloat(str.split("PixelPerCm:")[1]);
                } else if (str.startsWith("Organregion:")){
                    String organRegEngl = str.split("Organregion:")[1];
                }
            }

            try {



                // details.txt is read from the app's own assets through activity.assets, not from
                // the zip store. Any failure there, including a missing "Probe:" key, is caught
                // without changing shared state.
                String assetName = "Volume_Data/" + label + "/product/details.txt";
                InputStream optionsStream = activity.assets.open(assetName);


                int size = optionsStream.available();
                byte[] buffer = new byte[size];
                optionsStream.read(buffer);
                optionsStream.close();

                String contents = new String(buffer);

                String str_probe = contents.split("Probe:")[1];


            } catch (IOException e) {
                // details.txt could not be read
            }

        } catch (Exception e) {
            // options that cannot be read or parsed are skipped
        }

    }

    /**
     * Decodes one slice entry only to learn its size, and stores that size as both slice and frame
     * size. Only IOException is caught: if decoding returns null, the exception from getWidth
     * reaches the caller and no size is set.
     */
    public static void readVolumeSize(SimLoadingActivity activity, FileHeader sliceEntry) {
        try {


            ZipInputStream sliceRS = activity.assetStore.getInputStream(sliceEntry);

            byte[] data_buffer = new byte[4096];
            byte[] pixelData = null;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int bytes_read;
            while ((bytes_read = sliceRS.read(data_buffer, 0, 4096)) != -1) {
                output.write(data_buffer, 0, bytes_read);
            }
            pixelData = output.toByteArray();
            output.close();
            sliceRS.close();

            // undo the byte scrambling of the stored image
            for(int i = 0; i < pixelData.length; i++){
                pixelData[i] = (byte)(pixelData[i] - (byte)(i*5+(i*864+i*533*i*i)));
                pixelData[i] = (byte)(pixelData[i] + (byte)((i*7)+(3231*i+i*234*i)));
            }

            Bitmap slice = BitmapFactory.decodeByteArray(pixelData, 0, pixelData.length);

            sliceWidth = slice.getWidth();
            sliceHeight = slice.getHeight();

            frameHeight = slice.getHeight();
            frameWidth = slice.getWidth();

            slice.recycle();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses slice, x and y from each entry name "slice_x_y.tim" and decodes each image for its
     * size. The static bounds are written only after all entries succeed, so a badly named entry
     * aborts the method and leaves the previous bounds in place. The minima of x and y start at
     * the slice size, so readVolumeSize must run first.
     */
    public static void computeVolumeBounds(SimLoadingActivity activity, ArrayList<FileHeader> files) {

        try {
            int minSlice = 10000;
            int maxSlice = 0;
            int minX = sliceWidth;
            int minY = sliceHeight;
            int maxX1 = 0;
            int maxY1 = 0;
            int maxWidth = 0, maxHeight = 0;
            for (FileHeader sliceEntry :
                    files) {
                int slice = Integer.parseInt(sliceEntry.getFileName().split("/")[2].split("_")[0]);
                int x = Integer.parseInt(sliceEntry.getFileName().split("/")[2].split("_")[1]);
                int y = Integer.parseInt(sliceEntry.getFileName().split("/")[2].split("_")[2].split(".tim")[0]);
                if (slice < minSlice) {
                    minSlice = slice;
                }
                if (slice > maxSlice) {
                    maxSlice = slice;
                }
                if (x < minX) {
                    minX = x;
                }
                if (y < minY) {
                    minY = y;
                }

                ZipInputStream resourceInputStream;
                byte[] data_buffer = new byte[4096];
                byte[] pixelData = null;
                try {
                    resourceInputStream = activity.assetStore.getInputStream(sliceEntry);

                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    int bytes_read;
                    while ((bytes_read = resourceInputStream.read(data_buffer, 0, 4096)) != -1) {
                        output.write(data_buffer, 0, bytes_read);
                    }
                    pixelData = output.toByteArray();
                    output.close();
                    resourceInputStream.close();

                    Bitmap slice_bitmap = BitmapFactory.decodeByteArray(pixelData, 0, pixelData.length);
                    if (slice_bitmap.getWidth() > maxWidth) {
                        maxWidth = slice_bitmap.getWidth();
                    }
                    if (slice_bitmap.getHeight() > maxHeight) {
                        maxHeight = slice_bitmap.getHeight();
                    }
                    if (slice_bitmap.getWidth() + x > maxX1) {
                        maxX1 = slice_bitmap.getWidth() + x;
                    }
                    if (slice_bitmap.getHeight() + y > maxY1) {
                        maxY1 = slice_bitmap.getHeight() + y;
                    }
                    slice_bitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Worked example: entries "3_10_20.tim" (50x40) and "7_5_30.tim" (60x20) give slices
            // 3..7, minX 5, minY 20, maxX 65 and maxY 60. That yields volumeWidth 60, volumeHeight
            // 40 and volumeArea 2400.
            int height = maxY1 - minY;
            int volume_height = height < 0 ? 0 : height;

            int width = maxX1 - minX;
            int volume_width = width < 0 ? 0 : width;

            SimLoadingActivity.minX = minX;
            SimLoadingActivity.minY = minY;
            SimLoadingActivity.minSlice = minSlice;
            SimLoadingActivity.maxSlice = maxSlice;
            SimLoadingActivity.maxY = maxY1;
            SimLoadingActivity.maxX = maxX1;
            SimLoadingActivity.volumeWidth = volume_width;
            SimLoadingActivity.volumeHeight = volume_height;
            SimLoadingActivity.volumeArea = volume_width * volume_height;

            // With an empty list, minSlice stays 10000 and maxSlice stays 0, so both are reset to
            // 0 here. The width and height were already clamped to 0 above.
            if (maxSlice < minSlice) {
                SimLoadingActivity.minSlice = 0;
                SimLoadingActivity.maxSlice = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        processorCount = processorCount == 0 ? 1 : processorCount;

        // The static buffers persist across instances, so a loader left by a destroyed instance is
        // waited for before this drops data from a previous load.
        try {
            if (loadingTaskThread != null) loadingTaskThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The buffers are dropped only after the join above, so the old loader cannot write into
        // the arrays being replaced.
        volumeData = null;
        labelVolume = null;
        progressBar = (ProgressBar) findViewById(R.id.volumeProgressBar);
        timFiles = new ArrayList<>();
        dataFiles = new ArrayList<>();
        tagLabels = new ArrayList<>();

        assets = getApplicationContext().getAssets();

        String currentScanID = getIntent().getStringExtra("VOLUME_ID");
        scanState.guid = currentScanID;
        labelled = !getIntent().getStringExtra("LABELLEDYN").equals("false");
        probeType = (LoadingStyle) getIntent().getExtras().getSerializable("PRB_TPE");


        // Uses the same rule as loadTagLabel: a scan id starting with a digit gets a "j" prefix,
        // because a resource name cannot start with one. An id with no matching string resource
        // throws here.
        String currentScanName = Character.isDigit(currentScanID.charAt(0)) ? getResources().getString(getResources().getIdentifier("j" + normalizeResourceName(currentScanID), "string", getPackageName())) : getResources().getString(getResources().getIdentifier(normalizeResourceName(currentScanID), "string", getPackageName()));

        ImageView loadingImageView = findViewById(R.id.loadingImageView);
        ImageView loadingImageViewBlurred = findViewById(R.id.loadingImageViewBlurred);

        // Thumbnail wird aus Assets geladen
        String thumbnailPath = "file:///android_asset/scans/" + currentScanID + "/thumb.jpg";

        // Scharfes Bild
        com.bumptech.glide.Glide.c(this).c(this)
                .p(Uri.parse(thumbnailPath))
                .z(loadingImageView);

        // Unscharfes Bild
        com.bumptech.glide.RequestBuilder<Drawable> builder = com.bumptech.glide.Glide.c(this).c(this)
                .p(Uri.parse(thumbnailPath));

        // The blurred view loads the same thumbnail with a BlurTransform applied through these
        // request options.
        AppRequestOptions req = new AppRequestOptions();
        int blurValue = 50;
        BlurTransform blurTransformation = new BlurTransform(blurValue);
        req = (AppRequestOptions) req.transform(blurTransformation, true);

        builder.w_3(req).z(loadingImageViewBlurred);

        // SimLoadingTask checks isDestroyed(), so the thread ends soon after this instance does.
        loadingTaskThread = new Thread(new SimLoadingTask(this, currentScanID));

        // The thread is stored in the static field before it starts, so the next onCreate can join
        // it even if this instance is already gone.
        loadingTaskThread.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
