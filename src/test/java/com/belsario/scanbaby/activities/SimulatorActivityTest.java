/*
 * Tests the scan simulator screen. open() writes a 20×20×4 volume with one labelled structure
 * straight into the shared SimSettings, registers a rotation-vector sensor and starts the
 * activity. A render thread then produces frames as new baseBitmap objects; frames() waits for
 * them by watching that reference change, and at() reads pixels relative to the probe's centre
 * column. The CanvasSurfaceView shadow gives drawing a bitmap canvas and counts posted frames, and
 * the After hook pauses a panel that is still running.
 */
package com.belsario.scanbaby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;
import com.belsario.scanbaby.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.download.ScanSimulator;
import app.model.LoadingStyle;
import app.model.RgbColor;
import app.model.TagLabel;
import app.simulator.SimulatorState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import simulator.SimSettings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatorActivityTest.CanvasSurfaceView.class)
public class SimulatorActivityTest {
    /** Host quirk: Robolectric's holder gives no canvas; this one draws into a bitmap and counts posts. */
    @Implements(SurfaceView.class)
    public static class CanvasSurfaceView extends ShadowSurfaceView {
        /**
         * Marked volatile so that counts written by another thread are seen by the test thread. It
         * is static so tests can read it without the shadow instance.
         */
        static volatile int posted;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Returns a fresh 40×60 bitmap on every call; nothing drawn is kept, and only the
                // post count is checked.
                return new Canvas(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                posted++;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** A media store that refuses every image, as one without the right to write does. */
    @Implements(MediaStore.Images.Media.class)
    public static class RefusingMediaStore {
        @Implementation
        protected static String insertImage(ContentResolver resolver, Bitmap image, String title, String description) {
            return null;
        }
    }

    // Slice z of the test volume is grey 50 * (z + 1); the scan starts at slice 1.
    private static final int BLACK = 0xFF000000, SLICE1 = 0xFF646464, SLICE2 = 0xFF969696;
    /**
     * This is sin 45°, so the rotation vector (0, S, 0) turns 90° about y.
     */
    private static final float S = (float) Math.sqrt(0.5);
    private ActivityController<SimulatorActivity> controller;
    private SimulatorActivity activity;
    private Sensor sensor;

    private void open(LoadingStyle style) {
        SimSettings v = SimSettings.Holder.instance;
        v.sliceWidth = v.sliceHeight = v.volumeWidth = 20;
        v.volumeArea = 400;
        v.volumeData = new byte[1600];
        // Byte i belongs to slice i / 400, and its grey 50·(z+1) is stored minus 128 as a signed
        // byte. Slice 1, for example, holds 100 − 128 = −28.
        for (int i = 0; i < 1600; i++) v.volumeData[i] = (byte) (50 * (i / 400 + 1) - 128);
        v.minX = v.minY = v.minSlice = 0;
        v.maxSlice = 3;
        v.labelVolume = new byte[1600];
        // Slice 1 spans bytes 400..799. Starting 200 bytes in means row 10 at 20 bytes a row, and
        // the fill runs to the slice's end at row 19.
        Arrays.fill(v.labelVolume, 600, 800, (byte) 1); // structure 1: rows 10..19 of slice 1
        // Label byte 1 picks the second tag, whose red 200 is the overlay colour checked later.
        v.tagLabels = new ArrayList<>(List.of(new TagLabel("Background", new RgbColor((byte) 0, (byte) 0, (byte) 0)), new TagLabel("<font color='#c80000'>■</font> Heart", new RgbColor((byte) 200, (byte) 0, (byte) 0))));
        v.probeType = style;
        v.scanStartCoord = 1;
        // Registered before the activity is built, so the activity finds a rotation-vector sensor.
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(sensor);
        controller = Robolectric.buildActivity(SimulatorActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // layout: the simulator starts
        turn(0, 0, 0); // the first reading is the zero
    }

    @After
    public void stop() {
        // Pausing a panel that is still running keeps its render thread from carrying into the
        // next test.
        if (activity.scanPanel.running) controller.pause();
    }

    private void turn(float... rotationVector) {
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(rotationVector).build());
    }

    /** Waits for n frames computed after now. */
    private Bitmap frames(int n) throws InterruptedException {
        // Each round waits up to 1000 × 2 ms for baseBitmap to become a new object. A timeout
        // moves on silently, so later asserts see whatever frame is current.
        for (int k = 0; k < n; k++) {
            Bitmap old = activity.simulator.baseBitmap;
            for (int i = 0; i < 1000 && activity.simulator.baseBitmap == old; i++) Thread.sleep(2);
        }
        return activity.simulator.baseBitmap;
    }

    /** The pixel dx columns right of the probe's centre, in row y. */
    private int at(Bitmap frame, int dx, int y) {
        // Column width / 2 − cropLeft is the probe's centre in the frame; dx counts from there.
        return frame.getPixel(activity.simulator.width / 2 - ScanSimulator.cropLeft + dx, y);
    }

    @Test
    public void turningThePhoneTurnsTheSlice_freezeHolds_resetRecentres() throws Exception {
        open(LoadingStyle.SAGITTAL);
        Bitmap frame = frames(2);
        assertEquals(SLICE1, at(frame, 3, 5));
        assertEquals(SLICE1, at(frame, -3, 5));
        // 90 degrees about the phone's y axis: each column now goes half a slice deeper.
        turn(0, S, 0);
        // Counting half a slice per column from slice 1 at the centre, dx 3 lands 1.5 slices
        // deeper, inside slice 2. dx −3 lands 1.5 slices shallower, before slice 0 and outside the
        // volume.
        frame = frames(2);
        assertEquals(SLICE2, at(frame, 3, 5));
        assertEquals(BLACK, at(frame, -3, 5));

        activity.findViewById(R.id.freeze).performClick();
        Thread.sleep(30);
        // While frozen, the bitmap object stays the same after a turn, yet posts keep rising: the
        // held frame is redrawn rather than recomputed.
        Bitmap held = activity.simulator.baseBitmap;
        int posts = CanvasSurfaceView.posted;
        turn(0, 0, 0);
        Thread.sleep(60);
        assertSame(held, activity.simulator.baseBitmap);
        assertTrue(CanvasSurfaceView.posted > posts);
        activity.findViewById(R.id.freeze).performClick();
        assertEquals(SLICE1, at(frames(2), -3, 5));

        turn(0, S, 0);
        assertEquals(BLACK, at(frames(2), -3, 5));
        // After reset, the same 90° reading counts as the new zero, so slice 1 shows again; the
        // request flag is cleared once it has been used.
        activity.findViewById(R.id.reset).performClick();
        turn(0, S, 0);
        assertFalse(SimulatorState.resetRequested);
        assertEquals(SLICE1, at(frames(2), -3, 5));
    }

    @Test
    public void labellingShowsTheStructuresInTheSlice() throws Exception {
        open(LoadingStyle.SAGITTAL);
        CompoundButton labelling = activity.findViewById(R.id.labelling);
        labelling.setChecked(true);
        frames(2);
        // Idling runs main-thread work queued by the frames, such as the label text update.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.labels.getVisibility());
        // The font tag is dropped from the shown text, leaving the square and the name.
        assertEquals("■ Heart", activity.labels.getText().toString().trim());
        // Row 12 lies inside the structure's rows 10..19 and gets red 200 at alpha 0x80; row 5
        // lies outside and stays transparent.
        assertEquals(0x80C80000, at(activity.simulator.overlayBitmap, 0, 12));
        assertEquals(0, at(activity.simulator.overlayBitmap, 0, 5));
        labelling.setChecked(false);
        assertEquals(View.GONE, activity.labels.getVisibility());
    }

    @Test
    public void curvedProbeShowsASectorFromItsCentre() throws Exception {
        open(LoadingStyle.CURVED);
        Bitmap frame = frames(2);
        assertEquals(SLICE1, at(frame, 0, 10));
        assertEquals(BLACK, at(frame, -2, 1)); // beside the tip, outside the sector
        assertEquals(BLACK, frame.getPixel(0, 10)); // outside the middle columns
    }

    @Test
    public void shareStoresTheFrameAndOpensAChooser() throws Exception {
        open(LoadingStyle.SAGITTAL);
        frames(1);
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the share text and the stored frame's
        // media URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.shareString), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("media", image.getAuthority());
    }

    @Test
    @Config(shadows = RefusingMediaStore.class)
    public void shareStopsWhenTheStoreRefusesTheFrame() throws Exception {
        open(LoadingStyle.SAGITTAL);
        frames(1);
        activity.findViewById(R.id.share).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitOpensHome_pauseStopsTheRenderThread_resumeStartsItAgain() throws Exception {
        open(LoadingStyle.SAGITTAL);
        activity.findViewById(R.id.exit).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause();
        // The thread is checked right after pause returns, so pause must end the thread, not just
        // signal it to stop.
        assertFalse(activity.scanPanel.renderThread.isAlive());
        Bitmap paused = activity.simulator.baseBitmap;
        controller.resume();
        // A frame after resume is a new bitmap object, which shows rendering restarted.
        assertNotSame(paused, frames(1));
    }
}
