package app.pritanix.data.revision

import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.EditKind
import app.pritanix.domain.drawing.RegionFill
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StyleEdit

/**
 * A decoded revision. Equality covers all six fields; list equality depends on element order, so
 * the same items in another order compare unequal.
 */
data class DecodedRevision(
    val aspectRatio: CanvasAspectRatio,
    val strokes: List<Stroke>,
    val stickers: List<Sticker>,
    val order: List<EditKind>,
    val fills: List<RegionFill>,
    val styles: List<StyleEdit>,
)
