/*
 * Builds one function object that does one of two jobs, chosen by its kind byte. Kind 0 binds the
 * camera preview and QR frame analysis when a disposable effect starts. Kind 1 passes a slider
 * value on to radialFanSlider. The two constructors pack unrelated arguments into the same ten
 * slots, and invoke casts each slot back to the type its branch expects. For kind 0, the bound
 * camera and any error are written into states shared with the caller. The returned dispose result
 * unbinds the camera and stops the analyzer executor.
 */
package app.pritanix.feature.invitations

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.pritanix.feature.canvas.FanRow
import app.pritanix.feature.canvas.QrFrameHandler
import app.pritanix.feature.canvas.WheelItem
import app.pritanix.feature.canvas.radialFanSlider
import java.util.concurrent.ExecutorService

class QrScannerLambdas : (Any?) -> Any? {

    // 0: camera setup of the QR scanner, 1: change of a radial fan slider
    private val kind: Byte

    // Each slot holds the scanner's value before "Or" and the fan's value after it.
    private val contextOrRow: Any?

    private val ownerOrSecondAction: Any?

    private val previewOrThirdAction: Any?

    private val executorOrFourthAction: Any?

    private val callback: (Any?) -> Any?

    private val analyzerStateOrFifthAction: Any?

    private val analyzerState2OrItem: Any?

    private val analyzerState3OrSixthAction: Any?

    private val cameraOrSeventhAction: Any?

    private val errorOrEighthAction: Any?

    constructor(
        context: Context,
        owner: LifecycleOwner,
        previewView: PreviewView,
        executor: ExecutorService,
        callback: (Any?) -> Any?,
        analyzerState: MutableState<*>,
        analyzerState2: MutableState<*>,
        analyzerState3: MutableState<*>,
        camera: MutableState<*>,
        cameraError: MutableState<*>
    ) {
        // The slot order here must match the casts in the first branch of invoke.
        this.kind = 0
        this.contextOrRow = context
        this.ownerOrSecondAction = owner
        this.previewOrThirdAction = previewView
        this.executorOrFourthAction = executor
        this.callback = callback
        this.analyzerStateOrFifthAction = analyzerState
        this.analyzerState2OrItem = analyzerState2
        this.analyzerState3OrSixthAction = analyzerState3
        this.cameraOrSeventhAction = camera
        this.errorOrEighthAction = cameraError
    }

    /**
     * The first action goes into callback, which both kinds pass on. The other actions and the
     * item fill the slots that kind 0 uses for its states.
     */
    constructor(
        row: FanRow,
        firstAction: (Any?) -> Any?,
        secondAction: (Any?) -> Any?,
        thirdAction: (Any?) -> Any?,
        fourthAction: (Any?) -> Any?,
        fifthAction: (Any?) -> Any?,
        item: WheelItem,
        sixthAction: (Any?) -> Any?,
        seventhAction: (Any?) -> Any?,
        eighthAction: (Any?) -> Any?
    ) {
        this.kind = 1
        this.contextOrRow = row
        this.callback = firstAction
        this.ownerOrSecondAction = secondAction
        this.previewOrThirdAction = thirdAction
        this.executorOrFourthAction = fourthAction
        this.analyzerStateOrFifthAction = fifthAction
        this.analyzerState2OrItem = item
        this.analyzerState3OrSixthAction = sixthAction
        this.cameraOrSeventhAction = seventhAction
        this.errorOrEighthAction = eighthAction
    }

    /**
     * The MutableState<*> slots are cast to typed states, which the compiler cannot check.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(argument: Any?): Any? {
        when (kind.toInt()) {
            0 -> {
                val context = contextOrRow as Context
                val owner = ownerOrSecondAction as LifecycleOwner
                val previewView = previewOrThirdAction as PreviewView
                val executor = executorOrFourthAction as ExecutorService
                val analyzerState = analyzerStateOrFifthAction as MutableState<*>
                val analyzerState2 = analyzerState2OrItem as MutableState<*>
                val analyzerState3 = analyzerState3OrSixthAction as MutableState<*>
                // Only the camera and error states get typed casts, because only they are written
                // here. The three analyzer states go unchanged into QrFrameHandler.
                val camera = cameraOrSeventhAction as MutableState<Camera?>
                val cameraError = errorOrEighthAction as MutableState<Boolean>
                val scope = argument as DisposableEffectScope
                // getInstance returns a future. The listener below runs on the main executor once
                // the future completes, so binding happens on the main thread.
                val future = ProcessCameraProvider.getInstance(context)
                future.addListener({
                    // Disposed before the provider came: nothing is bound.
                    if (executor.isShutdown) return@addListener
                    // runCatching catches both a failed future get and a bind error, so either one
                    // sets the error flag instead of throwing out of the listener.
                    val result = runCatching {
                        val provider = future.get()
                        val preview = Preview.Builder().build()
                        preview.setSurfaceProvider(previewView.surfaceProvider)
                        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still
                        // busy, so decoding always works on the newest frame.
                        val analysis = ImageAnalysis.Builder()
                            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                            .build()
                        // The analyzer runs on the given executor, which is the same one the
                        // dispose block shuts down.
                        analysis.setAnalyzer(
                            executor,
                            QrFrameHandler(context, callback, analyzerState, analyzerState2, analyzerState3)
                        )
                        // The provider is process wide. Unbinding every use case first means this
                        // binding starts from nothing that an earlier one left bound.
                        provider.unbindAll()
                        // After binding, the lifecycle owner starts and stops the camera. Storing
                        // the result lets other code reach the bound camera.
                        camera.value = provider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                    }
                    // Any failure while binding the camera is shown as an error state.
                    if (result.exceptionOrNull() != null) {
                        // Only the error flag is set here, and the camera state keeps its earlier
                        // value.
                        cameraError.value = true
                    }
                }, ContextCompat.getMainExecutor(context))
                // On dispose the camera is unbound and the analyzer executor shut down; a failed
                // provider future is ignored here, and one still on its way is not waited for.
                return scope.onDispose {
                    if (future.isDone) runCatching { future.get().unbindAll() }
                    executor.shutdown()
                }
            }
            else -> {
                // The arguments go in constructor order, except that the row moves to the end,
                // followed by the argument. The argument must be a Float, or the cast throws.
                radialFanSlider(
                    callback,
                    ownerOrSecondAction as (Any?) -> Any?,
                    previewOrThirdAction as (Any?) -> Any?,
                    executorOrFourthAction as (Any?) -> Any?,
                    analyzerStateOrFifthAction as (Any?) -> Any?,
                    analyzerState2OrItem as WheelItem,
                    analyzerState3OrSixthAction as (Any?) -> Any?,
                    cameraOrSeventhAction as (Any?) -> Any?,
                    errorOrEighthAction as (Any?) -> Any?,
                    contextOrRow as FanRow,
                    argument as Float
                )
                // The slider branch gives no result of its own, so it returns Unit.
                return Unit
            }
        }
    }
}
