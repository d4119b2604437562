/*
 * Runs the simulator's loading screen against volume archives that VolumeArchives writes into the
 * app's Vols folder, then checks what the loader stored in the shared SimSettings instance.
 * Loading finishes asynchronously, so next() polls: it sleeps, drains the main looper and looks
 * for a started activity, stopping once one appears or the screen finishes. Tests cover a full
 * load, a missing archive, a mismatched archive, and a screen left before its load ends.
 */
package com.belsario.scanbaby.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static volumes.VolumeArchives.*;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.belsario.scanbaby.R;

import java.io.File;

import app.model.LoadingStyle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import simulator.SimSettings;
import volumes.VolumeArchives;

@RunWith(RobolectricTestRunner.class)
public class SimLoadingActivityTest {
    /**
     * Tests write each archive here as "<id>.zip", named after the VOLUME_ID they open.
     */
    private final File vols = RuntimeEnvironment.getApplication().getDir("Vols", 0);
    /**
     * This is the instance the loader fills; tests read its fields once the simulator has been
     * started.
     */
    private final SimSettings settings = SimSettings.Holder.instance;

    /** Opens the loading screen as the open button does. */
    private ActivityController<SimLoadingActivity> start(String id) {
        // LABELLEDYN is passed as the string "true"; PRB_TPE comes back as settings.probeType.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimLoadingActivity.class)
                .putExtra("VOLUME_ID", id).putExtra("LABELLEDYN", "true").putExtra("PRB_TPE", LoadingStyle.CURVED);
        return Robolectric.buildActivity(SimLoadingActivity.class, intent).setup();
    }

    /** Waits until the loading screen starts an activity (returned) or closes (null). */
    private Intent next(SimLoadingActivity activity) throws InterruptedException {
        Intent next = null;
        // There are at most 1000 rounds of 10 ms, about ten seconds. A timeout returns null, just
        // as a finished screen does.
        for (int i = 0; i < 1000 && next == null && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            // Idling runs whatever has been posted to the main thread, such as the call that
            // starts the next activity.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Opens the loading screen and waits until it starts the simulator. */
    private SimLoadingActivity load(String id) throws InterruptedException {
        SimLoadingActivity activity = start(id).get();
        assertEquals(SimulatorActivity.class.getName(), next(activity).getComponent().getClassName());
        return activity;
    }

    @Test
    public void loadsEverySliceLabelTileAndTag() throws Exception {
        VolumeArchives.writeVolume("1Fetus", new File(vols, "1Fetus.zip"));
        SimLoadingActivity activity = load("1Fetus");

        assertNotNull(((ImageView) activity.findViewById(R.id.loadingImageView)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.loadingImageViewBlurred)).getDrawable());
        assertEquals(SIZE, settings.sliceWidth);
        assertEquals(SIZE, settings.sliceHeight);
        assertEquals(SLICES * SIZE * SIZE, settings.volumeData.length);
        for (int s = 0; s < SLICES; s++) {
            for (int i = 0; i < SIZE * SIZE; i++) {
                // Each grey level is stored shifted by −128 into a signed byte, so grey 200
                // becomes 72. Within a slice, index i is row i / SIZE and column i % SIZE.
                assertEquals((byte) (grey(s, i % SIZE, i / SIZE) - 128), settings.volumeData[s * SIZE * SIZE + i]);
            }
        }
        assertEquals(LABEL_FIRST, settings.minSlice);
        assertEquals(LABEL_LAST, settings.maxSlice);
        assertEquals(TILE_X, settings.minX);
        assertEquals(TILE_Y, settings.minY);
        assertEquals(TILE_W, settings.volumeWidth);
        assertEquals(TILE_W * TILE_H, settings.volumeArea);
        assertEquals((LABEL_LAST - LABEL_FIRST + 1) * TILE_W * TILE_H, settings.labelVolume.length);
        for (int i = 0; i < settings.labelVolume.length; i++) {
            // Labels cover only slices LABEL_FIRST..LABEL_LAST inside the tile, stored row by row.
            // For example, with a 4×3 tile, i 17 is plane 1, x 1 and y 17 / 4 % 3 = 1.
            int plane = i / (TILE_W * TILE_H), x = i % TILE_W, y = i / TILE_W % TILE_H;
            assertEquals(label(LABEL_FIRST + plane, TILE_X + x, TILE_Y + y), settings.labelVolume[i]);
        }
        assertEquals(START, settings.scanStartCoord);
        assertEquals(LoadingStyle.CURVED, settings.probeType);
        assertEquals(TAGS.length, settings.tagLabels.size());
        // Tag 2's text puts a square in its own colour ahead of the localized name. The red byte
        // 0xc8 matches the c8 in that font tag.
        assertEquals("<font color='#c82828'>■</font> " + activity.getString(R.string.j1Herz), settings.tagLabels.get(2).text);
        assertEquals((byte) 0xc8, settings.tagLabels.get(2).color.r);
    }

    /** A missing archive and one that opens with another volume's key: the screen closes with a message. */
    @Test
    public void brokenArchivesCloseTheLoadingScreen() throws Exception {
        new File(vols, "1Fetus.zip").delete();
        // Run 0 has no archive. The write at the end of run 0 gives run 1 an archive for 1Fetus
        // made with 2Twins' key. Both runs must start nothing and finish showing loadError.
        for (int run = 0; run < 2; run++) {
            SimLoadingActivity activity = start("1Fetus").get();
            assertNull(next(activity));
            assertTrue(activity.isFinishing());
            assertEquals(activity.getString(R.string.loadError), ShadowToast.getTextOfLatestToast());
            VolumeArchives.writeVolume("1Fetus", "2Twins", new File(vols, "1Fetus.zip"));
        }
    }

    /** A loading screen left at once starts nothing; the next one waits for its loader and loads alone. */
    @Test
    public void leftLoaderStopsBeforeTheNextLoad() throws Exception {
        VolumeArchives.writeVolume("1Fetus", new File(vols, "1Fetus.zip"));
        VolumeArchives.writeVolume("2Twins", new File(vols, "2Twins.zip"));
        // Torn down straight after setup, while its loader may still be running.
        ActivityController<SimLoadingActivity> left = start("2Twins");
        left.pause().stop().destroy();
        load("1Fetus");
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        // These sizes match the 1Fetus load checked in loadsEverySliceLabelTileAndTag, so the left
        // 2Twins loader wrote none of its own.
        assertEquals(TAGS.length, settings.tagLabels.size());
        assertEquals(SLICES * SIZE * SIZE, settings.volumeData.length);
    }
}
