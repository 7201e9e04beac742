package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.WrittenText
import kotlin.math.roundToInt

/**
 * The text writing currently in progress.
 *
 * [backgroundArgb] is the chosen background's **own** colour with **no opacity baked
 * in** — `null` meaning text with no background at all. The background opacity is
 * [boxOpacity], folded in only by [written].
 */
data class TextWriting(
    val stickerId: String,
    val text: String,
    val font: TextFont,
    val textArgb: Int,
    val backgroundArgb: Int?,
    val boxOpacity: Float,
    val boxPadding: Float?,
    val boxRoundness: Float?,
) {
    /** The written text — opacity folded into the background's alpha. */
    val written: WrittenText
        get() =
            WrittenText(
                text = text,
                font = font,
                textArgb = textArgb,
                backgroundArgb =
                    backgroundArgb?.let { bg ->
                        (bg and 0xFFFFFF) or (((boxOpacity * 255f).roundToInt()
                            .coerceIn(0, 255)) shl 24)
                    },
                boxPadding = boxPadding,
                boxRoundness = boxRoundness,
            )
}
