/*
 * Shows one stored glTF binary model in a full-screen Filament view. onCreate builds the engine
 * and a SceneController around the SurfaceView, loads the file named by the OBJECT_ID extra from
 * private storage, scales and centers it, sets a skybox and touch forwarding, and removes the
 * entities meant for the other language. The Choreographer drives rendering: onResume posts
 * doFrame, which reposts itself each frame, moves finished renderables into the scene, aims the
 * camera from the manipulator and draws; onPause stops that loop. onDestroy frees the native
 * asset, the loaders and then the engine.
 */
package com.belsario.scanbaby.activities

import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Choreographer
import android.view.SurfaceView
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.google.android.filament.Engine
import com.google.android.filament.Skybox
import com.google.android.filament.b_2
import com.google.android.filament.e_2
import com.google.android.filament.utils.Manipulator
import com.belsario.scanbaby.R
import enums.EnumOrdinals
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Locale
import kotlin.jvm.internal.Ref
import scene.ManipulatorBuilderFinalizer
import scene.RenderablePopper
import scene.SceneController
import surface.SurfaceHelper

/**
 * As the frame callback, doFrame is the render loop; the four lateinit fields are assigned in
 * onCreate and read by onResume, onPause, onDestroy and doFrame, which throw if onCreate has not
 * assigned them.
 */
class ObjectActivity : AppCompatActivity(), Choreographer.FrameCallback {

    lateinit var engine: Engine
    lateinit var choreographer: Choreographer
    lateinit var surfaceView: SurfaceView
    lateinit var sceneController: SceneController

    companion object {
        init {
            // Reading this static field initializes b_2 before the native library is loaded
            b_2.a
            // Runs once, when the companion object is first initialized, so the native library is
            // loaded before Engine.create() in onCreate.
            System.loadLibrary("filament-utils-jni")

        }
    }

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

         setContentView(R.layout.activity_object)
         surfaceView = findViewById(R.id.object_view)
        // This is null when the intent lacks the extra, and the path built below then contains the
        // text null.
        val objectId = this.intent.getStringExtra("OBJECT_ID")


        val contextWrapper = ContextWrapper(this)
        // getDir creates this private directory if it does not exist yet; the model is read from
        // its finalObjectsAndroid subfolder.
        val directory = contextWrapper.getDir("Objects", MODE_PRIVATE)

        Log.d("Objeccccts", "${directory.path}/finalObjectsAndroid/${objectId}.glb")

        val backButton: CardView =  findViewById(R.id.back)
        // Starts MainActivity with COMEFROM_OBJECT set to 1; the listener does not call finish, so
        // this activity is not closed here.
        backButton.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("COMEFROM_OBJECT", 1)
            startActivity(intent)
        }
        choreographer = Choreographer.getInstance()
        // The engine must exist before the controller and the skybox below, which take it or its
        // native handle.
        engine = Engine.create()

        val inputHandler = SurfaceHelper()
        inputHandler.attachTo(surfaceView)


        val entityManager = engine.entityManager

        // Two orbit manipulators are built here; neither of them is kept
        val manipulatorBuilder = Manipulator.a()
        ManipulatorBuilderFinalizer(manipulatorBuilder)
        val manipulator = Manipulator.c(manipulatorBuilder, EnumOrdinals.ordinal(1))
        // A zero native handle means creation failed, and onCreate aborts with an exception
        // instead of wrapping it.
        if (manipulator == 0L) {
            throw IllegalStateException("Couldn't create Manipulator")
        }
        Manipulator(manipulator)
        val targetManipulatorBuilder = Manipulator.a()
        ManipulatorBuilderFinalizer(targetManipulatorBuilder)
        Manipulator.d(targetManipulatorBuilder, -10.0F, 0.0F)
        Manipulator.f(targetManipulatorBuilder)
        val targetManipulator = Manipulator.c(targetManipulatorBuilder, EnumOrdinals.ordinal(1))
        if (targetManipulator == 0L) {
            throw IllegalStateException("Couldn't create Manipulator")
        }
        Manipulator(targetManipulator)

        // The controller supplies the loaders, scene, view, camera, renderer, swap chain and
        // camera manipulator that the rest of this class reads.
        sceneController = SceneController(surfaceView, engine, inputHandler)





        try {
            // Reads the whole file into memory: the array is sized from available(), filled by a
            // single read call, and then wrapped without copying for the asset loader.
            val files = File("${directory.path}/finalObjectsAndroid/${objectId}.glb")
            val inputStream = FileInputStream(files)
            val bos = ByteArray(inputStream.available())
            inputStream.read(bos)
            val filamentComponent = ByteBuffer.wrap(bos)
            // Any earlier asset is freed before the reference is replaced; a missing file throws
            // before this point, so the controller's asset is left as it was.
            sceneController.destroyAsset()
            sceneController.asset = sceneController.assetLoader.createAsset(filamentComponent)
            sceneController.asset?.let {
                // Resource loading only begins here and is advanced by asyncUpdateLoad in doFrame;
                // the source data is released right after the load is begun.
                sceneController.resourceLoader.asyncBeginLoad(it)
                it.instance.animator
                it.releaseSourceData()
            }
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val asset = sceneController.asset
        if(asset != null) {
            val rootTransform = sceneController.engine.transformManager
            val rootBoxCenter = asset.boundingBox.center
            val centerX = rootBoxCenter[0]
            val centerY = rootBoxCenter[1]
            val centerZ = rootBoxCenter[2]
            val rootBoxHalfExtent = asset.boundingBox.halfExtent
            // Scale the model into a unit cube and move its center to (0, 0, -4)
            val scaleFactor = 2.0F / (Math.max(rootBoxHalfExtent[0], Math.max(rootBoxHalfExtent[1], rootBoxHalfExtent[2])) * 2.0F)
            val targetOffset = 0.0F / scaleFactor
            // The translation is in model units, applied before scaling. x and y cancel the
            // center, and z also subtracts 4/scale so the scaled center lands at z = -4. For
            // example, center z 3 with factor 0.5 gives translateZ = -(3 + 8) = -11.
            val translateX = -(centerX - targetOffset)
            val translateY = -(centerY - targetOffset)
            val translateZ = -(centerZ - -4.0F / scaleFactor)
            // All of these products are 0 for finite values and add nothing to the matrix; with an
            // infinite factor, a product with zero becomes NaN.
            val scaledZeroY = scaleFactor * 0.0F
            val scaledZeroZ = scaleFactor * 0.0F
            val scaledZeroX = scaleFactor * 0.0F
            val zeroY = 0.0F * translateY
            val zeroZ = 0.0F * translateZ
            val zeroX = translateX * 0.0F
            val zeroXY = zeroY + zeroX

            //Set transforms
            val rootTransformInstance = rootTransform.getInstance(asset.root)
            // The matrix is column-major, as TransformManager expects. The first three columns
            // hold the uniform scale on the diagonal, and the last column holds scale times
            // translation, with w = 1. In the example, z becomes 0.5 × -11 = -5.5, so the center
            // at z 3 maps to 0.5 × 3 - 5.5 = -4.
            val rootTransformArray = floatArrayOf(
                scaleFactor * 1.0F + 0.0F + 0.0F + 0.0F, scaledZeroY + 0.0F + 0.0F + 0.0F, scaledZeroZ + 0.0F + 0.0F, 0.0F,
                0.0F + scaledZeroX + 0.0F + 0.0F, scaleFactor * 1.0F + 0.0F + 0.0F + 0.0F, scaledZeroZ + 0.0F + 0.0F, 0.0F,
                0.0F + scaledZeroX + 0.0F + 0.0F, scaledZeroY + 0.0F + 0.0F + 0.0F, scaleFactor * 1.0F + 0.0F + 0.0F, 0.0F,
                zeroZ + (zeroY + scaleFactor * translateX) + 0.0F,
                translateY * scaleFactor + zeroX + zeroZ + 0.0F,
                scaleFactor * translateZ + zeroXY + 0.0F,
                zeroZ + zeroXY + 1.0F)
            rootTransform.setTransform(rootTransformInstance, rootTransformArray)
        }
        sceneController.view.b()

        val scene = sceneController.scene
        val skyboxBuilder = Skybox.a()
        e_2(skyboxBuilder)
        Skybox.b(skyboxBuilder)
        val skybox = Skybox.c(skyboxBuilder, engine.nativeObject)
        if (skybox == 0L) {
            throw IllegalStateException("Couldn't create Skybox")
        }
        scene.setSkybox(Skybox(skybox))
        // Every touch is passed to the controller and reported as consumed, so the view does no
        // touch handling of its own.
        surfaceView.setOnTouchListener { view, motionEvent ->  sceneController.onTouch(view, motionEvent)
            true }
        sceneController.camera.e()
        entityManager.create()
        entityManager.create()
        entityManager.create()

        if (asset != null) {
            // Entities of the other language are removed
            for (entity in asset.entities) {
                Log.d("Assets", "$entity ${asset.getName(entity)}")
                // Only a German default locale keeps the _de entities and drops the _en ones; any
                // other language drops _de instead. Names with neither suffix are kept in both
                // cases.
                if(Locale.getDefault().getLanguage() == "de"){
                    if(asset.getName(entity).endsWith("_en")) {
                        engine.entityManager.destroy(entity)
                    }
                }else{
                    if(asset.getName(entity).endsWith("_de")) {
                        engine.entityManager.destroy(entity)
                    }
                }
            }
        }
        // The view is shown only after onCreate has finished preparing the scene.
        surfaceView.setVisibility(View.VISIBLE)

    }

    override fun onResume() {
        super.onResume()
        // Starts the render loop, which doFrame keeps running by reposting itself.
        choreographer.postFrameCallback(this)
    }

    override fun onPause() {
        super.onPause()
        // Ends the self-posting frame callback; onResume posts it again.
        choreographer.removeFrameCallback(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The native asset, loaders and engine (with the scene, view, camera and renderer it made)
        // are freed with the activity.
        sceneController.destroyAsset()
        // The loaders are destroyed after the asset created through them, and the engine goes
        // last, after everything released through the controller.
        sceneController.resourceLoader.destroy()
        sceneController.assetLoader.destroy()
        engine.destroy()
    }
    override fun doFrame(frameTimeNanos: Long) {
        // The callback is reposted first, so the loop continues every frame even when rendering is
        // skipped below, until onPause removes it.
        choreographer.postFrameCallback(this)
        val controller = sceneController
        // Nothing is loaded or drawn until the controller's uiHelper reports that it can render.
        if (controller.uiHelper.isReadyToRender) {
            // Advances the load begun in onCreate; each call may finish more renderables.
            controller.resourceLoader.asyncUpdateLoad()
            val asset = controller.asset
            if (asset != null) {
                // Add the renderables that finished loading to the scene
                val renderableManager = controller.engine.renderableManager
                val count = Ref.IntRef()
                // Each invoke() that returns true fills the first count.element slots of
                // readyRenderables, and only that prefix is read below.
                val popRenderables = RenderablePopper(count, asset, controller)
                while (popRenderables.invoke()) {
                    for (i in 0 until count.element) {
                        renderableManager.b(renderableManager.getInstance(controller.readyRenderables[i]))
                    }
                    // take(count) copies just the filled prefix into a new IntArray for the scene.
                    controller.scene.addEntities(controller.readyRenderables.take(count.element).toIntArray())
                }
                // Lights are added on every frame in which an asset exists, not only once.
                controller.scene.addEntities(asset.lightEntities)
            }
            val eyePosition = controller.eyePosition
            val target = controller.target
            val upward = controller.upward
            // getLookAt is called with the three arrays before lookAt reads them, so the camera
            // uses whatever getLookAt leaves in them.
            controller.cameraManipulator.getLookAt(eyePosition, target, upward)
            controller.camera.lookAt(
                eyePosition[0], eyePosition[1], eyePosition[2],
                target[0], target[1], target[2],
                upward[0], upward[1], upward[2])
            // Throws if the swap chain is still null once the helper reports ready.
            val swapChain = controller.swapChain!!
            val renderer = controller.renderer
            // When beginFrame returns false, the frame is skipped and neither render nor endFrame
            // is called.
            if (renderer.beginFrame(swapChain, frameTimeNanos)) {
                renderer.render(controller.view)
                renderer.endFrame()
            }
        }
    }
}
