/*
 * Routes four one-argument canvas callbacks through one class keyed by classId, all reading or
 * changing the shared CanvasViewModel. An image pick is forwarded to the model, while the shape
 * callbacks return a copy of the given shape restyled from the current UI state.
 */
package app.pritanix.feature.canvas

import android.net.Uri

import app.pritanix.domain.drawing.Brushes
import app.pritanix.domain.drawing.PlacedShape

/** One-argument canvas callbacks bound to [model], selected by [classId]. */
class CanvasScreenLambda74(private val model: CanvasViewModel, private val classId: Byte) : (Any?) -> Any? {
  override fun invoke(p1: Any?): Any? =
      when (classId.toInt()) {
        0 -> {
          // p1: Uri?
          val uri = p1 as Uri?
          if (uri == null) model.cancelImage() else model.chooseSticker(uri.toString())
          Unit
        }
        1 -> {
          // p1: PlacedShape
          val shape = p1 as PlacedShape
          shape.copy(
            fontSize =
              model._uiState.value.let { vm ->
                val base = Brushes.current(vm.tool).widthFactor
                // The size is the UI width times the current brush's width factor, clamped to
                // 0.001–0.30. For example, 0.5 × 0.8 = 0.4 is stored as 0.30.
                val w = (vm.width * base).coerceIn(0.001f, 0.30f)
                w
              },
          )
        }
        2 -> {
          // p1: PlacedShape
          val shape = p1 as PlacedShape
          shape.copy(color = model._uiState.value.inkArgb)
        }
        else -> {
          // p1: PlacedShape
          val shape = p1 as PlacedShape
          shape.copy(color = model._uiState.value.inkArgb) // color
        }
      }
}
