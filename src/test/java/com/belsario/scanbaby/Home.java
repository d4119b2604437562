package com.belsario.scanbaby;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsario.scanbaby.activities.MainActivity;
import com.revenuecat.purchases.Purchases;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.download.DownloadRegistry;
import app.net.ConnectivityMonitor;

/** Test setup: the app's static state back to a first start, and home opened as a user would. */
final class Home {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears what earlier tests left in static fields; consent is given unless {@code consent} is false. */
    static void reset(boolean consent) {
        ConnectivityMonitor.instance = null;
        DownloadRegistry.activeTasks.clear();
        DownloadRegistry.executor = null;
        MainActivity.connected = MainActivity.hasObjects = MainActivity.hasFilms = false;
        Purchases.resetForTest();
        app().getSharedPreferences("Consent", Context.MODE_PRIVATE).edit().putBoolean("Consent", consent).commit();
    }

    /** Opens home; when {@code connected}, the system reports the (connected) network as it does on a device. */
    static MainActivity open(Intent intent, boolean connected) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        if (connected) app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the download threads run until done holds (at most 10 s). */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return app().getString(id);
    }

    /** Clicks the visible button with the given text under root, then lets the screen update. */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
            idle();
            return true;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
