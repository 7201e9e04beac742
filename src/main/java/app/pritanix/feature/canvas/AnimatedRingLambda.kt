/*
 * Applies one animated number, read from progress, to either a draw scope or a graphics layer, and
 * classId chooses which effect runs. The draw branches paint a fading outline over content, a
 * colored progress ring with a faint track, or a rounded backdrop. The layer branches set scale,
 * translation, alpha or a predictive-back scale. The receiver is cast to the type its branch
 * expects, so each instance must be handed to the matching draw or layer block for its classId.
 * progress.value is cast to Number on every read, so the Animatable must hold a numeric value.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.material3.ModalBottomSheetKt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.node.LayoutNodeDrawScope
import app.pritanix.core.designsystem.theme.NibiColors

// Draw and graphics-layer blocks driven by one animated value; classId picks the block.
class AnimatedRingLambda(
    val progress: Animatable<*, *>,
    val classId: Byte,
) : Function1<Any, Unit> {

  /**
   * progress.value is read when the block runs, not when the object is built, so each frame or
   * layer update sees the current animation value.
   */
  override fun invoke(receiver: Any) {
    val progress = progress
    when (classId.toInt()) {
      0 -> {
        val scope = receiver as LayoutNodeDrawScope
        // Content is drawn first so the outline sits on top of it. The outline's alpha equals
        // progress, so 0.5 gives a half-transparent 2 dp Moss stroke, and 0 draws nothing extra.
        scope.drawContent()
        if ((progress.value as Number).toFloat() > 0.0f) {
          val color = NibiColors.Moss
          DrawScope.`drawCircle_VaOC9Bg$default`(scope,
              Color.`copy_wmQWz5c$default`((progress.value as Number).toFloat(), color), 0.0f, 0L,
              0.0f, Stroke(scope.toPx_0680j_4(2.0f), 0.0f, 0, 0, null, 30), 110)
        }
      }
      1 -> {
        val scope = receiver as ReusableGraphicsLayerScope
        val value = (progress.value as Number).toFloat()
        // Dividing the X scale by the Y scale and writing it to scaleY gives a quotient such as
        // 0.9 / 0.95 ≈ 0.947. A zero Y scale falls back to 1 so the division never runs on zero.
        val scaleX = ModalBottomSheetKt.calculatePredictiveBackScaleX(scope, value)
        val scaleY = ModalBottomSheetKt.calculatePredictiveBackScaleY(scope, value)
        scope.setScaleY(if (scaleY == 0.0f) 1.0f else scaleX / scaleY)
        scope.setTransformOrigin___ExYCQ(ModalBottomSheetKt.PredictiveBackChildTransformOrigin)
      }
      2 -> {
        val scope = receiver as ReusableGraphicsLayerScope
        // Using the same value on both axes keeps the aspect ratio: progress 0 collapses the layer
        // and 1 leaves it at full size.
        scope.setScaleX((progress.value as Number).toFloat())
        scope.setScaleY((progress.value as Number).toFloat())
      }
      3 -> {
        val scope = receiver as DrawScope
        if ((progress.value as Number).toFloat() > 0.0f) {
          // The color blends from Moss at progress 0 to Danger at 1.
          val color = ColorKt.lerp_jxsXWHM(NibiColors.Moss, NibiColors.Danger,
              (progress.value as Number).toFloat())
          // The ring is 1.4 times the smaller side, so it can extend past the draw area. A 100 by
          // 60 px area gives an 84 px diameter.
          val diameter = Size.getMinDimension_impl(scope.getSize_NH_jbRc()) * 1.4f
          // Width sits in the size's high 32 bits and height in its low bits. Centring gives left
          // (100 − 84) / 2 = 8 and top (60 − 84) / 2 = −12.
          val left = (Float.fromBits((scope.getSize_NH_jbRc() shr 32).toInt()) - diameter) / 2.0f
          val top = (Float.fromBits((scope.getSize_NH_jbRc() and 0xffffffffL).toInt()) - diameter) / 2.0f
          // Offsets and sizes are packed as two float bit patterns in one long.
          val topLeft = (left.toRawBits().toLong() shl 32) or (top.toRawBits().toLong() and 0xffffffffL)
          val stroke = Stroke(scope.toPx_0680j_4(4.0f), 0.0f, 0, 0, null, 30)
          // The track is drawn at 20% alpha. Its radius subtracts the 4 dp stroke width, so the
          // stroke's outer edge lands on the ring diameter.
          DrawScope.`drawCircle_VaOC9Bg$default`(scope, Color.`copy_wmQWz5c$default`(0.2f, color),
              (diameter - scope.toPx_0680j_4(4.0f)) / 2.0f, 0L, 0.0f, stroke, 108)
          // The arc starts at the top (−90°) and sweeps clockwise, so progress 0.25 covers 90°.
          val sweep = (progress.value as Number).toFloat() * 360.0f
          val insetX = scope.toPx_0680j_4(2.0f)
          val insetY = scope.toPx_0680j_4(2.0f)
          // The arc is inset by half the stroke (2 dp) and shrunk by the full stroke, so it lines
          // up with the track circle.
          val arcTopLeft = Offset.plus_MK_Hz9U(topLeft,
              (insetX.toRawBits().toLong() shl 32) or (insetY.toRawBits().toLong() and 0xffffffffL))
          val arcWidth = diameter - scope.toPx_0680j_4(4.0f)
          val arcHeight = diameter - scope.toPx_0680j_4(4.0f)
          DrawScope.`drawArc_yD3GUKo$default`(scope, color, -90.0f, sweep, arcTopLeft,
              (arcWidth.toRawBits().toLong() shl 32) or (arcHeight.toRawBits().toLong() and 0xffffffffL),
              0.0f, stroke, 832)
        }
      }
      4 -> {
        val scope = receiver as ReusableGraphicsLayerScope
        // progress is used directly as a pixel offset here, not as a fraction.
        scope.setTranslationY((progress.value as Number).toFloat())
      }
      5 -> {
        val scope = receiver as ReusableGraphicsLayerScope
        scope.setAlpha((progress.value as Number).toFloat())
      }
      6 -> {
        val scope = receiver as DrawScope
        // Any nonzero progress draws the backdrop. Its value only gates the drawing and does not
        // change how it looks.
        if ((progress.value as Number).toFloat() != 0.0f) {
          val color = NibiColors.Surface
          val cornerX = scope.toPx_0680j_4(16.0f)
          val cornerY = scope.toPx_0680j_4(16.0f)
          // Fills the whole draw area in Surface with 16 dp corners.
          DrawScope.`drawRoundRect_u_Aw5IA$default`(scope, color, 0L, 0L,
              (cornerX.toRawBits().toLong() shl 32) or (cornerY.toRawBits().toLong() and 0xffffffffL),
              null, 0.0f, 246)
        }
      }
      else -> {
        val scope = receiver as ReusableGraphicsLayerScope
        scope.setAlpha((progress.value as Number).toFloat())
        // Scale maps 0..1 onto 0.94..1, so progress 0.5 gives alpha 0.5 and scale 0.97.
        val scale = (progress.value as Number).toFloat() * 0.06f + 0.94f
        scope.setScaleX(scale)
        scope.setScaleY(scale)
      }
    }
  }
}
