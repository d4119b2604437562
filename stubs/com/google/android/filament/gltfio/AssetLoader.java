/**
 * Stand-in for Filament's gltfio AssetLoader: reads a binary glTF 2.0 (.glb) the way the viewer
 * needs it: one entity per node with the node's name, a root entity, the entities of the nodes
 * with a mesh as renderables, and the bounding box from the min/max of the POSITION accessors.
 * Nothing is drawn.
 */
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetLoader {
    private static final int MAGIC = 0x46546C67;
    private static final int JSON_CHUNK = 0x4E4F534A;

    private final Engine engine;

    public AssetLoader(Engine engine) {
        this.engine = engine;
    }

    /** Creates the asset from .glb bytes; null when they are not a binary glTF. */
    public FilamentAsset createAsset(ByteBuffer buffer) {
        ByteBuffer glb = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        if (glb.limit() < 20 || glb.getInt(0) != MAGIC || glb.getInt(16) != JSON_CHUNK) {
            return null;
        }
        byte[] chunk = new byte[glb.getInt(12)];
        glb.position(20);
        glb.get(chunk);
        try {
            return read(new JSONObject(new String(chunk, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            return null;
        }
    }

    private FilamentAsset read(JSONObject gltf) throws JSONException {
        JSONArray nodes = gltf.optJSONArray("nodes");
        int count = nodes == null ? 0 : nodes.length();
        FilamentAsset asset = new FilamentAsset(engine.getEntityManager().create(), count);
        for (int i = 0; i < count; i++) {
            JSONObject node = nodes.getJSONObject(i);
            asset.entities[i] = engine.getEntityManager().create();
            asset.names.put(asset.entities[i], node.optString("name"));
            if (node.has("mesh")) {
                asset.renderables.add(asset.entities[i]);
            }
        }
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        JSONArray meshes = gltf.optJSONArray("meshes");
        for (int m = 0; meshes != null && m < meshes.length(); m++) {
            JSONArray primitives = meshes.getJSONObject(m).getJSONArray("primitives");
            for (int p = 0; p < primitives.length(); p++) {
                JSONObject attributes = primitives.getJSONObject(p).getJSONObject("attributes");
                if (!attributes.has("POSITION")) {
                    continue;
                }
                JSONObject accessor = gltf.getJSONArray("accessors").getJSONObject(attributes.getInt("POSITION"));
                for (int k = 0; k < 3; k++) {
                    min[k] = Math.min(min[k], (float) accessor.getJSONArray("min").getDouble(k));
                    max[k] = Math.max(max[k], (float) accessor.getJSONArray("max").getDouble(k));
                }
            }
        }
        for (int k = 0; k < 3; k++) {
            asset.box.center[k] = (min[k] + max[k]) / 2;
            asset.box.halfExtent[k] = (max[k] - min[k]) / 2;
        }
        return asset;
    }

    /** Destroys the asset's entities. */
    public void destroyAsset(FilamentAsset asset) {
        engine.getEntityManager().destroy(asset.getRoot());
        for (int entity : asset.getEntities()) {
            engine.getEntityManager().destroy(entity);
        }
    }

    /** Frees the loader; nothing is held here. */
    public void destroy() {
    }
}
