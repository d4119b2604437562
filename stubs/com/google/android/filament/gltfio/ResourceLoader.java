/** Stand-in for Filament's gltfio ResourceLoader: its update makes the loaded assets' renderables ready. */
package com.google.android.filament.gltfio;

import java.util.ArrayList;
import java.util.List;

public class ResourceLoader {
    private final List<FilamentAsset> loading = new ArrayList<>();

    /** Starts loading the asset's resources. */
    public void asyncBeginLoad(FilamentAsset asset) {
        loading.add(asset);
    }

    /** Advances the loading: every asset started so far is done. */
    public void asyncUpdateLoad() {
        for (FilamentAsset asset : loading) {
            asset.makeReady();
        }
        loading.clear();
    }

    /** Frees the loader. */
    public void destroy() {
        loading.clear();
    }
}
