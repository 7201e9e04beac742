/*
 * Serves two separate uses chosen by kind, with value cast to a different type in each. Kind 0
 * treats value as a String and draws it through ButtonContent, with no icon and in the primary
 * text colour, only when the change flags allow it. Any other kind treats value as a callback and
 * builds a modifier: it reads the handle colour from LocalTextSelectionColors, keeps one
 * remembered draw lambda keyed on that colour, the callback and enabled, and returns the first
 * argument's modifier with drawWithCache applied.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.foundation.text.selection.`AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda9`
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.CacheDrawScope
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.draw.drawWithCache
import app.pritanix.core.designsystem.theme.NibiColors

/**
 * Kind 0 draws a button label via [ButtonContent]; any other kind adds a cached draw
 * modifier tinted with the text selection handle colour.
 */
internal class NibiComponentsLambda27(
    private val value: Any,
    private val enabled: Boolean,
    private val kind: Int,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any? = when (this.kind) {
        0 -> {
            // For kind 0, value must be a String; anything else throws ClassCastException here.
            val text: String = value as String
            val `$composer`: GapComposer = p2 as GapComposer
            val `$changed`: Int = p3 as Int
            if (`$composer`.shouldExecute(`$changed` and 1, `$changed` and 0b10001 != 0b10000)) {
                // A fixed flag word, 3120, is passed instead of the caller's flags.
                ButtonContent(
                    text = text,
                    icon = null,
                    enabled = enabled,
                    color = NibiColors.TextPrimary,
                    composer = `$composer`,
                    changed = 3120,
                )
            } else {
                `$composer`.skipToGroupEnd()
            }
            Unit
        }
        
        else -> {
            val handles: () -> Unit = value as () -> Unit
            val `$this$composed`: Modifier = p1 as Modifier
            val `$composer`: GapComposer = p2 as GapComposer
            // Opens a replace group that the end(false) call below closes; both calls run on every
            // path, so the group stays balanced.
            `$composer`.startReplaceGroup(-196777734)
            val handleColor: Long = `$composer`.consume(LocalTextSelectionColors).handleColor.value.toLong()
            // All three changed calls run on every composition before being combined, so the same
            // number of slots is read each time.
            val `$dirty`: Boolean = `$composer`.changed(handleColor)
            val `$dirty$iv`: Boolean = `$composer`.changed(handles)
            val `$dirty1`: Boolean = `$composer`.changed(enabled)
            val it: Any? = `$composer`.rememberedValue()
            // A new lambda is built on first composition, when rememberedValue returns
            // Composer.Empty, or when any of the three keys differ; otherwise the stored lambda is
            // reused and drawWithCache receives the same instance.
            if ((`$dirty` or `$dirty$iv` or `$dirty1`) || it === Composer.Empty) {
                val it: `AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda9` =
                    `AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda9`(handleColor, handles, enabled)
                `$composer`.updateRememberedValue(it)
                it
            } else {
                it
            }.let {
                val drawModifier: Modifier = `$this$composed`.drawWithCache(
                    onBuildDrawCache = it as CacheDrawScope.() -> DrawResult,
                )
                `$composer`.end(false)
                drawModifier
            }
        }
    }
}
