// Stand-in for the native renderer libnibi_renderer.so and its JNI binding (the app's
// src/main/java/app/pritanix/renderer/NativeRenderer.java, left out of the build): the library
// cannot load on this machine. Each handle keeps what it was sent; a frame "renders" the paper
// colour into the handle's pixels, which readPixels returns as RGBA. Nothing ever animates.
package app.pritanix.renderer

import android.view.Surface
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object NativeRenderer {
    private class Renderer(var width: Int, var height: Int, val api: Int) {
        var paper = -1
        var note: ByteArray? = null
        var pixels = ByteArray(0)
    }

    private val renderers = ConcurrentHashMap<Long, Renderer>()
    private val handles = AtomicLong()

    private fun make(width: Int, height: Int, api: Int): Long {
        if (width <= 0 || height <= 0) return 0L
        val handle = handles.incrementAndGet()
        renderers[handle] = Renderer(width, height, api)
        return handle
    }

    fun api(r: Long): Int = renderers[r]?.api ?: 0

    fun create(s: Surface?, w: Int, h: Int, paper: Int): Long = make(w, h, paper)

    fun createBeside(r: Long, w: Int, h: Int): Long = make(w, h, renderers[r]?.api ?: 0)

    fun createOffscreen(w: Int, h: Int, paper: Int): Long = make(w, h, 0).also { renderers[it]?.paper = paper }

    fun destroy(r: Long) {
        renderers.remove(r)
    }

    fun drawMask(r: Long, scene: ByteArray, slot: Int, mask: ByteArray): Boolean = render(r)

    fun drawPicture(r: Long, picture: ByteArray, textured: Boolean, out: ByteArray): Boolean = render(r)

    fun drawScene(r: Long, scene: ByteArray, pixels: IntArray): Boolean {
        val renderer = renderers[r] ?: return false
        pixels.fill(renderer.paper)
        return true
    }

    fun nextFrameIn(r: Long): Int = -1

    fun readPixels(r: Long): ByteArray = renderers[r]?.pixels?.copyOf() ?: ByteArray(0)

    fun render(r: Long): Boolean {
        val renderer = renderers[r] ?: return false
        val rgba = byteArrayOf(
            (renderer.paper shr 16).toByte(), (renderer.paper shr 8).toByte(),
            renderer.paper.toByte(), (renderer.paper ushr 24).toByte(),
        )
        renderer.pixels = ByteArray(renderer.width * renderer.height * 4) { rgba[it % 4] }
        return true
    }

    fun resize(r: Long, w: Int, h: Int) {
        renderers[r]?.let { it.width = w; it.height = h }
    }

    fun savePipelineCache(r: Long) = Unit

    fun setBackground(r: Long, w: Int, h: Int, rgba: ByteArray?) = Unit

    fun setHeld(r: Long, id: ByteArray?, x: Float, y: Float, width: Float, rotation: Float, aspect: Float) = Unit

    fun setLive(r: Long, strokes: ByteArray) = Unit

    fun setNote(r: Long, note: ByteArray) {
        renderers[r]?.note = note
    }

    fun setPaper(r: Long, c: Int) {
        renderers[r]?.paper = c
    }

    fun setPicture(r: Long, id: ByteArray, w: Int, h: Int, rgba: ByteArray, margin: Float) = Unit

    fun setPipelineCacheDir(dir: ByteArray) = Unit

    fun setSurround(r: Long, c: Int) = Unit

    fun setView(r: Long, top: Float, left: Float, width: Float) = Unit
}
