package app.pritanix.feature.canvas

import android.graphics.Bitmap
import app.pritanix.domain.drawing.BrushPaint
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.FillTarget
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.brush
import app.pritanix.domain.drawing.covers
import app.pritanix.domain.drawing.halfFootprint
import app.pritanix.domain.drawing.isRestylable
import app.pritanix.domain.drawing.nearestCentre
import app.pritanix.domain.drawing.resolvedStyles
import kotlinx.coroutines.CoroutineScope
import kotlin.math.hypot

/**
 * Finds what a bucket tap at [point] targets among [marks]: an owned stroke
 * or fill to recolor, a new region to fill, or no target at all.
 */
class BucketFillTargetLambda(
  private val marks: List<Mark>,
  private val point: NormalizedPoint,
  private val aspect: CanvasAspectRatio,
  private val tolerance: Float,
  private val own: Set<String>,
  private val posted: Set<String>,
  private val decoded: Map<String, Bitmap>,
) : suspend CoroutineScope.() -> FillTarget? {
  override suspend operator fun invoke(scope: CoroutineScope): FillTarget? {
    // An unowned hit never recolors; it yields NoTarget instead.
    val owned = FillRasterLambda(own, posted)
    // Taps outside the unit square target nothing, before any scene work.
    if (point.x !in 0f..1f || point.y !in 0f..1f) return FillTarget.NoTarget
    val scene = resolvedStyles(marks)
    val ar = aspect.ratio
    // Walks from the last mark down, so the topmost hit wins.
    for (i in scene.indices.reversed()) {
      when (val mark = scene[i]) {
        is Mark.Ink -> {
          val stroke = mark.stroke
          if (!stroke.isRestylable() || !stroke.covers(point, ar, 0.0009765625f)) continue
          return if (owned(stroke.strokeId)) FillTarget.Stroke(stroke.strokeId, stroke.colorArgb) else FillTarget.NoTarget
        }
        is Mark.Fill -> {
          val fill = mark.fill
          // For example, x = 0.5 on a 64-wide grid gives column 32, and x = 1 gives 64, clamped to
          // 63.
          val col = (point.x * fill.gridWidth).toInt()
            .coerceIn(0, fill.gridWidth - 1)
          val row = (point.y * fill.gridHeight).toInt()
            .coerceIn(0, fill.gridHeight - 1)
          // Cells are row-major: index = row * gridWidth + col.
          if (!fill.covers(row * fill.gridWidth + col)) continue
          // A restylable line beneath the fill that the tap also covers
          // answers instead of the fill; a fill that paints over lines only
          // yields to a line whose nearest centre lies outside it.
          val beneath = scene.subList(0, i).asReversed().firstOrNull {
            it is Mark.Ink && it.stroke.isRestylable() &&
              it.stroke.brush.paint == BrushPaint.LINE &&
              it.stroke.covers(point, ar, 0.0009765625f) &&
              (!fill.paintsOver || run {
                val c = nearestCentre(it.stroke, point, ar) ?: return@run false
                val c2 = (c.first * fill.gridWidth).toInt()
                  .coerceIn(0, fill.gridWidth - 1)
                // The centre's y is in aspect-divided units, so multiplying by ar restores
                // normalized y before gridding.
                val r2 = (c.second * ar * fill.gridHeight).toInt()
                  .coerceIn(0, fill.gridHeight - 1)
                !fill.covers(r2 * fill.gridWidth + c2)
              })
          } as Mark.Ink?
          return if (beneath != null) {
            if (owned(beneath.stroke.strokeId)) {
              FillTarget.Stroke(beneath.stroke.strokeId, beneath.stroke.colorArgb)
            } else {
              FillTarget.NoTarget
            }
          } else if (owned(fill.fillId)) {
            FillTarget.Fill(fill.fillId, fill.colorArgb)
          } else {
            FillTarget.NoTarget
          }
        }
        // A sticker under the tap (its outline, or else its opaque pixels)
        // ends the search; the bleed check below still applies.
        is Mark.Image -> {
          val g = mark.sticker
          val pixels = decoded[g.imageId]
          val inside =
            if (g.shape != null) {
              g.touchesOutline(point, aspect, 0f, false)
            } else if (g.covers(point, aspect, 0f)) {
              g.text != null || !g.hasImage || pixels == null ||
                MaskEdge.opaqueAt(g, pixels, point, 0f, aspect)
            } else {
              false
            }
          // Stops at the sticker but still falls through to the bleed check.
          if (inside) break
        }
        is Mark.Restyle -> {}
      }
    }
    // The negated test also sends NaN and negative tolerances here.
    if (!(tolerance > 0f)) return FillTarget.NewRegion
    // Bleed allowed: the topmost restylable line thinner than the tolerance
    // and within its reach of the tap takes the fill.
    val idx = scene.indices.reversed().firstOrNull { i ->
      val m = scene[i] as? Mark.Ink ?: return@firstOrNull false
      m.stroke.isRestylable() &&
        m.stroke.halfFootprint() < tolerance &&
        m.stroke.covers(point, ar, tolerance)
    }
    if (idx != null) {
      val line = scene[idx] as Mark.Ink
      if (owned(line.stroke.strokeId)) {
        // Step outwards from the line's nearest centre through the tap; if
        // any step lands on ink, the tap opens a new region instead.
        val center = nearestCentre(line.stroke, point, ar)
        if (center != null) {
          val dx = point.x - center.first
          // Dividing y by ar puts both axes in the same units as the centre.
          val dy = point.y / ar - center.second
          val d = hypot(dx.toDouble(), dy.toDouble()).toFloat()
          // A tap on the centre gives no direction, and d would divide by zero.
          if (!(d < 1e-6f)) {
            val n = 16
            for (k in 1..n) {
              // 16 steps reach twice the tolerance; with tolerance 0.01, t runs from 0.00125 to
              // 0.02.
              val t = tolerance * 2f * k / n
              val corner = NormalizedPoint(
                point.x + dx / d * t,
                (point.y / ar + dy / d * t) * ar,
                null,
                null,
              )
              // Any ink counts here, owned or not, with zero slop.
              if (scene.any { it is Mark.Ink && it.stroke.covers(corner, ar, 0f) }) {
                return FillTarget.NewRegion
              }
            }
          }
        }
        // Reached when the centre is null, the tap sits on it, or no step hit ink.
        return FillTarget.Stroke(line.stroke.strokeId, line.stroke.colorArgb)
      }
    }
    return FillTarget.NewRegion
  }
}
