/*
 * Runs the scan render loop on its own thread. While running is set, each unfrozen frame copies
 * orientation into shared ScanSimulator state, derives crop margins, scan axes and row ranges, and
 * splits the rows among the simulator's tasks on its executor. Once a latch shows every task has
 * finished, it wraps the pixel and label buffers in bitmaps, builds label text and posts it
 * through the simulator's handler. Every pass, frozen or not, draws the latest bitmaps scaled to
 * the surface, then sleeps toward an 8 ms frame.
 */
package com.belsario.scanbaby.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import app.model.LoadingStyle;

import app.download.Quaternion;
import app.download.ScanSimulator;
import app.download.Vector3;

import app.simulator.SimulatorState;

public class ScanPanel extends SurfaceView implements Runnable {

    public Thread renderThread = null;
    public final SurfaceHolder holder = getHolder();
    /**
     * Volatile so that a false written from the UI thread stops the loop at its next check.
     */
    public volatile boolean running;
    public Canvas canvas;
    public ScanSimulator simulation;

    public ScanPanel(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public final void run() {
        long frames = 0;
        long totalTime = 0;
        double totalFps = 0.0;
        int fpsCount = 0;
        while(running) {
            long start = System.currentTimeMillis();
            if(!ScanSimulator.frozen&&(simulation.executor!=null)) {
                // Cleared so the label text built below lists only ids added during this frame.
                ScanSimulator.labelIds.clear();
                    final LoadingStyle style = ScanSimulator.style;
                    final float mix = ScanSimulator.mix;
                    final int distance = simulation.distance;
                    Quaternion rotation = SimulatorState.rotation;
                    float[] angles = SimulatorState.angles;
                    // The angles array is in z, x, y, w order: angles[0] goes to z, and angles[1]
                    // to angles[3] go to x, y and w.
                    rotation.x = angles[1];
                    rotation.y = angles[2];
                    rotation.z = angles[0];
                    rotation.w = angles[3];
                    final int width = simulation.width;
                    final int height = simulation.height;
                    final float translateZ = 0.05f * height * -0.0f;
                    if (((style == LoadingStyle.CURVED)))
                        ScanSimulator.scale = 1.0f;
                    final float f1 =(1-mix);
                    int delta = height - ScanSimulator.visibleHeight;
                    delta=delta<=0?0:delta;
                    final float deltaF = delta / (((float) height / 10));
                    // Crops grow as mix drops and as the panel is taller than the visible height.
                    // With width 1000, height 800, mix 0.5 and visibleHeight 800, delta is 0, so
                    // cropLeft = cropRight = 50, cropTop = 0 and cropBottom = 80, giving a 900 by
                    // 720 bitmap. With visibleHeight 600, delta is 200 and deltaF is 2.5; each
                    // side crop grows by 250 to 300, and cropBottom becomes 280.
                    ScanSimulator.cropRight = ScanSimulator.cropLeft = (int) (width * 0.0f / 10)
                            + (int) (width * f1 / 10)
                            + (int) (deltaF * width / 10);
                    ScanSimulator.cropBottom = (ScanSimulator.cropTop = (int) (height * 0.0f / 10))
                            + (int) (f1 * height / 5)
                            + delta - (int) translateZ;
                    final Vector3 UX = ScanSimulator.unitX, UY = ScanSimulator.unitY;
                    UX.set(1, 0, 0);
                    UY.set(0, 1, 0);
                    ScanSimulator.rotatedX = rotation.rotate(UX);
                    ScanSimulator.rotatedY = rotation.rotate(UY);
                    // The rotated axes keep their x and y but have z halved, with the sign of z
                    // flipped for every style except TRANSVAGINAL.
                    if (style == LoadingStyle.TRANSVAGINAL) {
                        ScanSimulator.axisX.set(ScanSimulator.rotatedX.x, ScanSimulator.rotatedX.y, (ScanSimulator.rotatedX.z/2));
                        ScanSimulator.axisY.set(ScanSimulator.rotatedY.x, ScanSimulator.rotatedY.y, (ScanSimulator.rotatedY.z/2));
                    } else {
                        ScanSimulator.axisX.set(ScanSimulator.rotatedX.x, ScanSimulator.rotatedX.y, (ScanSimulator.rotatedX.z/(-2)));
                        ScanSimulator.axisY.set(ScanSimulator.rotatedY.x, ScanSimulator.rotatedY.y, (ScanSimulator.rotatedY.z/(-2)));
                    }
                    ScanSimulator.probeCenter.set((ScanSimulator.visibleWidth / 2 - 0.0f), 0, distance);
                    // The scan origin is the probe centre moved back half the full width along
                    // axisX, for example 500 units for width 1000.
                    ScanSimulator.scanOrigin = ScanSimulator.axisX.scale(-(((float) width / 2))).add(ScanSimulator.probeCenter);
                    ScanSimulator.bitmapHeight = height - ScanSimulator.cropBottom - ScanSimulator.cropTop;
                    ScanSimulator.bitmapWidth = width - ScanSimulator.cropLeft - ScanSimulator.cropRight;

                    switch (style) {
                        case TRANSVAGINAL:
                            // TRANSVAGINAL takes its arc width and ratio from fixed fractions of
                            // the cropped bitmap size. Like SAGITTAL, it spans every column
                            // between the side crops.
                            ScanSimulator.arcWidth = (int) ((0.33260632F * ScanSimulator.bitmapWidth));
                            ScanSimulator.arcRatio = (float) ScanSimulator.arcWidth / (0.6510417F * ScanSimulator.bitmapHeight);
                            ScanSimulator.columnStart = ScanSimulator.cropLeft;
                            ScanSimulator.columnEnd = width - ScanSimulator.cropRight;
                            break;
                        case SAGITTAL:
                            ScanSimulator.columnStart = ScanSimulator.cropLeft;
                            ScanSimulator.columnEnd = width - ScanSimulator.cropRight;
                            break;
                        case CURVED:
                            // CURVED keeps the narrower of the middle 40% and the span inside the
                            // side crops. Width 1000 with side crops of 50 gives edge 300 and
                            // columns 300 to 700; side crops of 350 give 350 to 650.
                            int edge = (int) (width * 0.3);
                            ScanSimulator.columnStart = edge > ScanSimulator.cropLeft ? edge : ScanSimulator.cropLeft;
                            ScanSimulator.columnEnd = (width - edge) >= (width - ScanSimulator.cropRight) ? (width - ScanSimulator.cropRight) : (width - edge);
                    }

                    ScanSimulator.visibleArea = ScanSimulator.visibleWidth * ScanSimulator.visibleHeight;
                    ScanSimulator.rowStart = ScanSimulator.cropTop;
                    // Rows run from cropTop to the smaller of cropTop plus the bitmap height and
                    // the visible height.
                    ScanSimulator.rowEnd = (ScanSimulator.bitmapHeight + ScanSimulator.rowStart) < (ScanSimulator.visibleHeight) ? (ScanSimulator.bitmapHeight + ScanSimulator.rowStart) : (ScanSimulator.visibleHeight);
                    ScanSimulator.rowsPerTask = (ScanSimulator.rowEnd - ScanSimulator.rowStart) / ScanSimulator.threadCount;

                    // The latch starts at threadCount, so await below returns only after that many
                    // countdowns.
                    CountDownLatch latch = new CountDownLatch(ScanSimulator.threadCount);
                    // The pixel buffer is reused across frames and replaced only when the cropped
                    // size changes.
                    if((ScanSimulator.pixels==null)||ScanSimulator.pixels.length!=(ScanSimulator.bitmapHeight*ScanSimulator.bitmapWidth))
                    ScanSimulator.pixels= new int[ScanSimulator.bitmapHeight * ScanSimulator.bitmapWidth];
                    // Label pixels are cleared every frame while labelling is on (and reallocated
                    // like the pixels when the size changes), and dropped when it is off.
                    if(ScanSimulator.labelling) if((ScanSimulator.labelPixels==null)||ScanSimulator.labelPixels.length!=ScanSimulator.pixels.length) ScanSimulator.labelPixels = new int[ScanSimulator.bitmapHeight * ScanSimulator.bitmapWidth];
                       else  Arrays.fill(ScanSimulator.labelPixels, 0);
                    else ScanSimulator.labelPixels=null;
                    for (int i = 0; i < simulation.tasks.length; i++) {
                        simulation.tasks[i].startY = ScanSimulator.rowStart + (i * ScanSimulator.rowsPerTask);
                        // Rows are split by integer division, and the last task also takes the
                        // remainder. For 722 rows and 4 threads, the first three get 180 each and
                        // the last gets rows 540 to 722.
                        simulation.tasks[i].endY = (i == ScanSimulator.threadCount - 1) ? ScanSimulator.rowEnd : simulation.tasks[i].startY + ScanSimulator.rowsPerTask;
                        simulation.tasks[i].latch = latch;
                        // Each task receives its row range and the shared latch before it is
                        // submitted, since it may start at once.
                        simulation.executor.submit(simulation.tasks[i]);
                    }
                    try {
                        // This thread blocks until the latch reaches zero, then wraps the finished
                        // buffers in new bitmaps. The overlay is rebuilt only while labelling is
                        // on.
                        latch.await();
                        if(ScanSimulator.labelling) if (ScanSimulator.labelPixels !=null) {
                            simulation.overlayBitmap= Bitmap.createBitmap(ScanSimulator.labelPixels,ScanSimulator.bitmapWidth, ScanSimulator.bitmapHeight,Bitmap.Config.ARGB_8888);
                        }
                        simulation.baseBitmap= Bitmap.createBitmap(ScanSimulator.pixels,ScanSimulator.bitmapWidth, ScanSimulator.bitmapHeight,Bitmap.Config.ARGB_8888);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                simulation.labelText = "";
                ArrayList<Integer> l= ScanSimulator.labelIds;
                synchronized (l) {
                    // The list is locked while it is sorted and read, and sorting orders the label
                    // lines by id. Each definition's text is followed by a <br> for HTML display.
                    java.util.Collections.sort(l);
                    for (Integer i:l) {
                        simulation.labelText += ScanSimulator.labelDefinitions.get(i).text;
                        simulation.labelText += "<br>";
                    }
                }
                // The text travels as the message object, so the view update runs on the handler's
                // thread, not on this one.
                Message msg = simulation.handler.obtainMessage();

                msg.obj = simulation.labelText;
                simulation.handler.sendMessage(msg);

            }

            // Drawing happens on every pass, frozen or not. The surface's clip bounds are written
            // into the reused clipRect, and the bitmaps are stretched to fill it, with the overlay
            // on top.
            canvas= holder.lockCanvas();
            ScanSimulator s=simulation;
            Rect clipRect = s.clipRect;
            canvas.getClipBounds(clipRect);
            canvas.drawBitmap(s.baseBitmap,null,clipRect,null);
            if(ScanSimulator.labelling) if (s.overlayBitmap !=null) {
            canvas.drawBitmap(s.overlayBitmap,null,clipRect,null);
            }
            holder.unlockCanvasAndPost(canvas);
            long end = System.currentTimeMillis();
            // Frames target 8 ms: a frame that took 3 ms sleeps 5 ms, and one that took over 8 ms
            // does not sleep.
            int sleepTime = (int) (8 - (end - start));
            if (sleepTime>0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            int k=0;
                while (sleepTime < 0 && k < 5) {
                    sleepTime += 8;
                    k += 1;
                }
            frames++;
            totalTime += (System.currentTimeMillis() - start);
            // Calculate FPS every second
            if (totalTime >= 1000) {
                // FPS is reported once at least a second has added up; 120 frames in 1004 ms gives
                // 119.52. The average is taken over these reports, not over frames.
                double fps = (double) frames / totalTime * 1000;
                String cFPS = String.format("FPS: %.2f", fps);
                Log.d("FPS:Curr", cFPS);
                totalFps += fps;
                fpsCount++;
                String avgFPS = String.format("Average FPS: %.2f", totalFps / fpsCount);
                Log.d("FPS:Avg", avgFPS);
                // Reset counters
                frames = 0;
                totalTime = 0;
            }


        }

    }

    /**
     * Must be called before the thread starts, because run dereferences simulation on every pass.
     */
    public void setSimulation(ScanSimulator simulation) {
        this.simulation = simulation;
    }
}
