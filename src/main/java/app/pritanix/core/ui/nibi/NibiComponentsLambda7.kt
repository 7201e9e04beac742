/*
 * Captures the fourteen arguments of a NibiTextField call plus its three flag words, and repeats
 * the call with the composer taken from the first argument; the second argument is ignored. The
 * three flag words are handled differently: the first gets bit 0 and an update, the second gets
 * only the update, and the third is left as it is. Every argument, including both callbacks and
 * the keyboard settings, is forwarded by name.
 */
package app.pritanix.core.ui.nibi

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Restarts [NibiTextField] with the captured arguments.
 */
internal class NibiComponentsLambda7(
    private val text: String,
    private val onValueChange: (String) -> Unit,
    private val label: String,
    private val modifier: Modifier,
    private val icon: ImageVector,
    private val isEnabled: Boolean,
    private val isReadOnly: Boolean,
    private val isSingleLine: Boolean,
    private val onAction: () -> Unit,
    private val placeholder: String,
    private val supportingText: String,
    private val keyboardOptions: KeyboardOptions,
    private val keyboardActions: KeyboardActions,
    private val isPassword: Boolean,
    private val changed: Int,
    private val changed1: Int,
    private val changed2: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? {
        val text: String = text
        val onValueChange: (String) -> Unit = onValueChange
        val label: String = label
        val modifier: Modifier = modifier
        val icon: ImageVector = icon
        val isEnabled: Boolean = isEnabled
        val isReadOnly: Boolean = isReadOnly
        val isSingleLine: Boolean = isSingleLine
        // A separate action callback kept apart from keyboardActions; both are forwarded.
        val onAction: () -> Unit = onAction
        val placeholder: String = placeholder
        val supportingText: String = supportingText
        val keyboardOptions: KeyboardOptions = keyboardOptions
        val keyboardActions: KeyboardActions = keyboardActions
        val isPassword: Boolean = isPassword
        val `$composer`: GapComposer = p1 as GapComposer
        // Only this word gets bit 0 set before Updater.updateChangedFlags; for example, 0b10
        // becomes 0b11.
        val `$changed`: Int = Updater.updateChangedFlags(changed or 1)
        // The second word goes through Updater.updateChangedFlags without bit 0 being set, so 0b10
        // stays 0b10 going in.
        val `$changed1`: Int = Updater.updateChangedFlags(changed1)
        // changed2 is forwarded exactly as stored.
        NibiTextField(
            text = text,
            onValueChange = onValueChange,
            label = label,
            modifier = modifier,
            icon = icon,
            isEnabled = isEnabled,
            isReadOnly = isReadOnly,
            isSingleLine = isSingleLine,
            onAction = onAction,
            placeholder = placeholder,
            supportingText = supportingText,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            isPassword = isPassword,
            composer = `$composer`,
            changed = `$changed`,
            changed1 = `$changed1`,
            changed2 = changed2,
        )
        return Unit
    }
}
