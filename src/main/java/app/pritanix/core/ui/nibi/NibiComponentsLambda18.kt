/*
 * Captures every argument of a NibiIconDisc call, including the nullable border colour and the two
 * flag words, and repeats that call with the composer passed as the first argument.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Restarts [NibiIconDisc] with the captured arguments.
 */
internal class NibiComponentsLambda18(
    private val icon: ImageVector,
    private val modifier: Modifier,
    private val size: Float,
    private val tint: Long,
    private val background: Long,
    private val border: Color?,
    private val changed: Int,
    private val changed1: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val icon: ImageVector = icon
        val modifier: Modifier = modifier
        val size: Float = size
        val tint: Long = tint
        val background: Long = background
        // May be null; it is passed on as it is.
        val border: Color? = border
        val `$composer`: GapComposer = p1 as GapComposer
        // Bit 0 is set on the first flag word before Updater.updateChangedFlags, so 0b1000 becomes
        // 0b1001; changed1 passes through untouched.
        val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
        NibiIconDisc(
            icon = icon,
            modifier = modifier,
            size = size,
            tint = tint,
            background = background,
            border = border,
            composer = `$composer`,
            changed = `$changed`,
            changed1 = changed1,
        )
        return Unit
    }
}
