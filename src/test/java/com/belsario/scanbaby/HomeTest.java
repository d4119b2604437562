/*
 * Drives the home activity the way a user would: consent on first start, the three bottom tabs,
 * and the startup scan of local asset folders. It also covers the purchase panel with its looping
 * video, connectivity broadcasts and listeners, price chips, purchase and restore outcomes, and
 * the terms and privacy links. Each test starts from the Home helper's reset, which wipes static
 * state and stores consent, so tests do not depend on their order. The Purchases test hooks then
 * set entitlement, purchase permission or an error before the click under test.
 */
package com.belsario.scanbaby;

import static com.belsario.scanbaby.Home.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;

import com.belsario.scanbaby.activities.DisclaimerActivity;
import com.belsario.scanbaby.activities.MainActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

import app.net.ConnectivityListener;
import app.net.ConnectivityMonitor;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Static fields outlive each activity in the same JVM, so they are cleared before every
        // test, with consent already given.
        reset(true);
    }

    @Test
    public void consentLeadsHomeWithThreeTabs() {
        // Consent is withdrawn here so the first start routes through the disclaimer instead of
        // home.
        reset(false);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        // Without consent, home finishes in onCreate and hands on to the disclaimer, so only
        // create is run.
        assertTrue(first.isFinishing());
        Intent consent = next(first);
        assertEquals(DisclaimerActivity.class.getName(), consent.getComponent().getClassName());
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, consent).setup().get();
        assertTrue(((AnimationDrawable) disclaimer.findViewById(R.id.rootLayout).getBackground()).isRunning());
        disclaimer.findViewById(R.id.accept).performClick();
        // Accept must store the flag under the same preference file and key that reset writes.
        assertTrue(app().getSharedPreferences("Consent", Context.MODE_PRIVATE).getBoolean("Consent", false));

        MainActivity home = open(next(disclaimer), false);
        assertFalse(home.isFinishing());
        assertEquals(3, home.pager.getAdapter().getItemCount());
        // Swiping between pages is off, so tabs change through the bottom navigation items clicked
        // below.
        assertFalse(home.pager.isUserInputEnabled());
        assertTrue(clickText(home.bottomNav, "Learn"));
        assertEquals(1, home.pager.getCurrentItem());
        assertTrue(clickText(home.bottomNav, "More"));
        assertEquals(2, home.pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.support).isShown());
        clickText(home.bottomNav, "Scan");
        assertEquals(0, home.pager.getCurrentItem());
    }

    @Test
    public void comingBackFromObjectsOpensLearn() {
        // The COMEFROM_OBJECT extra makes home open on the Learn tab at index 1 rather than on
        // Scan.
        MainActivity home = open(new Intent(app(), MainActivity.class).putExtra("COMEFROM_OBJECT", 1), false);
        assertEquals(1, home.pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.learnDetailView) != null);
    }

    @Test
    public void startupListsAssetsAndDropsPartialDownloads() throws Exception {
        // Files are placed before home opens so its startup scan sees them: a finished archive, a
        // partial .tmp download in Vols and another in Films, an object file and a film.
        File vols = app().getDir("Vols", Context.MODE_PRIVATE);
        new File(vols, "1Fetus.zip").createNewFile();
        new File(vols, "2Twins.tmp").createNewFile();
        File objects = new File(app().getDir("Objects", Context.MODE_PRIVATE), "finalObjectsAndroid");
        objects.mkdirs();
        new File(objects, "1Head.glb").createNewFile();
        new File(app().getDir("Films", Context.MODE_PRIVATE), "intro.mp4").createNewFile();
        new File(app().getDir("Films", Context.MODE_PRIVATE), "films.tmp").createNewFile();
        open(null, false);
        // The expected names include entries with no finished file on disk, so these lists do not
        // depend on what the folders hold.
        assertEquals(Arrays.asList("1Fetus", "2Twins", "3Profile"), Arrays.asList(MainActivity.scanNames));
        assertEquals(Arrays.asList("1Head", "2Heart", "10Spine"), Arrays.asList(MainActivity.chapterNames));
        assertTrue(MainActivity.hasObjects && MainActivity.hasFilms);
        assertTrue(Arrays.asList(MainActivity.volumeNames).contains("1Fetus.zip"));
        // Leftover .tmp files are deleted at startup in both folders.
        assertFalse(new File(vols, "2Twins.tmp").exists());
        assertFalse(new File(app().getDir("Films", Context.MODE_PRIVATE), "films.tmp").exists());
    }

    @Test
    public void purchasePanelSlidesInWhileUnpaid_leavingReleasesTheVideo() {
        // No entitlement is set, so the purchase panel is expected on the first start; setup runs
        // the activity through resume.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity home = screen.get();
        assertTrue(home.panelVisible);
        assertEquals(View.VISIBLE, home.purchaseView.getVisibility());
        assertEquals("asset:///payview.mp4", home.player.mediaItem.uri.toString());
        assertTrue(home.player.repeatMode == ExoPlayer.REPEAT_MODE_ONE && home.player.playing);
        // The video loops with one-item repeat, and its playback controls stay hidden.
        assertEquals(View.GONE, home.playerView.controller.getVisibility());
        home.purchaseView.findViewById(R.id.close).performClick();
        assertFalse(home.panelVisible);
        // Taking the activity down must release the player, not just pause it.
        screen.pause().stop().destroy();
        assertTrue(home.player.released);

        // With an active entitlement, a fresh home must not show the panel at all.
        Purchases.setTestEntitlementActive(true);
        assertFalse(open(null, false).panelVisible);
    }

    @Test
    public void connectivityReachesLiveListeners() {
        // Sending the connectivity broadcast on open reports the default connected network and
        // sets the static flag.
        MainActivity home = open(null, true);
        assertTrue(MainActivity.connected);
        ConnectivityMonitor monitor = ConnectivityMonitor.instance;
        boolean[] told = {true};
        ConnectivityListener late = connected -> told[0] = connected;
        // One cleared weak reference and one live listener are added; the lambda is held locally
        // so it stays reachable while the broadcast runs.
        monitor.listeners.add(new java.lang.ref.WeakReference<>(null));
        monitor.listeners.add(new java.lang.ref.WeakReference<>(late));
        // Removing the active network makes the next broadcast report disconnected to home and to
        // the live listener.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(MainActivity.connected || told[0]);
        // The cleared reference is kept in the list, so both entries remain after the broadcast.
        assertEquals(2, monitor.listeners.size());

        open(null, false);
        // Opening home again must leave a single registered receiver on the application.
        assertEquals(1, shadowOf(home.getApplication()).getRegisteredReceivers().size());
        assertFalse(MainActivity.connected);
    }

    @Test
    public void pricesFollowTheCheckedChip() {
        MainActivity home = open(null, true);
        Spanned monthly = (Spanned) home.priceText.getText();
        // The monthly text holds two prices, one of them struck through by a single
        // StrikethroughSpan.
        assertTrue(monthly.toString().contains("13.99") && monthly.toString().contains("9.99"));
        assertEquals(1, monthly.getSpans(0, monthly.length(), StrikethroughSpan.class).length);
        home.weeklyChip.performClick();
        assertTrue(home.weeklyChip.isChecked() && !home.monthlyChip.isChecked() && !home.yearlyChip.isChecked());
        // The chips act as a single-choice group, and the weekly price replaces the spanned text
        // with a plain one.
        assertEquals("€2.99", home.priceText.getText().toString());
    }

    @Test
    public void purchaseFailsUnpaidAndEndsLikeRestoreWhenAllowed() {
        MainActivity home = open(null, true);
        // Purchases are not allowed yet, so the click shows the restore error toast and leaves the
        // panel up.
        home.findViewById(R.id.purchase).performClick();
        assertEquals(text(R.string.restoreError), toast());
        assertTrue(home.panelVisible);
        Purchases.setTestPurchasesAllowed(true);
        home.findViewById(R.id.purchase).performClick();
        // An allowed purchase ends the same way a successful restore does: the restored toast, a
        // released player and a hidden panel.
        assertEquals(text(R.string.restored), toast());
        assertTrue(home.player.released && !home.panelVisible);
    }

    @Test
    public void restoreTellsWhatHappened() {
        MainActivity home = open(null, false);
        View restore = home.findViewById(R.id.restore);
        // With no error and no entitlement, restore reports that there is nothing to restore.
        restore.performClick();
        assertEquals(text(R.string.noPurchasesToRestore), toast());
        // A network error maps to the no-internet message, while a store problem gives the generic
        // restore error.
        Purchases.setTestError(PurchasesErrorCode.NetworkError);
        restore.performClick();
        assertEquals(text(R.string.noInternet), toast());
        Purchases.setTestError(PurchasesErrorCode.StoreProblemError);
        restore.performClick();
        assertEquals(text(R.string.restoreError), toast());
        Purchases.setTestError(null);
        Purchases.setTestEntitlementActive(true);
        restore.performClick();
        assertEquals(text(R.string.restored), toast());
        assertTrue(!home.player.playing && home.player.released && !home.panelVisible);
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() {
        MainActivity home = open(null, false);
        home.findViewById(R.id.tac).performClick();
        Intent terms = next(home);
        home.findViewById(R.id.pp).performClick();
        Intent privacy = next(home);
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // Each link must end at its own anchor on the page.
        assertTrue(terms.getDataString().endsWith("#qx-heading-1479"));
        assertTrue(privacy.getDataString().endsWith("#qx-heading-13534"));
    }
}
