package app.pritanix.core.ui.nibi

import androidx.compose.runtime.MutableFloatState

import app.pritanix.core.ui.argbToHsv

// Applies a typed ARGB colour to hue, tone and chroma and previews it as an opaque colour.
internal class NibiColorPickerTypedHandler(private val onPreview: (Int) -> Unit, private val hue: MutableFloatState, private val tone: MutableFloatState, private val chroma: MutableFloatState) : (Int) -> Unit {
    override fun invoke(argb: Int) {
                  val (h, s, v) = argbToHsv(argb)
                  val sv = s.coerceIn(0f, 1f); val vv = v.coerceIn(0f, 1f)
                  // Values below full brightness map to tone 0..0.5 and keep saturation as chroma;
                  // full brightness maps to tone 0.5..1 at full chroma. For example, v=1, s=0.4
                  // gives tone 0.8.
                  val (putTone, putChroma) = if (vv < 1f) vv / 2f to sv else (1f - sv) / 2f + 0.5f to 1f
                  // Grey input has no hue, so the previous hue is kept.
                  if (argbToHsv(argb).second != 0f) hue.floatValue = h
                  tone.floatValue = putTone; chroma.floatValue = putChroma
                  // Alpha is forced to full so the preview is opaque.
                  onPreview(argb or 0xFF000000.toInt())
               }
}
