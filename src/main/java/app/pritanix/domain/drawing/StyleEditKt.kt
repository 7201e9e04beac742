@file:JvmName("StyleEditKt")

package app.pritanix.domain.drawing

/** Whether a restyle may recolor this stroke; erasers and fills keep their color. */
fun Stroke.isRestylable(): Boolean = tool != Tool.ERASER && tool != Tool.FILL

/**
 * The marks actually drawn: the list with every Restyle folded into its target and the
 * restyles themselves dropped.  The last restyle of a target wins.
 */
fun List<Mark>.resolvedStyles(): List<Mark> {
    // Returns this same list when there is nothing to fold.
    if (isEmpty() || none { it is Mark.Restyle }) return this
    val colors = HashMap<String, Int>()
    // Later restyles overwrite earlier ones, so list order picks the winner, not position relative
    // to the target.
    forEach { mark -> if (mark is Mark.Restyle) colors[mark.edit.targetId] = mark.edit.colorArgb }
    val out = ArrayList<Mark>()
    for (mark in this) {
        when (mark) {
            is Mark.Image -> out += mark
            is Mark.Restyle -> Unit
            is Mark.Ink -> {
                val color = colors[mark.stroke.strokeId]
                // An unchanged color or a non-restylable tool keeps the original mark instance.
                out += if (color != null && mark.stroke.isRestylable() && color != mark.stroke.colorArgb) {
                    Mark.Ink(mark.stroke.copy(colorArgb = color))
                } else mark
            }
            is Mark.Fill -> {
                // Fills are recolored without the isRestylable check, and a same-color restyle
                // still rewraps the existing fill.
                val color = colors[mark.fill.fillId]
                out += if (color != null) {
                    Mark.Fill(
                        if (color != mark.fill.colorArgb) {
                            RegionFill(
                                mark.fill.fillId,
                                mark.fill.authorUserId,
                                mark.fill.authorDeviceId,
                                mark.fill.gridWidth,
                                mark.fill.gridHeight,
                                mark.fill.algorithmVersion,
                                color,
                                mark.fill.packedMask(),
                            )
                        } else mark.fill,
                    )
                } else mark
            }
        }
    }
    return out
}
