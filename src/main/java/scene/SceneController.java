/*
 * Holds the 3D viewer's rendering objects, all created from the given engine in the constructor,
 * plus the loaded asset and the swap chain. It registers itself as the surface helper's listener,
 * so a swap chain exists only between the surface becoming ready and going away; a null swapChain
 * means there is nothing to draw into. Touch presses and moves feed the camera manipulator, which
 * turns the camera around the model. destroyAsset frees the asset through the same loader and
 * clears the field, so a second call does nothing.
 */
package scene;

import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.filament.Engine;
import com.google.android.filament.gltfio.AssetLoader;
import com.google.android.filament.gltfio.FilamentAsset;
import com.google.android.filament.gltfio.ResourceLoader;
import com.google.android.filament.utils.Manipulator;

import enums.EnumOrdinals;
import surface.SurfaceHelper;

/**
 * The 3D viewer's scene: the Filament objects, the loaded asset, the orbit camera manipulator
 * driven by touches, and the swap chain made once the surface is ready.
 */
public class SceneController implements SurfaceHelper.Listener {
    public final Engine engine;
    public final SurfaceHelper uiHelper;
    public final AssetLoader assetLoader;
    public final ResourceLoader resourceLoader = new ResourceLoader();
    public final Engine.Renderer renderer;
    public final Engine.Scene scene;
    public final Engine.View view;
    public final Engine.Camera camera;
    public final Manipulator cameraManipulator;
    public FilamentAsset asset;
    /**
     * Null until onSurfaceReady runs and null again after onSurfaceGone.
     */
    public Engine.SwapChain swapChain;
    /** Filled by RenderablePopper; only its leading entries are valid. */
    public final int[] readyRenderables = new int[128];
    public final double[] eyePosition = new double[3];
    public final double[] target = new double[3];
    public final double[] upward = new double[3];

    public SceneController(SurfaceView surfaceView, Engine engine, SurfaceHelper uiHelper) {
        this.engine = engine;
        this.uiHelper = uiHelper;
        assetLoader = new AssetLoader(engine);
        renderer = engine.createRenderer();
        scene = engine.createScene();
        view = engine.createView();
        camera = engine.createCamera();
        // EnumOrdinals.ordinal(1) yields 0 here.
        cameraManipulator = new Manipulator(Manipulator.c(Manipulator.a(), EnumOrdinals.ordinal(1)));
        // The helper calls its listener with no null check, so it must be attached to a view only
        // after this assignment.
        uiHelper.listener = this;
    }

    /** Destroys the loaded asset, if any. */
    public void destroyAsset() {
        if (asset != null) {
            assetLoader.destroyAsset(asset);
            asset = null;
        }
    }

    /** Drags turn the camera around the model. */
    public boolean onTouch(View view, MotionEvent event) {
        // Touch coordinates are truncated to whole pixels before they reach the manipulator.
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A press starts a grab and a move updates it; other actions, such as lifting the finger,
        // are ignored, yet every event is consumed by returning true.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            cameraManipulator.grabBegin(x, y);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            cameraManipulator.grabUpdate(x, y);
        }
        return true;
    }

    @Override
    public void onSurfaceReady(Surface surface) {
        swapChain = engine.createSwapChain(surface);
    }

    @Override
    public void onSurfaceGone() {
        // Clearing the field marks that there is no surface to draw into until the next
        // onSurfaceReady.
        swapChain = null;
    }
}
