package app.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.model.LoadingStyle;
import app.model.TagLabel;
import app.simulator.SimulatorState;
import simulator.SimSettings;

/**
 * The scan renderer. ScanPanel sets up the frame geometry each frame; the tasks sample the volume
 * along that plane into pixels (and labelPixels). The phone is the probe: its rotation vector
 * sensor turns the plane.
 */
public final class ScanSimulator implements SensorEventListener {

    public static boolean frozen;
    public static boolean labelling;
    public static LoadingStyle style;
    /** Zoom: 1 shows the whole frame; less crops the sides and bottom alike. */
    public static float mix;
    /** Voxels per frame pixel: the frame samples one voxel per pixel. */
    public static float scale;
    public static int cropLeft, cropRight, cropTop, cropBottom;
    public static int visibleWidth, visibleHeight, visibleArea;
    public static int bitmapWidth, bitmapHeight;
    public static int columnStart, columnEnd, rowStart, rowEnd, rowsPerTask;
    public static int arcWidth;
    public static float arcRatio;
    public static final Vector3 unitX = new Vector3(), unitY = new Vector3();
    public static Vector3 rotatedX, rotatedY, scanOrigin;
    public static final Vector3 axisX = new Vector3(), axisY = new Vector3(), probeCenter = new Vector3();
    public static int[] pixels, labelPixels;
    public static final ArrayList<Integer> labelIds = new ArrayList<>();
    public static ArrayList<TagLabel> labelDefinitions;
    public static final int threadCount = Runtime.getRuntime().availableProcessors();
    /** The panel shows the frame upright, only stretched, so sharing turns it by nothing. */
    public static final Matrix transform = new Matrix();

    public final Handler handler;
    public final Rect clipRect = new Rect();
    public final ExecutorService executor;
    public final RowTask[] tasks = new RowTask[threadCount];
    public final int width, height, distance;
    public Bitmap baseBitmap, overlayBitmap;
    public String labelText;

    private final SimSettings volume = SimSettings.Holder.instance;
    private final int[] labelColors = new int[256];
    private final float[] zero = {1, 0, 0, 0}, turn = new float[4];

    public ScanSimulator(Activity activity, float aspectRatio, Handler handler) {
        this.handler = handler;
        style = volume.probeType;
        distance = volume.scanStartCoord;
        visibleWidth = volume.sliceWidth;
        // A volume that failed to load leaves no slices: the frame then stays one black pixel.
        visibleHeight = height = Math.max(1, volume.sliceHeight);
        width = Math.max(1, (int) (height * aspectRatio));
        mix = 1.0f;
        scale = 1.0f;
        // A new session starts live and unlabelled (the switch starts off).
        frozen = false;
        labelling = false;
        // Label ids are the red values of the nTags tiles and index tags.txt's lines from 0; id 0
        // (the first line) is the background, which gets no colour.
        labelDefinitions = volume.tagLabels;
        for (int id = 1; id < labelDefinitions.size() && id < 256; id++) {
            TagLabel t = labelDefinitions.get(id);
            if (t != null) {
                // Half transparent, so the grey stays visible under the overlay.
                labelColors[id] = 0x80000000 | (t.color.r & 0xFF) << 16 | (t.color.g & 0xFF) << 8 | (t.color.b & 0xFF);
            }
        }
        for (int i = 0; i < threadCount; i++) {
            tasks[i] = new RowTask();
        }
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threadCount, threadCount, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Idle workers end, so a finished session leaves no threads behind.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        // The scan starts untilted at the start position; the first reading becomes the zero.
        Arrays.fill(SimulatorState.angles, 0);
        SimulatorState.resetRequested = true;
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] q = turn;
        SensorManager.getQuaternionFromVector(q, event.values);
        if (SimulatorState.resetRequested) {
            // Keep the conjugate (inverse) of the current orientation.
            zero[0] = q[0];
            zero[1] = -q[1];
            zero[2] = -q[2];
            zero[3] = -q[3];
            SimulatorState.resetRequested = false;
        }
        // The turn since the zero, zero * q, in [w, x, y, z]; angles takes [z, x, y, w].
        float w = zero[0], x = zero[1], y = zero[2], z = zero[3];
        float[] a = SimulatorState.angles;
        a[3] = w * q[0] - x * q[1] - y * q[2] - z * q[3];
        a[1] = w * q[1] + x * q[0] + y * q[3] - z * q[2];
        a[2] = w * q[2] - x * q[3] + y * q[0] + z * q[1];
        a[0] = w * q[3] + x * q[2] - y * q[1] + z * q[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Whether a point (dx, dy from the probe's centre, top middle of the frame) lies in the probe's
     * image: a sector for CURVED, an arc for TRANSVAGINAL, everything for SAGITTAL.
     */
    private boolean inShape(float dx, float dy) {
        if (style == LoadingStyle.TRANSVAGINAL) {
            // Half an ellipse below the probe's tip: arcWidth wide each side, arcWidth/arcRatio deep.
            return dx * dx + dy * dy * arcRatio * arcRatio <= (float) arcWidth * arcWidth;
        }
        if (style != LoadingStyle.CURVED) {
            return true;
        }
        // A sector around the probe's centre (top middle): as deep as the rows, its edges
        // opening to the kept columns.
        float rows = rowEnd - rowStart;
        return Math.abs(dx) * rows <= (columnEnd - columnStart) / 2f * dy && dx * dx + dy * dy <= rows * rows;
    }

    /** Fills the rows startY..endY of the frame, then counts the latch down. */
    public final class RowTask implements Runnable {
        public int startY, endY;
        public CountDownLatch latch;

        @Override
        public void run() {
            try {
                fill();
            } finally {
                latch.countDown();
            }
        }

        private void fill() {
            final int[] out = pixels, labelsOut = labelPixels;
            final Vector3 o = scanOrigin, ax = axisX, ay = axisY;
            final byte[] data = volume.volumeData, labels = volume.labelVolume;
            final int sw = volume.sliceWidth, sh = volume.sliceHeight, slices = data == null ? 0 : data.length / Math.max(1, sw * sh);
            final int lw = volume.volumeWidth, lh = volume.volumeArea / Math.max(1, lw);
            final int planes = volume.maxSlice - volume.minSlice + 1;
            final float center = width / 2f;
            final boolean[] met = new boolean[256];
            for (int y = startY; y < endY; y++) {
                int p = (y - rowStart) * bitmapWidth;
                for (int x = cropLeft; x < cropLeft + bitmapWidth; x++, p++) {
                    int color = 0xFF000000;
                    if (x >= columnStart && x < columnEnd && inShape(x + 0.5f - center, y - rowStart)) {
                        int vx = (int) Math.floor(o.x + x * ax.x + y * ay.x);
                        int vy = (int) Math.floor(o.y + x * ax.y + y * ay.y);
                        int vz = (int) Math.floor(o.z + x * ax.z + y * ay.z);
                        if (vx >= 0 && vy >= 0 && vz >= 0 && vx < sw && vy < sh && vz < slices) {
                            int grey = data[(vz * sh + vy) * sw + vx] + 128;
                            color |= grey << 16 | grey << 8 | grey;
                            int lx = vx - volume.minX, ly = vy - volume.minY, lz = vz - volume.minSlice;
                            if (labelsOut != null && labels != null && lx >= 0 && ly >= 0 && lz >= 0 && lx < lw && ly < lh && lz < planes) {
                                int id = labels[lz * volume.volumeArea + ly * lw + lx] & 0xFF;
                                if (labelColors[id] != 0) {
                                    labelsOut[p] = labelColors[id];
                                    met[id] = true;
                                }
                            }
                        }
                    }
                    out[p] = color;
                }
            }
            synchronized (labelIds) {
                for (int id = 1; id < 256; id++) {
                    if (met[id] && !labelIds.contains(id)) {
                        labelIds.add(id);
                    }
                }
            }
        }
    }
}
