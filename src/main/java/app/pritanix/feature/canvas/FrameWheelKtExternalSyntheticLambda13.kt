/*
 * Serves two text-related jobs, chosen by classId. Id 0 sets semantics, giving the node the
 * captured string as its content description and marking it selected when first equals second. Any
 * other id adds the selection highlight for the global character range from first to second, for
 * one paragraph, to a shared target path. Because the path is only appended to, running it over
 * each paragraph builds one highlight across them all.
 */
package app.pritanix.feature.canvas

import android.graphics.Path
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.AndroidParagraph
import androidx.compose.ui.text.ParagraphInfo
import androidx.compose.ui.text.android.TextLayout

class FrameWheelKtExternalSyntheticLambda13(
    @JvmField val target: Any?,
    @JvmField val first: Int,
    @JvmField val second: Int,
    @JvmField val classId: Byte,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (classId.toInt()) {
            0 -> {
                val text = target as String
                val receiver = p1 as SemanticsPropertyReceiver
                receiver.contentDescription = text
                receiver.selected = first == second
                return Unit
            }
            else -> {
                val path = target as AndroidPath
                val paragraphInfo = p1 as ParagraphInfo
                val androidParagraph: AndroidParagraph = paragraphInfo.paragraph
                // The global offsets are converted to offsets within this paragraph, since the
                // paragraph's layout knows only its own text.
                val localIndex = paragraphInfo.toLocalIndex(first)
                val localIndex2 = paragraphInfo.toLocalIndex(second)
                val charSequence = androidParagraph.charSequence
                // A start above the end, or an offset outside the paragraph's text, throws with
                // the local values. For example, local offsets 5 and 3 fail even if both are
                // within the text.
                if (localIndex < 0 || localIndex > localIndex2 || localIndex2 > charSequence.length) {
                    val length = charSequence.length
                    throw IllegalArgumentException("start($localIndex) or end($localIndex2) is out of range [0..$length], or start > end!")
                }
                val selectionPath = Path()
                val textLayout: TextLayout = androidParagraph.layout
                // The platform layout writes the outline of the selected glyph runs into the fresh
                // path.
                textLayout.layout.getSelectionPath(localIndex, localIndex2, selectionPath)
                val topPadding = textLayout.topPadding
                // The layout's coordinates leave out its top padding, so a non-zero padding shifts
                // the path down, and an empty path is left as it is.
                if (topPadding != 0 && !selectionPath.isEmpty) {
                    selectionPath.offset(0.0f, topPadding.toFloat())
                }
                val androidPath = AndroidPath(selectionPath)
                // Move the paragraph-local path to its place in the whole text.
                androidPath.translate(Offset(0.0f, paragraphInfo.top))
                // The shifted outline is appended, so outlines from earlier paragraphs stay in the
                // target.
                path.addPath(androidPath)
                return Unit
            }
        }
    }
}
