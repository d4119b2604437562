/** Stand-in for Filament's gltfio FilamentAsset: the entities, names and bounding box AssetLoader read. */
package com.google.android.filament.gltfio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilamentAsset {
    private final int root;
    final int[] entities;
    final Map<Integer, String> names = new HashMap<>();
    final Box box = new Box();
    /** Entities with a mesh; they become ready when the ResourceLoader's update runs. */
    final List<Integer> renderables = new ArrayList<>();
    private final List<Integer> ready = new ArrayList<>();
    private final Instance instance = new Instance();

    FilamentAsset(int root, int nodeCount) {
        this.root = root;
        this.entities = new int[nodeCount];
    }

    /** The bounding box. */
    public Box getBoundingBox() {
        return box;
    }

    /** The node entities. */
    public int[] getEntities() {
        return entities;
    }

    /** The asset's instance. */
    public Instance getInstance() {
        return instance;
    }

    /** The light entities; the stand-in makes no lights. */
    public int[] getLightEntities() {
        return new int[0];
    }

    /** The name of an entity. */
    public String getName(int entity) {
        return names.get(entity);
    }

    /** The root entity. */
    public int getRoot() {
        return root;
    }

    /** Moves up to out.length ready renderables into out, each once; returns how many. */
    public int popRenderables(int[] out) {
        int count = Math.min(out.length, ready.size());
        for (int i = 0; i < count; i++) {
            out[i] = ready.remove(0);
        }
        return count;
    }

    /** Releases the source data; none is kept here. */
    public void releaseSourceData() {
    }

    void makeReady() {
        ready.addAll(renderables);
        renderables.clear();
    }

    /** Centre and half extent. */
    public static class Box {
        final float[] center = new float[3];
        final float[] halfExtent = new float[3];

        public float[] getCenter() {
            return center;
        }

        public float[] getHalfExtent() {
            return halfExtent;
        }
    }

    /** An instance of the asset. */
    public static class Instance {
        private final Animator animator = new Animator();

        public Animator getAnimator() {
            return animator;
        }
    }

    /** The asset's animations; nothing is animated here. */
    public static class Animator {
    }
}
