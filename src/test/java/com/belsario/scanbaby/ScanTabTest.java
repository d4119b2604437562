/*
 * Exercises the Scan tab end to end against a local volumes server: scan cards, downloading a
 * volume archive, and opening it through the loading screen into the simulator. It also covers the
 * rules around entitlement, connection and server errors. The server starts fresh for each test,
 * and tests repoint its base URL through a system property at a missing path, a silent socket or a
 * films context. Downloads run on the registry's executor, so tests poll with await while idling
 * the main looper.
 */
package com.belsario.scanbaby;

import static com.belsario.scanbaby.Home.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belsario.scanbaby.activities.MainActivity;
import com.belsario.scanbaby.activities.SimLoadingActivity;
import com.belsario.scanbaby.activities.SimulatorActivity;
import com.revenuecat.purchases.Purchases;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.download.DownloadRegistry;
import app.download.DownloadTask;
import app.model.DownloadItem;
import app.model.LoadingStyle;
import simulator.SimSettings;
import volumes.VolumeArchives;
import volumes.VolumesServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTabTest {
    HttpServer server;
    File vols;

    @Before
    public void setUp() throws Exception {
        reset(true);
        Purchases.setTestEntitlementActive(true);
        server = VolumesServer.start(0);
        url("/sb/");
        vols = app().getDir("Vols", Context.MODE_PRIVATE);
        // Each asset folder gets registered StatFs block counts so that size queries return known
        // values.
        for (String dir : new String[] {"Vols", "Films", "Objects"})
            ShadowStatFs.registerStats(app().getDir(dir, Context.MODE_PRIVATE), 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    void url(String path) {
        // The app reads the volumes base URL from this property, so each test can aim it at its
        // own path on the shared server.
        System.setProperty("scanbaby.volumes.url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    static ViewGroup row(MainActivity home, int index) {
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.scanSelection)).getChildAt(index);
    }

    static View in(ViewGroup row, int id) {
        return row.findViewById(id);
    }

    @Test
    public void cardsShowEachScanAndDownloadIt() throws Exception {
        // An empty 2Twins.zip counts as downloaded: the card offers Open instead of Download.
        new File(vols, "2Twins.zip").createNewFile();
        MainActivity home = open(null, true);
        ViewGroup fetus = row(home, 0), twins = row(home, 1);
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.scanSelection)).getChildCount());
        assertEquals(text(R.string.j1Fetus), ((TextView) in(fetus, R.id.cardTitle)).getText().toString());
        assertNotNull(((ImageView) in(fetus, R.id.itemImage)).getDrawable());
        assertTrue(in(twins, R.id.open).isShown() && !in(twins, R.id.volumeDownload).isShown());

        in(fetus, R.id.volumeDownload).performClick();
        // While a download runs, the row swaps the download button for a progress bar and a stop
        // button.
        assertTrue(in(fetus, R.id.progress_download).isShown() && in(fetus, R.id.stop_download).isShown());
        await(() -> in(fetus, R.id.open).isShown());
        assertTrue(new File(vols, "1Fetus.zip").length() > 0);
        assertFalse(in(fetus, R.id.progress_download).isShown() || in(fetus, R.id.stop_download).isShown());
        // A finished task removes itself from the registry.
        assertTrue(DownloadRegistry.activeTasks.isEmpty());

        in(fetus, R.id.open).performClick();
        SimLoadingActivity loading = Robolectric.buildActivity(SimLoadingActivity.class, next(home)).setup().get();
        Intent[] simulator = new Intent[1];
        // The loading screen starts the simulator after a background load, so the next started
        // intent is polled for.
        await(() -> (simulator[0] = next(loading)) != null);
        assertEquals(SimulatorActivity.class.getName(), simulator[0].getComponent().getClassName());
        // The volume data length must match the full slice stack of the archive.
        assertEquals(VolumeArchives.SLICES * VolumeArchives.SIZE * VolumeArchives.SIZE, SimSettings.Holder.instance.volumeData.length);
    }

    @Test
    public void downloadNeedsEntitlementConnectionAndTheServer() throws Exception {
        MainActivity home = open(null, false);
        in(row(home, 0), R.id.volumeDownload).performClick();
        // Offline, the click is refused with the no-internet toast.
        assertEquals(text(R.string.noInternet), toast());

        home = open(null, true);
        // A path the server does not serve makes the download fail, so the task ends, the error
        // toast shows and no archive is left behind.
        url("/none/");
        View download = in(row(home, 0), R.id.volumeDownload);
        download.performClick();
        await(() -> DownloadRegistry.activeTasks.isEmpty());
        assertEquals(text(R.string.downloadError), toast());
        assertFalse(new File(vols, "1Fetus.zip").exists());

        Purchases.setTestEntitlementActive(false);
        home.hidePurchasePanel();
        // Without entitlement, a download click raises the purchase panel again.
        in(row(home, 1), R.id.volumeDownload).performClick();
        assertTrue(home.panelVisible);
    }

    @Test
    public void addAllStartsTheRestAndStopAllCancelsThem() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("scanbaby.volumes.url", "http://127.0.0.1:" + silent.getLocalPort() + "/sb/");
            MainActivity home = open(null, true);
            in(row(home, 0), R.id.volumeDownload).performClick();
            in(row(home, 1), R.id.volumeDownload).performClick();
            // Two started downloads bring up an Add button; clicking it starts the remaining third
            // row, giving three tasks.
            assertTrue(clickText(home.getWindow().getDecorView(), text(R.string.add)));
            assertTrue(in(row(home, 2), R.id.progress_download).isShown());
            assertEquals(3, DownloadRegistry.activeTasks.size());

            in(row(home, 0), R.id.stop_download).performClick();
            // Stopping one row asks for confirmation, and Yes cancels every task, resets all three
            // rows and leaves no archive.
            assertTrue(clickText(home.getWindow().getDecorView(), text(R.string.yes)));
            assertTrue(DownloadRegistry.activeTasks.isEmpty());
            for (int i = 0; i < 3; i++) {
                assertTrue(in(row(home, i), R.id.volumeDownload).isShown());
                assertFalse(in(row(home, i), R.id.progress_download).isShown() || in(row(home, i), R.id.stop_download).isShown());
            }
            assertEquals(0, vols.list((dir, name) -> name.endsWith(".zip")).length);
        }
    }

    @Test
    public void openStartsTheLoadingScreen() throws Exception {
        new File(vols, "1Fetus.zip").createNewFile();
        MainActivity home = open(null, true);
        in(row(home, 0), R.id.open).performClick();
        Intent intent = next(home);
        assertEquals(SimLoadingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1Fetus", intent.getStringExtra("VOLUME_ID"));
        assertEquals("true", intent.getStringExtra("LABELLEDYN"));
        assertEquals(LoadingStyle.CURVED, intent.getSerializableExtra("PRB_TPE"));
    }

    @Test
    public void filmsAreExtractedInsideTheirFolderOnly() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A film of seeded random bytes is zipped together with a second entry whose name
            // climbs out of the target folder.
            byte[] film = new byte[1 << 20];
            new Random(1).nextBytes(film);
            zip.putNextEntry(new ZipEntry("intro.mp4"));
            zip.write(film);
            zip.putNextEntry(new ZipEntry("../outside.mp4"));
        }
        // This context serves the prepared zip with its exact length.
        server.createContext("/films/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        url("/films/");
        MainActivity home = open(null, true);
        // A minimal row built by hand provides the views the task updates: an indeterminate
        // progress bar, a stop view and a hidden video card.
        LinearLayout item = new LinearLayout(home);
        ProgressBar bar = new ProgressBar(home, null, android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(true);
        item.addView(bar);
        View stop = new View(home), video = new CardView(home, null);
        stop.setId(R.id.stop_download);
        video.setId(R.id.videoPlay);
        video.setVisibility(View.GONE);
        item.addView(stop);
        item.addView(video);
        // The films item is run through the registry directly, with a weak reference to the bar.
        DownloadRegistry.execute(new DownloadTask(new DownloadItem(2, "films"), home, new WeakReference<>(bar)));
        // The video card becomes visible once extraction finishes.
        await(() -> video.getVisibility() == View.VISIBLE);
        File films = app().getDir("Films", Context.MODE_PRIVATE);
        assertTrue(new File(films, "films/intro.mp4").length() == 1 << 20 && MainActivity.hasFilms);
        // The entry named ../outside.mp4 must not be written next to the films folder.
        assertFalse(new File(films, "outside.mp4").exists());
        // On completion the bar leaves indeterminate mode and reads 100.
        assertTrue(!bar.isIndeterminate() && bar.getProgress() == 100);
    }

    @Test
    public void pausingHomeCancelsDownloads() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("scanbaby.volumes.url", "http://127.0.0.1:" + silent.getLocalPort() + "/sb/");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            app().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            in(row(controller.get(), 0), R.id.volumeDownload).performClick();
            // Registry entries are arrays whose second element is the task itself.
            DownloadTask task = (DownloadTask) DownloadRegistry.activeTasks.get("1Fetus")[1];
            // Pause alone, without stop or destroy, is enough to cancel the task and shut down the
            // executor.
            controller.pause();
            assertTrue(task.cancelled && DownloadRegistry.activeTasks.isEmpty() && DownloadRegistry.executor.isShutdown());
        }
    }
}
