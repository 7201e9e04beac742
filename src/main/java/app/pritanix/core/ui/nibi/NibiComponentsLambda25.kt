/*
 * Stores a NibiCard call (its modifier, click handler, Long-packed colours, shape and content
 * lambda) and repeats it when invoked with a composer as the first argument; the second argument
 * is ignored.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

/**
 * Restarts [NibiCard] with the captured arguments.
 */
internal class NibiComponentsLambda25(
    private val modifier: Modifier,
    private val onClick: () -> Unit,
    private val containerColor: Long,
    private val contentColor: Long,
    private val shape: RoundedCornerShape,
    private val content: ComposableLambdaImpl,
    private val changed: Int,
    private val changed1: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val modifier: Modifier = modifier
        val onClick: () -> Unit = onClick
        val containerColor: Long = containerColor
        val contentColor: Long = contentColor
        val shape: RoundedCornerShape = shape
        // The content lambda held in the field is handed back on every repeat.
        val content: ComposableLambdaImpl = content
        val `$composer`: GapComposer = p1 as GapComposer
        // Only the first flag word gets bit 0 and passes through Updater.updateChangedFlags;
        // changed1 goes through as stored.
        val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
        NibiCard(
            modifier = modifier,
            onClick = onClick,
            containerColor = containerColor,
            contentColor = contentColor,
            shape = shape,
            content = content,
            composer = `$composer`,
            changed = `$changed`,
            changed1 = changed1,
        )
        return Unit
    }
}
