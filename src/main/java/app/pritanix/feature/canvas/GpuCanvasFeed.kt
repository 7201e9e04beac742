package app.pritanix.feature.canvas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.renderer.GpuCanvasView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GpuCanvasFeed {
    lateinit var view: GpuCanvasView
    // The strokes last sent to the GPU, and the note encoding as last delivered.
    var sent: List<DrawingDraft>? = null
    var sentGeneration by mutableLongStateOf(0L)
    var encoded: Triple<CanvasAspectRatio, List<DrawingDraft>, ByteArray>? = null

    // Strokes still waiting for a note to be delivered; cleared once it lands.
    var awaited: List<DrawingDraft> = emptyList()
    var waiting by mutableStateOf(false)

    // A cleared gesture held back until the note lands.
    var holding: Boolean = false
    var letGo: Boolean = false

    fun setNote(aspectRatio: CanvasAspectRatio, marks: List<DrawingDraft>) {
        CoroutineScope(Dispatchers.Main).launch {
            // Encoding runs off the main thread; the view is updated afterwards.
            val aligned = withContext(Dispatchers.Default) { encodeNote(aspectRatio, marks) }
            val view = view
            view.note = aligned
            // The note is paired with a fresh generation, so each delivery is distinguishable from
            // the one before it.
            val gen = ++view.generation
            view.pendingNote.set(aligned to gen)
            view.requestFrame()
            // Read after the increment so observers see the generation of this very note.
            sentGeneration = view.generation
            sent = marks
            encoded = Triple(aspectRatio, marks, aligned)
            // Cleared only after the note is handed to the view, so waiting stays true for the
            // whole encode.
            awaited = emptyList()
            waiting = false
            sendLive()
            // Release a gesture that was held back until this note was sent.
            if (letGo) {
                letGo = false
                holding = false
                view.held = null
                val gpu = view
                // The live layer is emptied only now, so the held gesture stays visible until its
                // note is sent.
                gpu.commands.add {
                    gpu.set(GpuCanvasView.Layer.LIVE, emptyList())
                    gpu.dirty = true
                }
                view.requestFrame()
            }
        }
    }
}
