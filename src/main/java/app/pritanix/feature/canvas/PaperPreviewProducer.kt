package app.pritanix.feature.canvas

import android.graphics.Bitmap
import androidx.compose.runtime.ProduceStateScope
import app.pritanix.core.drawing.PaperTextureRenderer
import app.pritanix.domain.drawing.PaperPreset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Renders the square paper preview on the Default dispatcher and publishes it as the produced value. */
internal suspend fun ProduceStateScope<Bitmap?>.producePaperPreview(
  style: PaperPreset,
  paper: Int,
  px: Int,
) {
  // Renders a square px by px bitmap off the main thread; the value changes only after rendering
  // ends.
  value = withContext(Dispatchers.Default) {
    PaperTextureRenderer.render(style, paper, px, px)
  }
}
