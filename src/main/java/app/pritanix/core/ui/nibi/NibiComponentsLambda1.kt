/*
 * Holds the arguments of one NibiTextAction call so that the call can be run again with a composer
 * supplied as the first argument. The second argument is ignored. changed1 is forwarded as stored.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/**
 * Restarts [NibiTextAction] with the captured arguments.
 */
internal class NibiComponentsLambda1(
    private val text: String,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val color: Long,
    private val enabled: Boolean,
    private val style: TextStyle,
    private val changed: Int,
    private val changed1: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val text: String = text
        val onClick: () -> Unit = onClick
        val modifier: Modifier = modifier
        val color: Long = color
        val enabled: Boolean = enabled
        val style: TextStyle = style
        val `$composer`: GapComposer = p1 as GapComposer
        // Bit 0 is set on the stored flags before Updater.updateChangedFlags adjusts them; for
        // example, stored 0b110 becomes 0b111 first.
        val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
        NibiTextAction(
            text = text,
            onClick = onClick,
            modifier = modifier,
            color = color,
            enabled = enabled,
            style = style,
            composer = `$composer`,
            changed = `$changed`,
            changed1 = changed1,
        )
        return Unit
    }
}
