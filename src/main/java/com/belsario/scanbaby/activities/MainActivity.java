/*
 * Gates the home screen on a stored consent flag, then wires up the tab pager, the subscription
 * panel with its looping video, and registration with the shared connectivity monitor. Startup
 * also scans app-private folders to set static flags for downloaded objects and films, and deletes
 * leftover .tmp partial downloads. Connectivity callbacks fetch store offerings and fill the
 * prices map that the plan chips read on click. onResume shows the panel whenever the customer has
 * no active entitlement, and pausing cancels every registered download and shuts down the download
 * executor.
 */
package com.belsario.scanbaby.activities;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.belsario.scanbaby.R;

import app.download.DownloadRegistry;
import app.download.DownloadTask;
import app.net.ConnectivityListener;
import app.net.ConnectivityMonitor;
import app.net.ConnectivityReceiver;
import app.evviza.ChapterNameComparator;
import app.evviza.OfferingsFetcher;
import app.ui.ScanPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Home screen with the scan, learn and downloads tabs and a slide-in purchase panel; also listens
 * to ConnectivityMonitor through onConnectivityChanged.
 */
public class MainActivity extends AppCompatActivity implements ConnectivityListener, View.OnClickListener {

    /**
     * Pages are indexed 0 scan, 1 learn, 2 downloads; the bottom navigation listener and the
     * COMEFROM_OBJECT extra both select pages by these indexes.
     */
    public ViewPager2 pager;
    public BottomNavigationView bottomNav;



    /**
     * Static flags and name arrays are rewritten by each onCreate and outlive the activity
     * instance.
     */
    public static boolean hasObjects;
    public static boolean hasFilms;
    public static String[] scanNames;
    public static String[] chapterNames;
    /**
     * Last value passed to onConnectivityChanged.
     */
    public static boolean connected;
    public StyledPlayerView playerView;
    public static File[] filmFiles;
    public static String[] volumeNames;


    public Chip weeklyChip, monthlyChip, yearlyChip;
    public FrameLayout purchaseView;

    public SimpleExoPlayer player;

    public AppCompatTextView priceText;


    /**
     * Maps a store SKU to the text shown under the plan chips, filled by onConnectivityChanged;
     * the monthly entry holds HTML markup, the others plain text, and the map stays empty until
     * offerings arrive.
     */
    public final HashMap prices = new HashMap<String, String>();

    static {
        // Makes sure the download registry is initialised together with this class
        Object activeTasks = DownloadRegistry.activeTasks;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = getSharedPreferences("Consent", MODE_PRIVATE);
        boolean hasConsent = sharedPref.getBoolean("Consent",false);

        // Without consent no layout is set, so control must return before any findViewById below;
        // finish() keeps this activity off the back stack behind the disclaimer.
        if(hasConsent){
            setContentView(R.layout.activity_home);
        }else{
            Intent intent = new Intent(this,  DisclaimerActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Purchases.setDebugLogsEnabled( true);
        Purchases.configure(new PurchasesConfiguration.Builder(this, "REVENUECAT_API_KEY").build());


        List<String> skuList = new ArrayList<String>();
        skuList.add("com.scanbaby.pro12m_android");
        skuList.add("com.scanbaby.pro1m_android");
        skuList.add("com.scanbaby.pro1w_android");



        ((android.widget.Button) findViewById(R.id.restore)).setOnClickListener(this);

        ((android.widget.Button) findViewById(R.id.tac)).setOnClickListener(this);
        ((android.widget.Button) findViewById(R.id.pp)).setOnClickListener(this);


        // The three chips act as a single-choice group: onClick checks one and unchecks the other
        // two by hand.
        weeklyChip = (Chip)findViewById(R.id.weekly);
        monthlyChip = (Chip)findViewById(R.id.monthly);
        yearlyChip = (Chip)findViewById(R.id.yearly);

        weeklyChip.setOnClickListener(this);
        monthlyChip.setOnClickListener(this);
        yearlyChip.setOnClickListener(this);

        priceText = (AppCompatTextView)findViewById(R.id.price);

        // Register this activity for connectivity changes; the receiver is set up with the first listener
        if (ConnectivityMonitor.instance == null) {
            // Double-checked locking ensures only one monitor is created even if two callers race
            // here; the monitor receives this activity as the context it later registers its
            // receiver on.
            synchronized (ConnectivityMonitor.lock) {
                if (ConnectivityMonitor.instance == null) {
                    ConnectivityMonitor.instance = new ConnectivityMonitor(this);
                }
            }
        }
        if (ConnectivityMonitor.instance == null) {
            throw new IllegalStateException("call init(Context) in your application class before calling getInstance()");
        }
        ConnectivityMonitor monitor = ConnectivityMonitor.instance;
        ArrayList listeners = monitor.listeners;
        listeners.add(new WeakReference<>(this));
        // Listeners are held weakly so the activity can be collected without unregistering. The
        // first listener registers the receiver for CONNECTIVITY_CHANGE, while any later listener
        // is told the current state at once, since no new broadcast would arrive for it.
        if (listeners.size() == 1) {
            Context context = monitor.contextRef.get();
            // If the stored context is gone or a receiver is already registered, nothing is
            // registered, but the monitor is still marked as not idle.
            if (context != null && !monitor.receiverRegistered) {
                (monitor.receiver = new ConnectivityReceiver()).monitorRef = new WeakReference<>(monitor);
                context.registerReceiver(monitor.receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                monitor.receiverRegistered = true;
            }
            monitor.idle = false;
        } else {
            monitor.notifyListeners(monitor.connected);
        }

        purchaseView = findViewById(R.id.purchaseView);
        playerView = purchaseView.findViewById(R.id.purchasePlayerView);

        AppCompatButton purchaseClickView = purchaseView.findViewById(R.id.purchase);
        purchaseClickView.setOnClickListener(this);


        // the builder may only be used once
        ExoPlayer.Builder builder = new ExoPlayer.Builder(MainActivity.this);
        // A builder may build only once: checkState throws IllegalStateException if the flag is
        // already set, and setting it here blocks any later build from the same builder.
        Assertions.checkState(!builder.buildCalled);
        builder.buildCalled = true;
        player = new SimpleExoPlayer(builder);
        playerView.setPlayer(player);

        //hide exoplayer controls
        StyledPlayerControlView v = playerView.controller;
        // controller is null when the view has no controls, so it is checked before hiding.
        if (v != null) v.hide();

        Uri videoSource = Uri.parse("asset:///payview.mp4");
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
        mediaItemBuilder.uri = videoSource;
        MediaItem mediaItem = mediaItemBuilder.build();
        player.setMediaItem(mediaItem);
        player.setRepeatMode(ExoPlayer.REPEAT_MODE_ONE);
        player.prepare();
        player.play();

        ((android.widget.ImageButton) purchaseView.findViewById(R.id.close)).setOnClickListener(this);



        AssetManager am = getAssets();
        try {
            // If a listing throws, arrays assigned before it keep their new values and later ones
            // keep whatever they held before.
            String[] scans = am.list("scans");
            scanNames = scans;

            String[] chapter = am.list("chapter");

            Arrays.sort(chapter, new ChapterNameComparator());
            chapterNames = chapter;

            am.list("films");
        } catch (IOException e) {
            e.printStackTrace();
        }

        pager = findViewById(R.id.pager);
        bottomNav = findViewById(R.id.bottom_nav);

        // Set adapter
        pager.setAdapter(new ScanPagerAdapter(this));
        // Swiping is disabled, so pages change only through the bottom navigation or code.
        pager.setUserInputEnabled(false); // disable swipe
        pager.setOffscreenPageLimit(1);

        // Coming back from the object activity: open the learn tab
        int whichFragment = getIntent().getIntExtra("COMEFROM_OBJECT", 0);
        // setSelectedItemId runs before the selection listener is attached, so the pager is also
        // moved directly here.
        if(whichFragment == 1) {
            pager.setCurrentItem(1);
            bottomNav.setSelectedItemId(R.id.learn);
        }



        // Sync bottom nav with ViewPager
        bottomNav.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            // Returning true marks the tapped item as selected; unknown ids return false and leave
            // the selection unchanged.
            if (id == R.id.scan) {
                pager.setCurrentItem(0);
                return true;
            } else if (id == R.id.learn) {
                pager.setCurrentItem(1);
                return true;
            } else if (id == R.id.downloads) {
                pager.setCurrentItem(2);
                return true;
            }
            return false;
        });


        ContextWrapper cw = new ContextWrapper(this);
        // getDir returns a private directory under the app's data folder, creating it if it does
        // not exist.
        File filesDir = cw.getDir("Vols", Context.MODE_PRIVATE);
        File objectsDir = cw.getDir("Objects", Context.MODE_PRIVATE);
        File filmsDir = cw.getDir("Films", Context.MODE_PRIVATE);

        // Directory to check
        File dir = new File(objectsDir.getPath() + "/finalObjectsAndroid/");

        // listFiles returns null when the folder is missing, as before any objects were
        // downloaded, and hasObjects is then left unchanged.
        File[] files = dir.listFiles(); // Get all files in the directory


        if (files != null) {
            // Matching is recursive and case-insensitive, so a .GLB file in a nested subfolder
            // also counts.
            hasObjects = hasFileWithExtension(files, "glb");
        }

        filmFiles = filmsDir.listFiles();
        ArrayList<String> temporalFilmFiles = new ArrayList<>();

        // hasFilms is only ever set to true here, so within one process an earlier true persists
        // even if the films are later removed.
        if(hasFileWithExtension(filmFiles, "mp4")){
            hasFilms = true;
        }

        // .tmp names mark downloads that did not finish; paths from both the films and volumes
        // folders are gathered into one list and deleted below.
        for (File file : filmFiles) {
            // Collect unfinished downloads
            if (file.getName().endsWith(".tmp")) {
                temporalFilmFiles.add(file.getPath());
                Log.d("DOWNLAOS", file.getName());
            }
        }

        // list() gives bare names, so each is rejoined with filesDir to form a full path.
        String[] volumeNamesResult = filesDir.list();
        volumeNames = volumeNamesResult;
        Log.d("StorageSpace", Arrays.toString(volumeNamesResult));

        for (String filename : volumeNamesResult) {
            // Collect unfinished downloads
            if (filename.endsWith(".tmp")) {
                temporalFilmFiles.add(new File(filesDir, filename).getPath());
                Log.d("DOWNLAOS", filename);
            }
        }


        // Partial downloads left by an earlier session are removed at startup, each from its own
        // folder; delete() returns false rather than throwing when a file is already gone.
        if(temporalFilmFiles.size()>0){
            for (String filename : temporalFilmFiles) {
                File file = new File(filename);
                file.delete();

            }
        }


    }

    @Override
    public final void onPause() {
        super.onPause();
        // cancel all running downloads
        Future<?> future = null;
        DownloadTask task = null;
        // activeTasks maps a download id to a two-element array holding a Future at index 0 and
        // its DownloadTask at index 1; both are cancelled with interruption allowed.
        for (String id : DownloadRegistry.activeTasks.keySet()) {
            Object[] tasks = DownloadRegistry.activeTasks.get(id);
            if (tasks != null) {
                future = (Future<?>) tasks[0];
                task = (DownloadTask) tasks[1];
            }
            if (future != null) future.cancel(true);
            if (task != null) task.cancel(true);
        }
        // Clearing after the loop avoids modifying the map while iterating its key set; shutdown()
        // then stops the executor from accepting new tasks.
        DownloadRegistry.activeTasks.clear();
        if (DownloadRegistry.executor != null) DownloadRegistry.executor.shutdown();
    }



    /**
     * Walks the array depth-first and returns true on the first regular file whose lowercased name
     * ends with extension; a null array, as listFiles gives for a missing or unreadable folder,
     * counts as no match. Example: [a.txt, sub] with sub holding model.GLB returns true for "glb".
     */
    public static boolean hasFileWithExtension(File[] files, String extension) {
        if (files == null) {
            return false;
        }

        for (File file : files) {
            if (file.isFile()) {
                if (file.getName().toLowerCase().endsWith(extension)) {
                    return true; // Found a matching file
                }
            } else if (file.isDirectory()) {
                // If it's a directory, check its contents
                if (hasFileWithExtension(file.listFiles(), extension)) {
                    return true; // Found a matching file in a subdirectory
                }
            }
        }
        return false; // No matching file found
    }




    @Override
    public void onClick(View view) {
        // Every clickable view on this screen routes here, distinguished by id.
        if (view.getId() == R.id.close) {
            hidePurchasePanel();
        }else if(view.getId() == R.id.purchase){
            // Offerings arrive asynchronously at an OfferingsFetcher holding this activity.
            Purchases.getSharedInstance().getOfferings(new OfferingsFetcher(MainActivity.this));
        }else if(view.getId() == R.id.weekly || view.getId() == R.id.monthly || view.getId() == R.id.yearly){

            if(view.getId()  == R.id.weekly){
                weeklyChip.setChecked(true);
                monthlyChip.setChecked(false);
                yearlyChip.setChecked(false);
                String p = (String) prices.get("com.scanbaby.pro1w_android");
                // The chip is checked even when no price has been fetched yet; the price text is
                // then left as it was.
                if(p == null || p.length() == 0) return;
                priceText.setText(p);
            }else if(view.getId() == R.id.monthly){
                weeklyChip.setChecked(false);
                monthlyChip.setChecked(true);
                yearlyChip.setChecked(false);
                String p = (String) prices.get("com.scanbaby.pro1m_android");
                if(p == null || p.length() == 0) return;
                // Only the monthly price carries HTML, a red struck-through reference price, so
                // only it goes through Html.fromHtml.
                priceText.setText(Html.fromHtml(p, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_MODE_COMPACT));
            }else if(view.getId() == R.id.yearly){
                weeklyChip.setChecked(false);
                monthlyChip.setChecked(false);
                yearlyChip.setChecked(true);
                String p = (String) prices.get("com.scanbaby.pro12m_android");
                if(p == null || p.length() == 0) return;
                priceText.setText(p);
            }


        }else if(view.getId() == R.id.restore){
            Purchases.getSharedInstance().restorePurchases(new ReceiveCustomerInfoCallback() {
                @Override
                public void onReceived(@NonNull CustomerInfo customerInfo) {
                   // No active entitlement means nothing was restored, so the panel stays open.
                   if(customerInfo.getEntitlements().getActive().isEmpty()){
                       Toast.makeText(MainActivity.this, R.string.noPurchasesToRestore, Toast.LENGTH_LONG).show();
                       return;
                   }
                    Toast.makeText(MainActivity.this, R.string.restored, Toast.LENGTH_LONG).show();
                    // Once restored, the looping video is stopped and released before the panel
                    // slides away.
                    player.stop();
                    player.release();
                    hidePurchasePanel();
                }

                @Override
                public void onError(@NonNull PurchasesError purchasesError) {
                    // Network failures get their own message; every other error code shows the
                    // generic restore error.
                    boolean isNetworkError = purchasesError.getCode().equals(PurchasesErrorCode.NetworkError);
                    Toast.makeText(MainActivity.this, isNetworkError ? R.string.noInternet  : R.string.restoreError, Toast.LENGTH_LONG).show();
                }
            });
        }else if(view.getId() == R.id.pp){
            // pp and tac open their pages in an external app through ACTION_VIEW.
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse("https://www.vendor.example/index.php/impressum#qx-heading-13534"));
            startActivity(i);
        }else if(view.getId() == R.id.tac){
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse("https://www.vendor.example/index.php/impressum#qx-heading-1479"));
            startActivity(i);
        }
    }




    /**
     * Guards showPurchasePanel so repeated onResume calls do not restart the slide-in;
     * hidePurchasePanel clears it.
     */
    public Boolean panelVisible = false;

    public final void hidePurchasePanel(){
        // Slides the panel down by one and a half times its height while fading it, for example
        // 1200 px for an 800 px panel, without changing its visibility.
        purchaseView.animate().translationY(purchaseView.getHeight()*1.5f).alpha(0).setDuration(600);
        panelVisible = false;
    }

    public final void showPurchasePanel(){
        if(panelVisible)return;
        // setY first places the panel 1000 px beyond its height below its top, then animating
        // translationY to 0 returns it to its laid-out position.
        purchaseView.setY(purchaseView.getHeight()+1000);
        purchaseView.setVisibility(View.VISIBLE);
        purchaseView.animate().translationY(0).alpha(1f).setDuration(600);
        panelVisible = true;
    }




    @Override
    public final void onConnectivityChanged(boolean isConnected) {
        // Runs on every connectivity change; offerings are fetched only while connected, so prices
        // refresh on each reconnect.
        connected = isConnected;

        if(connected){
            Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
                @Override
                public void onReceived(@NonNull Offerings offerings) {
                    if (offerings.getCurrent() == null)
                        return;
                    List<Package> packages = offerings.getCurrent().getAvailablePackages();
                    // The currency used for formatting all prices comes from the first available
                    // package.
                    String currencyCode = offerings.getCurrent().getAvailablePackages().get(0).getProduct().getPriceCurrencyCode();
                    for (Package item : packages) {


                        // Micros divided by 365,000,000 gives a daily price rounded to cents:
                        // 36,500,000 micros gives 0.10. It is only logged.
                        float pricePerDay = Math.round((float) item.getProduct().getPriceAmountMicros() / 365000000 * 100.0) / 100f;


                        String price = "";
                        // The reference price is 1.4 times the store price, rounded to cents:
                        // 9,990,000 micros gives 13.986, shown as 13.99.
                        float strikedPrice = Math.round((float) ((float) item.getProduct().getPriceAmountMicros() * 1.4) / 1000000 * 100.0) / 100f;
                        // The monthly plan shows the reference price struck through in red before
                        // the store's formatted price; weekly and yearly show the store price
                        // alone, and any other SKU is stored as an empty string.
                        if(item.getProduct().getSku().equals("com.scanbaby.pro1m_android")){
                            NumberFormat nf = NumberFormat.getCurrencyInstance();
                            nf.setCurrency(Currency.getInstance(currencyCode));
                            price = "<font color='red'><strike>" + nf.format(strikedPrice) + "</strike></font>" + " " + item.getProduct().getPrice();
                        }else if(item.getProduct().getSku().equals("com.scanbaby.pro1w_android") || item.getProduct().getSku().equals("com.scanbaby.pro12m_android")){
                            price = item.getProduct().getPrice();
                        }


                        Log.d("REVENUUE_CURR","SKU: " + item.getProduct().getSku());

                        NumberFormat nff = NumberFormat.getCurrencyInstance();
                        nff.setCurrency(Currency.getInstance(currencyCode));
                        Log.d("REVENUUE_CURR","price per day " + nff.format(pricePerDay));
                        Log.d("REVENUUE_CURR","price: " + price);


                        prices.put(item.getProduct().getSku(), price );
                    }

                    // After each fetch the label is refreshed for whichever chip is checked; with
                    // none checked it is left alone.
                    if (weeklyChip.isChecked()) {

                        priceText.setText((String)prices.get("com.scanbaby.pro1w_android"));

                    }else if(monthlyChip.isChecked()) {
                        String p = (String) prices.get("com.scanbaby.pro1m_android");
                        priceText.setText(Html.fromHtml(p, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_MODE_COMPACT));

                    }else if(yearlyChip.isChecked()) {
                        priceText.setText((String)prices.get("com.scanbaby.pro12m_android"));

                    }


                }

                @Override
                public void onError(@NonNull PurchasesError purchasesError) {

                }
            });
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The video player holds its decoder until it is released; without consent none was made.
        if (player != null) player.release();
    }

    @Override
    public final void onResume(){
        super.onResume();

        // Entitlements are rechecked on every resume, so the panel reappears whenever the customer
        // has no active entitlement, such as after returning from the browser.
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                if(customerInfo.getEntitlements().getActive().isEmpty()){
                    showPurchasePanel();
                }
            }

            // A failed lookup leaves the panel as it is.
            @Override
            public void onError(@NonNull PurchasesError purchasesError) {

            }
        });
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }




}
