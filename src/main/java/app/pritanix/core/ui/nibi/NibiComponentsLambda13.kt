/*
 * Re-invokes a container composable around stored content: NibiActionRow for kind 0,
 * SelectionContainer for kind 1, and SimpleLayout for any other kind. The composer comes from the
 * first argument, and the second is ignored. The changed constructor argument is not kept. Each
 * branch instead sends a fixed flag word through Updater.updateChangedFlags, so the caller's flags
 * never reach the target.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.text.selection.SimpleLayout
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

/**
 * Restarts [NibiActionRow], [SelectionContainer] or [SimpleLayout], chosen by [kind].
 */
internal class NibiComponentsLambda13(
    private val modifier: Modifier,
    private val content: ComposableLambdaImpl,
    changed: Int,
    private val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? = when (this.kind) {
        0 -> {
            val modifier: Modifier = modifier
            val content: ComposableLambdaImpl = content
            val `$composer`: GapComposer = p1 as GapComposer
            // NibiActionRow gets 0b110111 (55), while the other two get 0b110001 (49); the two
            // values differ only in bits 1 and 2.
            val `$changed`: Int = Updater.updateChangedFlags(0b110111)
            NibiActionRow(
                modifier = modifier,
                content = content,
                composer = `$composer`,
                changed = `$changed`,
            )
            Unit
        }
        
        1 -> {
            val modifier: Modifier = modifier
            val content: ComposableLambdaImpl = content
            val `$composer`: GapComposer = p1 as GapComposer
            // SelectionContainer and SimpleLayout use the same constant.
            val `$changed`: Int = Updater.updateChangedFlags(0b110001)
            SelectionContainer(
                modifier = modifier,
                content = content,
                composer = `$composer`,
                changed = `$changed`,
            )
            Unit
        }
        
        else -> {
            val modifier: Modifier = modifier
            val content: ComposableLambdaImpl = content
            val `$composer`: GapComposer = p1 as GapComposer
            val `$changed`: Int = Updater.updateChangedFlags(0b110001)
            SimpleLayout(
                modifier = modifier,
                content = content,
                composer = `$composer`,
                changed = `$changed`,
            )
            Unit
        }
    }
}
