/*
 * Repeats a ButtonContent call with the stored label, optional icon, enabled state and tint,
 * taking the composer from the first argument.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Restarts [ButtonContent] with the captured arguments.
 */
internal class NibiComponentsLambda19(
    private val text: String,
    private val icon: ImageVector?,
    private val enabled: Boolean,
    private val tint: Color,
    private val changed: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val text: String = text
        val icon: ImageVector? = icon
        val enabled: Boolean = enabled
        // Stored as tint but handed to the color parameter.
        val tint: Color = tint
        val `$composer`: GapComposer = p1 as GapComposer
        // ButtonContent takes one flag word, so only this one is updated, with bit 0 set first;
        // for example, 0b10 becomes 0b11.
        val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
        ButtonContent(
            text = text,
            icon = icon,
            enabled = enabled,
            color = tint,
            composer = `$composer`,
            changed = `$changed`,
        )
        return Unit
    }
}
