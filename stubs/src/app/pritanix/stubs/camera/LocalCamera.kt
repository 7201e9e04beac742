/*
 * Stand-in for the phone's cameras: CameraX cannot open a camera under Robolectric. It says which lenses this phone
 * has, whether they have a flash unit and how far they zoom, and what a shot shows: a supplied image (the system
 * property `app.camera.image` names a file; tests may set [LocalCamera.picture]), else a painted scene (a sky over
 * grass), and how the phone is held (the orientation a shot's file is tagged with). The stand-in ProcessCameraProvider
 * and ImageCapture (stubs/src/androidx/camera/) bind and shoot through it; a bound lens is a [LocalCameraDevice],
 * CameraX's Camera, CameraControl and CameraInfo in one. A bound ImageAnalysis (CameraX's own) gets one frame of the
 * picture, a [LocalFrame], when it is bound.
 */
package app.pritanix.stubs.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Paint
import android.graphics.Rect
import android.media.Image
import android.util.Range
import android.util.Rational
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ExposureState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.TorchState
import androidx.camera.core.ZoomState
import androidx.camera.core.impl.CameraConfig
import androidx.camera.core.impl.CameraConfigs
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.utils.ExifData
import androidx.camera.core.impl.utils.futures.Futures
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import java.nio.ByteBuffer
import java.util.concurrent.Executor

object LocalCamera {
    /** The lenses this phone has, as CameraSelector's lens facings. */
    @Volatile var lenses: Set<Int> = setOf(CameraSelector.LENS_FACING_BACK, CameraSelector.LENS_FACING_FRONT)

    @Volatile var flashUnit: Boolean = true

    @Volatile var minZoom: Float = 1f

    @Volatile var maxZoom: Float = 8f

    /** How the phone is held, as the EXIF orientation a shot's file carries (1: upright). */
    @Volatile var orientation: Int = 1

    /** What the next shots show; null: the file `app.camera.image` names, else the painted scene. */
    @Volatile var picture: Bitmap? = null

    /** The picture a shot takes now. */
    fun shot(): Bitmap = picture
        ?: System.getProperty("app.camera.image")?.let { BitmapFactory.decodeFile(it) }
        ?: scene()

    /** Hands [analysis]'s analyzer one frame of the picture on its executor (CameraX keeps both private). */
    fun feed(analysis: ImageAnalysis) {
        fun field(name: String) = ImageAnalysis::class.java.getDeclaredField(name).apply { isAccessible = true }.get(analysis)
        val analyzer = field("mSubscribedAnalyzer") as? ImageAnalysis.Analyzer ?: return
        val executor = field("mSubscribedAnalyzerExecutor") as? Executor ?: return
        val frame = LocalFrame(shot())
        executor.execute { analyzer.analyze(frame) }
    }

    private fun scene(): Bitmap {
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(0xF6, 0xB2, 0x6B))
        canvas.drawRect(0f, 300f, 640f, 480f, Paint().apply { color = Color.rgb(0x5F, 0x82, 0x50) })
        return bitmap
    }
}

/** One bound lens: its zoom and torch follow what the app asks of it. */
class LocalCameraDevice(private val lensFacing: Int) : Camera, CameraControl, CameraInfo {
    private val zoom = MutableLiveData<ZoomState>(Zoom(LocalCamera.minZoom))
    private val torch = MutableLiveData(TorchState.OFF)

    override fun getCameraControl(): CameraControl = this

    override fun getCameraInfo(): CameraInfo = this

    override fun getExtendedConfig(): CameraConfig = CameraConfigs.defaultConfig()

    override fun enableTorch(torch: Boolean): ListenableFuture<Void> {
        this.torch.postValue(if (torch) TorchState.ON else TorchState.OFF)
        return Futures.immediateFuture(null)
    }

    override fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> =
        Futures.immediateFuture(FocusMeteringResult.create(true))

    override fun cancelFocusAndMetering(): ListenableFuture<Void> = Futures.immediateFuture(null)

    override fun setZoomRatio(ratio: Float): ListenableFuture<Void> {
        zoom.postValue(Zoom(ratio.coerceIn(LocalCamera.minZoom, LocalCamera.maxZoom)))
        return Futures.immediateFuture(null)
    }

    override fun setLinearZoom(linearZoom: Float): ListenableFuture<Void> =
        setZoomRatio(LocalCamera.minZoom + (LocalCamera.maxZoom - LocalCamera.minZoom) * linearZoom.coerceIn(0f, 1f))

    override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int> = Futures.immediateFuture(0)

    override fun getSensorRotationDegrees(): Int = 0

    override fun getSensorRotationDegrees(relativeRotation: Int): Int = 0

    override fun hasFlashUnit(): Boolean = LocalCamera.flashUnit

    override fun getTorchState(): LiveData<Int> = torch

    override fun getZoomState(): LiveData<ZoomState> = zoom

    override fun getExposureState(): ExposureState = NoExposure

    override fun getCameraState(): LiveData<CameraState> = MutableLiveData(CameraState.create(CameraState.Type.OPEN))

    override fun getImplementationType(): String = CameraInfo.IMPLEMENTATION_TYPE_FAKE

    override fun getCameraSelector(): CameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

    override fun getLensFacing(): Int = lensFacing

    private class Zoom(private val ratio: Float) : ZoomState {
        override fun getZoomRatio() = ratio

        override fun getMaxZoomRatio() = LocalCamera.maxZoom

        override fun getMinZoomRatio() = LocalCamera.minZoom

        override fun getLinearZoom() = (ratio - LocalCamera.minZoom) / (LocalCamera.maxZoom - LocalCamera.minZoom)
    }

    private object NoExposure : ExposureState {
        override fun getExposureCompensationIndex() = 0

        override fun getExposureCompensationRange(): Range<Int> = Range(0, 0)

        override fun getExposureCompensationStep(): Rational = Rational.ZERO

        override fun isExposureCompensationSupported() = false
    }
}

/** One YUV_420_888 frame of [picture]: its luma, and neutral chroma at a quarter size. */
class LocalFrame(picture: Bitmap) : ImageProxy {
    private val width = picture.width
    private val height = picture.height
    private var crop = Rect(0, 0, width, height)
    private val planes: Array<ImageProxy.PlaneProxy>

    init {
        val pixels = IntArray(width * height).also { picture.getPixels(it, 0, width, 0, 0, width, height) }
        val luma = ByteArray(pixels.size) { i ->
            val p = pixels[i]
            ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000).toByte()
        }
        val chroma = ByteArray(((width + 1) / 2) * ((height + 1) / 2)) { 128.toByte() }
        planes = arrayOf(Plane(luma, width), Plane(chroma, (width + 1) / 2), Plane(chroma, (width + 1) / 2))
    }

    override fun close() {}

    override fun getCropRect(): Rect = crop

    override fun setCropRect(rect: Rect?) {
        crop = rect ?: Rect(0, 0, width, height)
    }

    override fun getFormat(): Int = ImageFormat.YUV_420_888

    override fun getHeight(): Int = height

    override fun getWidth(): Int = width

    override fun getPlanes(): Array<ImageProxy.PlaneProxy> = planes

    override fun getImageInfo(): ImageInfo = Info

    override fun getImage(): Image? = null

    private class Plane(private val bytes: ByteArray, private val rowStride: Int) : ImageProxy.PlaneProxy {
        override fun getRowStride() = rowStride

        override fun getPixelStride() = 1

        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }

    private object Info : ImageInfo {
        override fun getTagBundle(): TagBundle = TagBundle.emptyBundle()

        override fun getTimestamp(): Long = System.nanoTime()

        override fun getRotationDegrees(): Int = 0

        override fun populateExifData(exifBuilder: ExifData.Builder) {}
    }
}
