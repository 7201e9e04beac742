package app.pritanix.feature.canvas

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Consumes every change of every pointer event on the Main pass,
 * without checking whether it was already consumed.
 */
internal suspend fun AwaitPointerEventScope.consumeAllChanges() {
    while (true) {
        // Main pass reaches this handler after its children. Consuming here marks changes for
        // ancestors' handlers.
        val event = awaitPointerEvent(pass = PointerEventPass.Main)
        event.changes.forEach { change ->
            change.consume()
        }
    }
}
