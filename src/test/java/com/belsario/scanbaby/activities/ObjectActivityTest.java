/*
 * Drives the object viewer under Robolectric. A test writes a small binary glTF model into the
 * app's private Objects folder, opens the viewer with that model's id, then inspects the scene
 * controller's engine, transform and entities. The choreographer is paused, so frames only run
 * when frame() advances the main looper clock, and each test decides when rendering may happen.
 * Tests set the default locale to choose which label nodes survive, and the After hook restores
 * the locale captured when the instance was built.
 */
package com.belsario.scanbaby.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import com.belsario.scanbaby.R;
import com.google.android.filament.gltfio.FilamentAsset;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSurfaceView;
import scene.SceneController;

/** Instrumenting ObjectActivity's package makes its System.loadLibrary a no-op. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.belsario.scanbaby.activities")
public class ObjectActivityTest {
    // One mesh with the box (-1, 0, 2)..(1, 4, 4): centre (0, 2, 3), largest half extent 2.
    private static final String GLTF = "{\"asset\":{\"version\":\"2.0\"},\"nodes\":[{\"name\":\"heart\",\"mesh\":0},"
            + "{\"name\":\"label_de\"},{\"name\":\"label_en\"}],\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0}}]}],"
            + "\"accessors\":[{\"componentType\":5126,\"count\":2,\"type\":\"VEC3\",\"min\":[-1,0,2],\"max\":[1,4,4]}]}";
    /**
     * Read when the test instance is built, before any test changes the default, so restoreLocale
     * can put it back for later tests.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<ObjectActivity> screen;

    /** doFrame re-posts itself: paused, frames wait for the clock instead of running forever. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * With withModel set, heart.glb is written before launch; the intent's OBJECT_ID "heart" is
     * that file's name without its extension. screen keeps the controller so tests can drive
     * pause, resume and destroy.
     */
    private ObjectActivity open(boolean withModel) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (withModel) {
            byte[] json = GLTF.getBytes(StandardCharsets.UTF_8);
            // There are 32 bytes of framing around the JSON: a 12-byte header ending in the total
            // length, 8 bytes heading the JSON chunk, and 8 bytes heading a binary chunk plus its
            // 4-byte body of one zero int.
            ByteBuffer glb = ByteBuffer.allocate(32 + json.length).order(ByteOrder.LITTLE_ENDIAN);
            glb.putInt(0x46546C67).putInt(2).putInt(glb.capacity()).putInt(json.length).putInt(0x4E4F534A).put(json)
                    .putInt(4).putInt(0x004E4942).putInt(0);
            File dir = new File(app.getDir("Objects", Context.MODE_PRIVATE), "finalObjectsAndroid");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "heart.glb"))) {
                out.write(glb.array());
            }
        }
        Intent intent = new Intent(app, ObjectActivity.class).putExtra("OBJECT_ID", "heart");
        screen = Robolectric.buildActivity(ObjectActivity.class, intent).setup();
        return screen.get();
    }

    /**
     * Maps each entity's node name to its id; a later entity with the same name replaces an
     * earlier one.
     */
    private static Map<String, Integer> entities(FilamentAsset asset) {
        Map<String, Integer> byName = new HashMap<>();
        for (int entity : asset.getEntities()) {
            byName.put(asset.getName(entity), entity);
        }
        return byName;
    }

    /**
     * Runs the frame callbacks and other main-looper work that falls due in the next 50 ms of the
     * shadow clock.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void viewerPlacesModelDropsGermanLabelsAndRendersOnceSurfaceIsReady() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        ObjectActivity activity = open(true);
        SceneController controller = activity.sceneController;
        FilamentAsset asset = controller.asset;
        // scale 2 / (2 * 2) = 0.5; centre z 3 moves to -4: 0.5 * (3 + t) = -4, t = -11
        float[] expected = {0.5f, 0, 0, 0, 0, 0.5f, 0, 0, 0, 0, 0.5f, 0, 0, -1, -5.5f, 1};
        // In column-major order the last four values hold the translation: -0.5 times the centre,
        // plus -4 on z. So centre y 2 lands on 0.5·2 − 1 = 0 and centre z 3 on 0.5·3 − 5.5 = −4.
        assertArrayEquals(expected, controller.engine.getTransformManager().getTransform(asset.getRoot()), 1e-6f);
        Map<String, Integer> byName = entities(asset);
        // In English the German label node is destroyed and the English one kept;
        // germanKeepsGermanLabels checks the reverse.
        assertTrue(!controller.engine.getEntityManager().isAlive(byName.get("label_de")));
        assertTrue(controller.engine.getEntityManager().isAlive(byName.get("label_en")));
        assertEquals(View.VISIBLE, activity.surfaceView.getVisibility());

        // The clock advances but no frame is rendered, because no surface exists yet.
        frame();
        assertEquals(0, controller.renderer.frames);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.surfaceView).getFakeSurfaceHolder();
        // The test calls each registered callback itself to report a created surface. Only after
        // that is the heart entity in the scene and are frames counted.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        frame();
        assertTrue(controller.scene.entities.contains(byName.get("heart")));
        assertTrue(controller.renderer.frames > 0);

        long now = SystemClock.uptimeMillis();
        // A down followed by a 100-pixel horizontal move at the same time stamp makes a drag.
        // After the next frame the eye's x coordinate is no longer 0.
        activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.surfaceView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 0, 0));
        frame();
        assertNotEquals(0, controller.eyePosition[0], 1e-3);

        // While paused, the frame count stays fixed across a clock advance; resuming lets it grow
        // again.
        screen.pause();
        int frames = controller.renderer.frames;
        frame();
        assertEquals(frames, controller.renderer.frames);
        screen.resume();
        frame();
        assertTrue(controller.renderer.frames > frames);
        screen.pause().stop().destroy();
        assertTrue(controller.asset == null && !controller.engine.isValid());
    }

    @Test
    public void germanKeepsGermanLabels() throws Exception {
        Locale.setDefault(Locale.GERMAN);
        SceneController controller = open(true).sceneController;
        Map<String, Integer> byName = entities(controller.asset);
        assertTrue(controller.engine.getEntityManager().isAlive(byName.get("label_de")));
        assertTrue(!controller.engine.getEntityManager().isAlive(byName.get("label_en")));
    }

    @Test
    public void missingModelStillOpensAndBackGoesToLearnTab() throws Exception {
        ObjectActivity activity = open(false);
        assertNull(activity.sceneController.asset);
        assertEquals(View.VISIBLE, activity.surfaceView.getVisibility());

        // The back button starts MainActivity with COMEFROM_OBJECT 1. The default 0 in getIntExtra
        // makes a missing extra fail the check.
        activity.findViewById(R.id.back).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("COMEFROM_OBJECT", 0));
    }
}
