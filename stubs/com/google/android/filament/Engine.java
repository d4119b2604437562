/**
 * Stand-in for Filament's Engine and the managers and objects it makes (entities, transforms,
 * renderables, scene, view, camera, renderer, swap chain). It draws nothing; it keeps the living
 * entities, the transforms, the scene's entities and the count of rendered frames.
 */
package com.google.android.filament;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Engine {
    public final long nativeObject = 1;
    public final EntityManager d_3 = new EntityManager();
    public final TransformManager b = new TransformManager();
    public final RenderableManager c = new RenderableManager();

    /** Creates an engine. */
    public static Engine a() {
        return new Engine();
    }

    public Renderer createRenderer() {
        return new Renderer();
    }

    public Scene createScene() {
        return new Scene();
    }

    public View createView() {
        return new View();
    }

    public Camera createCamera() {
        return new Camera();
    }

    public SwapChain createSwapChain(Object surface) {
        return new SwapChain();
    }

    private boolean valid = true;

    /** Destroys the engine with what it still holds. */
    public void destroy() {
        valid = false;
    }

    public boolean isValid() {
        return valid;
    }

    /** Hands out entities and knows which are alive. */
    public static class EntityManager {
        private int last;
        private final Set<Integer> alive = new HashSet<>();

        /** Creates an entity. */
        public int a() {
            alive.add(++last);
            return last;
        }

        /** Destroys an entity. */
        public void b(int entity) {
            alive.remove(entity);
        }

        public boolean isAlive(int entity) {
            return alive.contains(entity);
        }
    }

    /** Keeps each instance's local transform (column-major 4x4); an entity is its own instance. */
    public static class TransformManager {
        private final Map<Integer, float[]> transforms = new HashMap<>();

        /** The instance of an entity. */
        public int a(int entity) {
            return entity;
        }

        /** Sets an instance's transform. */
        public void b(int instance, float[] matrix) {
            transforms.put(instance, matrix.clone());
        }

        public float[] getTransform(int instance) {
            return transforms.get(instance);
        }
    }

    /** Renderable components; an entity is its own instance. */
    public static class RenderableManager {
        /** The instance of an entity. */
        public int a(int entity) {
            return entity;
        }

        /** Sets a drawing option of the instance; nothing is drawn here. */
        public void b(int instance) {
        }
    }

    /** The entities to draw and the skybox. */
    public static class Scene {
        public final Set<Integer> entities = new HashSet<>();

        /** Adds entities. */
        public void a(int[] added) {
            for (int entity : added) {
                entities.add(entity);
            }
        }

        /** Sets the skybox. */
        public void e(Skybox skybox) {
        }
    }

    /** What a frame shows; its options have no effect here. */
    public static class View {
        /** Sets a rendering option. */
        public void b() {
        }
    }

    /** Where the scene is seen from. */
    public static class Camera {
        /** Sets the exposure; nothing is lit here. */
        public void e() {
        }

        /** Looks from the eye at the target with the given up vector. */
        public void b(double eyeX, double eyeY, double eyeZ, double targetX, double targetY,
                double targetZ, double upX, double upY, double upZ) {
        }
    }

    /** Counts the frames it is asked to render. */
    public static class Renderer {
        public int frames;

        /** Begins a frame. */
        public boolean a(SwapChain swapChain, long frameTimeNanos) {
            return true;
        }

        /** Renders the view. */
        public void d(View view) {
            frames++;
        }

        /** Ends the frame. */
        public void b() {
        }
    }

    /** The surface frames go to. */
    public static class SwapChain {
    }
}
