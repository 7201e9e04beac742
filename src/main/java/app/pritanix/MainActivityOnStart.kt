/*
 * Extensions that check drawing updates against the current time and mirror the editor state into
 * the invite coordinator while started.
 */
package app.pritanix

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun MainActivity.checkDrawingUpdates() {
            drawingUpdates.check(System.currentTimeMillis())
        }

suspend fun MainActivity.collectInEditor() {
        try {
            live.inEditor.collect { liveInvites.setDrawing(it) }
        } finally {
            // Clears the drawing flag whenever collection ends, including cancellation when the
            // lifecycle drops below STARTED.
            liveInvites.setDrawing(false)
        }
    }

suspend fun MainActivity.observeInEditor() {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            collectInEditor()
        }
    }
