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
    private final EntityManager entityManager = new EntityManager();
    private final TransformManager transformManager = new TransformManager();
    private final RenderableManager renderableManager = new RenderableManager();

    /** Creates an engine. */
    public static Engine create() {
        return new Engine();
    }

    public EntityManager getEntityManager() {
        return entityManager;
    }

    public TransformManager getTransformManager() {
        return transformManager;
    }

    public RenderableManager getRenderableManager() {
        return renderableManager;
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
        public int create() {
            alive.add(++last);
            return last;
        }

        /** Destroys an entity. */
        public void destroy(int entity) {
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
        public int getInstance(int entity) {
            return entity;
        }

        /** Sets an instance's transform. */
        public void setTransform(int instance, float[] matrix) {
            transforms.put(instance, matrix.clone());
        }

        public float[] getTransform(int instance) {
            return transforms.get(instance);
        }
    }

    /** Renderable components; an entity is its own instance. */
    public static class RenderableManager {
        /** The instance of an entity. */
        public int getInstance(int entity) {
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
        public void addEntities(int[] added) {
            for (int entity : added) {
                entities.add(entity);
            }
        }

        /** Sets the skybox. */
        public void setSkybox(Skybox skybox) {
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
        public void lookAt(double eyeX, double eyeY, double eyeZ, double targetX, double targetY,
                double targetZ, double upX, double upY, double upZ) {
        }
    }

    /** Counts the frames it is asked to render. */
    public static class Renderer {
        public int frames;

        /** Begins a frame. */
        public boolean beginFrame(SwapChain swapChain, long frameTimeNanos) {
            return true;
        }

        /** Renders the view. */
        public void render(View view) {
            frames++;
        }

        /** Ends the frame. */
        public void endFrame() {
        }
    }

    /** The surface frames go to. */
    public static class SwapChain {
    }
}
