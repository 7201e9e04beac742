/*
 * Drives the renderer probes under Robolectric. The plain probe must hold a native renderer handle
 * while its surface exists and clear it when the surface goes. The GPU canvas view must draw a
 * frame when its paper is set before the surface arrives, and again after being detached and
 * attached. Its render threads are found by diffing the live loopers named for the canvas before
 * and after the activity starts. They are then paused or idled by hand through their shadows, so
 * each test decides when queued work runs.
 */
package app.pritanix.renderer

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.SurfaceView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RendererProbeTest {
    @Test
    fun probeCreatesARendererForItsSurfaceAndDropsItWithTheSurface() {
        // The "api" extra of 2 is the value NativeRenderer.api must later report for the handle
        // the activity creates.
        val intent = Intent(ApplicationProvider.getApplicationContext(), RendererProbeActivity::class.java)
            .putExtra("api", 2).putExtra("note", byteArrayOf(1, 2, 3))
        val activity = Robolectric.buildActivity(RendererProbeActivity::class.java, intent).setup().get()
        // The probe's content root holds its SurfaceView as the first child.
        val surface = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as SurfaceView
        val holder = shadowOf(surface).fakeSurfaceHolder
        // Firing surfaceChanged at 64 by 48 through the fake holder's registered callbacks is what
        // makes the activity create its renderer.
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 64, 48) }
        assertNotEquals(0L, activity.handle)
        assertEquals(2, NativeRenderer.api(activity.handle))
        // Destroying the surface must release the renderer, which shows as the handle falling back
        // to 0.
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        assertEquals(0L, activity.handle)
    }

    @Test
    fun gpuCanvasProbeShowsTheCanvasViewAndBothProbesAreDeclared() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        for (probe in listOf(RendererProbeActivity::class.java, GpuCanvasProbeActivity::class.java)) {
            // getActivityInfo throws for an activity missing from the manifest, so this loop
            // proves both probes are declared.
            assertEquals(probe.name, context.packageManager.getActivityInfo(ComponentName(context, probe), 0).name)
        }
        val before = renderThreads()
        val activity = Robolectric.buildActivity(GpuCanvasProbeActivity::class.java).setup().get()
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
        val view = content.getChildAt(0) as GpuCanvasView
        // A paper set before the surface comes, its frame still queued on the render thread: the
        // first frame after the surface arrives is drawn.
        val render = shadowOf((renderThreads() - before).single())
        // With the render looper paused, the paper's frame stays queued until after the surface
        // arrives.
        render.pause()
        var drawn = false
        view.onFrameDrawn = { drawn = true }
        view.setPaper(0xFF3366CC.toInt())
        val holder = shadowOf(view).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 64, 48) }
        // Running the render looper draws the frame, and idling the main looper then delivers
        // onFrameDrawn.
        render.idle()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(drawn)
    }

    @Test
    fun gpuCanvasDetachedAndAttachedAgainDrawsAgain() {
        val before = renderThreads()
        val activity = Robolectric.buildActivity(GpuCanvasProbeActivity::class.java).setup().get()
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
        val view = content.getChildAt(0) as GpuCanvasView
        // Detached: its render thread runs what was queued, then ends; attached again, the view draws.
        val render = (renderThreads() - before).single()
        content.removeView(view)
        // Waits up to five seconds for the detached view's render thread to finish its queue and
        // end.
        render.thread.join(5_000)
        content.addView(view)
        var drawn = false
        view.onFrameDrawn = { drawn = true }
        val holder = shadowOf(view).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 64, 48) }
        (renderThreads() - before).forEach { shadowOf(it).idle() }
        // A reattached view may start a new render thread; every live one is idled just above,
        // then the main looper delivers the callback.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(drawn)
    }

    /** The loopers of the GPU canvas's render threads now alive. */
    private fun renderThreads() = ShadowLooper.getAllLoopers().filter { it.thread.name == "nibi-gpu-canvas" && it.thread.isAlive }.toSet()
}
