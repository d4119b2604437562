/*
 * Exercises the Learn tab: its grid of chapter cards, the detail view a card opens, and the
 * download that fetches the 3D objects before the viewer can start. Each test opens home connected
 * with an active entitlement, then switches to Learn. The download tests point the app at a local
 * address through a system property. That address is either a server that serves the volumes or a
 * socket that never answers, so the task keeps running until it is stopped.
 */
package com.belsario.scanbaby;

import static com.belsario.scanbaby.Home.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsario.scanbaby.activities.MainActivity;
import com.belsario.scanbaby.activities.ObjectActivity;
import com.revenuecat.purchases.Purchases;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.ServerSocket;

import app.download.DownloadRegistry;
import volumes.VolumesServer;

@RunWith(RobolectricTestRunner.class)
public class LearnTabTest {
    MainActivity home;
    View learn;

    @Before
    public void setUp() {
        reset(true);
        Purchases.setTestEntitlementActive(true);
        // Registers block counts for the Objects folder so that StatFs queries on it return known
        // values.
        ShadowStatFs.registerStats(app().getDir("Objects", Context.MODE_PRIVATE), 1000, 1000, 1000);
        home = open(null, true);
        clickText(home.bottomNav, "Learn");
        // The Learn page is reached through the parent of its detail view, and view() and card()
        // search only inside it.
        learn = (View) home.findViewById(R.id.learnDetailView).getParent();
    }

    View view(int id) {
        return learn.findViewById(id);
    }

    View card(int index) {
        return ((ViewGroup) view(R.id.scanSelection)).getChildAt(index);
    }

    @Test
    public void chapterCardsOpenTheirDetail() {
        ViewGroup grid = (ViewGroup) view(R.id.scanSelection);
        assertEquals(3, grid.getChildCount());
        // Cards keep the chapter name as their tag, in the same order as chapterNames.
        assertEquals("10Spine", card(2).getTag());
        assertEquals(text(R.string.j2Heart), ((TextView) card(1).findViewById(R.id.cardTitle)).getText().toString());
        assertNotNull(((ImageView) card(0).findViewById(R.id.itemImage)).getDrawable());

        card(0).performClick();
        assertTrue(view(R.id.learnDetailView).isShown());
        assertEquals(text(R.string.j1Head), ((TextView) view(R.id.learnDetailTitle)).getText().toString());
        assertEquals(text(R.string.j1Headdd), ((TextView) view(R.id.learnDetailDesc)).getText().toString());
        assertNotNull(((ImageView) view(R.id.learnDetailImg)).getDrawable());
        // Objects are not on disk yet, so the detail offers a download instead of the viewer.
        assertTrue(view(R.id.startDownload).isShown() && !view(R.id.start3d).isShown());

        // With the flag set, the next opened card offers the viewer instead of the download.
        MainActivity.hasObjects = true;
        card(1).performClick();
        assertTrue(view(R.id.start3d).isShown() && !view(R.id.startDownload).isShown());
        view(R.id.start3d).performClick();
        Intent viewer = next(home);
        assertEquals(ObjectActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the chapter name of the card just opened, not of the first one.
        assertEquals("2Heart", viewer.getStringExtra("OBJECT_ID"));
    }

    @Test
    public void cardsNeedConnectionAndEntitlement() {
        Purchases.setTestEntitlementActive(false);
        // Hiding the panel first lets the assertion below show that the card click brought it
        // back.
        home.hidePurchasePanel();
        card(0).performClick();
        assertTrue(home.panelVisible);
        MainActivity.connected = false;
        card(0).performClick();
        assertEquals(text(R.string.noInternet), toast());
    }

    @Test
    public void objectsDownloadEndsWithTheViewer() throws Exception {
        HttpServer server = VolumesServer.start(0);
        System.setProperty("scanbaby.volumes.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/sb/");
        card(0).performClick();
        view(R.id.startDownload).performClick();
        assertTrue(view(R.id.progress_object_download).isShown());
        // Polls until the download finishes on its worker thread and the detail switches to the
        // viewer button.
        await(() -> view(R.id.start3d).isShown());
        server.stop(0);
        File objects = new File(app().getDir("Objects", Context.MODE_PRIVATE), "finalObjectsAndroid");
        assertTrue(new File(objects, "1Head.glb").length() > 0 && new File(objects, "10Spine.glb").exists());
        assertTrue(MainActivity.hasObjects);
    }

    @Test
    public void stopCancelsTheObjectsDownload() throws Exception {
        // A bound socket that never answers leaves the download waiting, so it is still active
        // when stop is clicked.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("scanbaby.volumes.url", "http://127.0.0.1:" + silent.getLocalPort() + "/sb/");
            card(0).performClick();
            view(R.id.startDownload).performClick();
            // The registry keys the objects download by its folder name.
            assertTrue(DownloadRegistry.activeTasks.containsKey("finalObjectsAndroid"));
            view(R.id.learnDetailView).findViewById(R.id.stop_download).performClick();
            assertTrue(DownloadRegistry.activeTasks.isEmpty());
            assertFalse(view(R.id.progress_object_download).isShown());
            assertTrue(view(R.id.startDownload).isShown());
        }
    }
}
