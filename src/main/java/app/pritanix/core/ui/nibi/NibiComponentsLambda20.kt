/*
 * Holds the arguments of a NibiAvatar call (a name, modifier, bitmap, size and optional tint) and
 * repeats it when invoked with a composer as the first argument.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.graphics.Color

/**
 * Restarts [NibiAvatar] with the captured arguments.
 */
internal class NibiComponentsLambda20(
    private val name: String,
    private val modifier: Modifier,
    private val bitmap: AndroidImageBitmap,
    private val size: Float,
    private val tint: Color?,
    private val changed: Int,
    private val changed1: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val name: String = name
        val modifier: Modifier = modifier
        val bitmap: AndroidImageBitmap = bitmap
        val size: Float = size
        // Nullable tint, passed through as it is.
        val tint: Color? = tint
        val `$composer`: GapComposer = p1 as GapComposer
        // Bit 0 is set on the first flag word before Updater.updateChangedFlags. changed1 is
        // forwarded as stored, so only the first word is adjusted.
        val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
        NibiAvatar(
            name = name,
            modifier = modifier,
            bitmap = bitmap,
            size = size,
            tint = tint,
            composer = `$composer`,
            changed = `$changed`,
            changed1 = changed1,
        )
        return Unit
    }
}
