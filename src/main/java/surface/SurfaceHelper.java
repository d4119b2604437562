package surface;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Follows a SurfaceView's surface: {@link #isReadyToRender} is true while it can be drawn into. */
public class SurfaceHelper implements SurfaceHolder.Callback {

    /** Told when the surface comes and goes. */
    public interface Listener {
        void onSurfaceReady(Surface surface);

        void onSurfaceGone();
    }

    /** The surface is ready. */
    public boolean isReadyToRender;
    public Listener listener;

    public void attachTo(SurfaceView view) {
        view.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isReadyToRender = true;
        listener.onSurfaceReady(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isReadyToRender = false;
        listener.onSurfaceGone();
    }
}
