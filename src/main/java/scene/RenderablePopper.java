package scene;

import com.google.android.filament.gltfio.FilamentAsset;

import kotlin.jvm.internal.Ref;

/** Pops the asset's renderables that finished loading into the controller's readyRenderables. */
public class RenderablePopper {
    private final Ref.IntRef count;
    private final FilamentAsset asset;
    private final SceneController controller;

    public RenderablePopper(Ref.IntRef count, FilamentAsset asset, SceneController controller) {
        this.count = count;
        this.asset = asset;
        this.controller = controller;
    }

    /** Sets count to the number popped; true when there were any. */
    public boolean invoke() {
        count.element = asset.popRenderables(controller.readyRenderables);
        return count.element != 0;
    }
}
