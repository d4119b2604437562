package com.belsario.scanbaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app from the launcher activity the manifest declares and saves the screen it shows to
 * target/launch.png; with -Daccept=true it taps Accept, closes the purchase panel and saves home to target/home.png. Run with
 * mvn test -Dtest=LaunchApp (surefire's default includes skip it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity shown = follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        save(shown, "target/launch.png");
        if (Boolean.getBoolean("accept")) {
            shown.findViewById(R.id.accept).performClick();
            Activity home = follow(shadowOf(shown).getNextStartedActivity());
            // The purchase panel slides in while unpaid: close it, as a user would, to show the tabs.
            home.findViewById(R.id.purchaseView).findViewById(R.id.close).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(home, "target/home.png");
        }
    }

    /** Starts the intent's activity, then each one it hands on to while finishing, and returns the one left showing. */
    static Activity follow(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        // As on a device, an activity that finishes in onCreate is not resumed.
        if (controller.get().isFinishing()) return follow(shadowOf(controller.get()).getNextStartedActivity());
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller.get();
    }

    static void save(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + activity.getClass().getSimpleName() + " to " + file);
    }
}
