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
    public Box a() {
        return box;
    }

    /** The node entities. */
    public int[] b() {
        return entities;
    }

    /** The asset's instance. */
    public Instance c() {
        return instance;
    }

    /** The light entities; the stand-in makes no lights. */
    public int[] d() {
        return new int[0];
    }

    /** The name of an entity. */
    public String e(int entity) {
        return names.get(entity);
    }

    /** The root entity. */
    public int f() {
        return root;
    }

    /** Moves up to out.length ready renderables into out, each once; returns how many. */
    public int g(int[] out) {
        int count = Math.min(out.length, ready.size());
        for (int i = 0; i < count; i++) {
            out[i] = ready.remove(0);
        }
        return count;
    }

    /** Releases the source data; none is kept here. */
    public void h() {
    }

    void makeReady() {
        ready.addAll(renderables);
        renderables.clear();
    }

    /** Centre (e) and half extent (f). */
    public static class Box {
        public final float[] e = new float[3];
        public final float[] f = new float[3];
    }

    /** An instance of the asset. */
    public static class Instance {
        /** Prepares the animator; nothing is animated here. */
        public void a() {
        }
    }
}
