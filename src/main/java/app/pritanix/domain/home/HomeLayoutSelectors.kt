/*
 * Acts as a one-argument function whose behaviour is picked by classId. Some ids read a Comparable
 * key from a map entry: a Triple's second or third value, the entry key, or a TileSpot's page, row
 * or column. Other ids mark semantics as a heading, turn focus off, copy drawing items with one
 * field reset, read a comment id, build preset key strings or draw a small dot. Several ids only
 * cast their argument and return Unit.
 */
package app.pritanix.domain.home

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.PaperPreset
import app.pritanix.domain.drawing.Sticker
import app.pritanix.feature.canvas.TextWriting

private class HomeLayoutSelectors(private val classId: Byte) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? = when (this.classId) {
        // Each cast throws ClassCastException if the entry holds a different type.
        0.toByte() -> ((p0 as Map.Entry<*, *>).value as Triple<*, *, *>).second as Comparable<*>
        1.toByte() -> ((p0 as Map.Entry<*, *>).value as Triple<*, *, *>).third as Comparable<*>
        2.toByte() -> (p0 as Map.Entry<*, *>).key as Comparable<*>
        3.toByte() -> ((p0 as Map.Entry<*, *>).value as TileSpot).page
        4.toByte() -> ((p0 as Map.Entry<*, *>).value as TileSpot).row
        5.toByte() -> ((p0 as Map.Entry<*, *>).value as TileSpot).column
        6.toByte() -> (p0 as Map.Entry<*, *>).key as Comparable<*>
        7.toByte() -> (p0 as SemanticsPropertyReceiver).heading()
        // These cases do nothing but check the argument's type.
        8.toByte() -> { p0 as String; Unit }
        9.toByte() -> { p0 as SemanticsPropertyReceiver; Unit }
        10.toByte() -> (p0 as SemanticsPropertyReceiver).heading()
        11.toByte() -> (p0 as FocusProperties).run { canFocus = false }
        12.toByte() -> (p0 as FocusProperties).run { canFocus = false }
        13.toByte() -> (p0 as FocusProperties).run { canFocus = false }
        14.toByte() -> (p0 as Int)
        15.toByte() -> { p0 as Long; Unit }
        16.toByte() -> { p0 as Offset; Unit }
        17.toByte() -> { p0 as Long; Unit }
        18.toByte() -> (p0 as TextWriting).copy(index = 0)
        19.toByte() -> (p0 as TextWriting).copy(font = null)
        20.toByte() -> (p0 as ImageFrame).copy(bitmap = null)
        21.toByte() -> { p0 as Int; Unit }
        22.toByte() -> { p0 as Int; Unit }
        23.toByte() -> (p0 as Comment).commentId
        24.toByte() -> { p0 as Offset; Unit }
        // Each preset becomes "id:version", and the items are joined with the default ", "
        // separator.
        25.toByte() -> (p0 as List<PaperPreset>).joinToString { preset: PaperPreset -> "${preset.id}:${preset.version}" }
        26.toByte() -> (p0 as PaperPreset).let { preset -> "${preset.id}:${preset.version}" }
        // The 4.dp radius is converted to pixels using the DrawScope's density.
        27.toByte() -> (p0 as DrawScope).run { drawCircle(color = NibiColors.Moss, radius = 4.dp.toPx()) }
        28.toByte() -> { p0 as Boolean; Unit }
        else -> { p0 as Sticker; null }
    }
}
