package app.pritanix.renderer

import android.app.Application
import android.content.ComponentName
import android.content.Intent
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RendererProbeTest {
    @Test
    fun probeCreatesARendererForItsSurfaceAndDropsItWithTheSurface() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), RendererProbeActivity::class.java)
            .putExtra("api", 2).putExtra("note", byteArrayOf(1, 2, 3))
        val activity = Robolectric.buildActivity(RendererProbeActivity::class.java, intent).setup().get()
        val surface = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as SurfaceView
        val holder = shadowOf(surface).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceChanged(holder, 0, 64, 48) }
        assertNotEquals(0L, activity.handle)
        assertEquals(2, NativeRenderer.api(activity.handle))
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        assertEquals(0L, activity.handle)
    }

    @Test
    fun gpuCanvasProbeShowsTheCanvasViewAndBothProbesAreDeclared() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        for (probe in listOf(RendererProbeActivity::class.java, GpuCanvasProbeActivity::class.java)) {
            assertEquals(probe.name, context.packageManager.getActivityInfo(ComponentName(context, probe), 0).name)
        }
        val activity = Robolectric.buildActivity(GpuCanvasProbeActivity::class.java).setup().get()
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!
        assertTrue(content.getChildAt(0) is GpuCanvasView)
    }
}
