/*
 * Captures all arguments of a NibiSecondaryButton call, including its colours as packed Long
 * values and its shape, and repeats the call with the composer supplied as the first argument; the
 * second argument is ignored.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Restarts [NibiSecondaryButton] with the captured arguments.
 */
internal class NibiComponentsLambda24(
    private val text: String,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val loading: Boolean,
    private val icon: ImageVector,
    private val contentColor: Long,
    private val containerColor: Long,
    private val shape: RoundedCornerShape,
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
        val enabled: Boolean = enabled
        val loading: Boolean = loading
        val icon: ImageVector = icon
        // Colours are held as Long rather than Color and are forwarded in that form to the
        // contentColor and containerColor parameters.
        val contentColor: Long = contentColor
        val containerColor: Long = containerColor
        val shape: RoundedCornerShape = shape
        val `$composer`: GapComposer = p1 as GapComposer
        // Bit 0 is set on the first flag word before Updater.updateChangedFlags, so 0b100 becomes
        // 0b101; changed1 is forwarded as stored.
        val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
        NibiSecondaryButton(
            text = text,
            onClick = onClick,
            modifier = modifier,
            enabled = enabled,
            loading = loading,
            icon = icon,
            contentColor = contentColor,
            containerColor = containerColor,
            shape = shape,
            composer = `$composer`,
            changed = `$changed`,
            changed1 = changed1,
        )
        return Unit
    }
}
