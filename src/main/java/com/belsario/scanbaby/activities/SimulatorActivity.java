/*
 * Hosts the scan simulator screen. Once the panel is laid out, it builds a ScanSimulator sized to
 * the panel's aspect ratio and starts the panel's render thread; onPause and onResume stop and
 * restart that thread. The render side reports label text through the handler, which writes it
 * into the labels view on the thread that created the activity. The buttons toggle static flags on
 * ScanSimulator and SimulatorState that the render loop reads, return to the main screen, or share
 * a JPEG screenshot of the current scan through a chooser.
 */
package com.belsario.scanbaby.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.belsario.scanbaby.R;
import com.belsario.scanbaby.rendering.ScanPanel;

import java.io.ByteArrayOutputStream;

import app.download.ScanSimulator;
import app.simulator.SimulatorState;

public class SimulatorActivity extends AppCompatActivity implements View.OnClickListener{

    public ScanPanel scanPanel;
    public ScanSimulator simulator=null;

    public TextView labels;
    /**
     * Filled in onCreate and read by the share branch of onClick, which sizes the offscreen
     * screenshot layout to the full display.
     */
    public static DisplayMetrics displayMetrics;

    @Override
    public final void onPause() {
        super.onPause();
        // Clearing the flag ends the render loop after its current pass. Joining makes onPause
        // wait until that pass has finished, so the thread is gone before the activity counts as
        // paused.
        scanPanel.running = false;
        try {
            scanPanel.renderThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Coming back after onPause: the render loop starts again. Before the first layout there
        // is no simulator yet, and onGlobalLayout starts it.
        if (simulator != null) {
            scanPanel.running = true;
            scanPanel.renderThread = new Thread(scanPanel);
            scanPanel.renderThread.start();
        }
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built when the activity object is created, before onCreate has looked up labels, so the null
     * check keeps an early message from failing.
     */
    public final Handler handler = new Handler( new Handler.Callback() {
        @Override
        public final boolean handleMessage( Message msg ) {
            if(labels!=null) labels.setText(Html.fromHtml( (String) msg.obj ));
            return true;
        }
    } );


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulator);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        findViewById(R.id.rootView).setDrawingCacheEnabled(true);
        scanPanel = findViewById(R.id.sV);
        labels = findViewById(R.id.labels);

        Button exit = findViewById(R.id.exit);
        Button freeze = findViewById(R.id.freeze);
        Button reset = findViewById(R.id.reset);
        Button share = findViewById(R.id.share);

        SwitchCompat labelling = findViewById(R.id.labelling);
        labelling.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged( CompoundButton view, boolean isChecked) {
            // Labelling is a static flag, so the render loop picks up the change on its next
            // frame. GONE also frees the space the labels took.
            ScanSimulator.labelling = isChecked;
            labels.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        } );

        ViewTreeObserver viewTreeObserver = scanPanel.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    // The listener removes itself on its first call, so the simulator and render
                    // thread are created only once, after the panel has a real size.
                    scanPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    float  k = (float) scanPanel.getHeight();
                    // Aspect ratio is width over height; for example, a 1080x1920 panel gives
                    // 0.5625.
                    float aspectRatio = (float) scanPanel.getWidth()/k;
                    simulator = new ScanSimulator(SimulatorActivity.this,aspectRatio,handler);
                    // The simulator is set on the panel before running is raised and the thread
                    // started, because run reads it on every pass.
                    scanPanel.setSimulation(simulator);
                    scanPanel.running = true;
                    scanPanel.renderThread = new Thread(scanPanel);
                    scanPanel.renderThread.start();
                }
            });

        exit.setOnClickListener(this);
        freeze.setOnClickListener(this);
        reset.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int viewId = v.getId();
        // Only the exit and share branches reach startActivity; every other button returns early,
        // so intent is assigned whenever it is used.
        if(viewId==R.id.exit) {
            intent=new Intent(this, MainActivity.class);
        } else if (viewId==R.id.freeze) {
            // While frozen, the render loop stops computing new frames but keeps redrawing the
            // last bitmaps.
            ScanSimulator.frozen=!ScanSimulator.frozen;
            return;
        } else if (viewId==R.id.reset) {
            // Only raises the request flag; nothing in this class performs the reset.
            SimulatorState.resetRequested = true;
            return;
        } else if (viewId != R.id.share) {
            return;
        } else {
            Bitmap bitmap;
            // With labels on, the base image and its label overlay are merged onto a new bitmap of
            // the base's size and config, then passed through ScanSimulator.transform with
            // filtering. Otherwise the raw pixel buffer becomes the bitmap at its cropped size,
            // without that transform.
            if (ScanSimulator.labelling &&(ScanSimulator.labelPixels !=null)) {
                Bitmap dstBitmap = simulator.baseBitmap;
                Bitmap dstBitmap1 = simulator.overlayBitmap;
                Bitmap tempBitmap = Bitmap.createBitmap(dstBitmap.getWidth(), dstBitmap.getHeight(), dstBitmap.getConfig());
                Canvas canvas = new Canvas(tempBitmap);
                canvas.drawBitmap(dstBitmap, new Matrix(), null);
                canvas.drawBitmap(dstBitmap1, 0, 0, null);
                bitmap = Bitmap.createBitmap(tempBitmap, 0, 0, simulator.baseBitmap.getWidth(), simulator.baseBitmap.getHeight(), ScanSimulator.transform, true);
            } else {
                bitmap = Bitmap.createBitmap(ScanSimulator.pixels, ScanSimulator.bitmapWidth, ScanSimulator.bitmapHeight, Bitmap.Config.ARGB_8888);
            }
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The screenshot layout is never attached to a window. It must be measured exactly to
            // the display size and laid out by hand before its drawing cache holds anything to
            // capture.
            View view = inflater.inflate(R.layout.activity_screenshot, null);
            ((ImageView)view.findViewById(R.id.screenshot)).setImageBitmap(bitmap);
            view.setDrawingCacheEnabled(true);
            view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap b = view.getDrawingCache(true);
            Intent iShare = new Intent();
            iShare.setAction(Intent.ACTION_SEND);
            iShare.setType("image/jpeg");
            iShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareString));
            // Lets the app that receives the share read the content URI added as the stream.
            iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
            // insertImage stores the bitmap in the media store and returns its content URI as a
            // string, which becomes the shared stream. It returns null when the store refuses the
            // image; there is then nothing to share.
            String stored = MediaStore.Images.Media.insertImage(v.getContext().getContentResolver(), b, "Title", null);
            if (stored == null) return;
            iShare.putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
            // The chooser lets the user pick the receiving app, with this title shown in the
            // dialog.
            intent=Intent.createChooser(iShare, "Share Screenshot");
        }
        this.startActivity(intent);
    }
}
