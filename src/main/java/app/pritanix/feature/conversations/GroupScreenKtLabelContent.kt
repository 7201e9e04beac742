/*
 * Holds two small Compose bodies selected by kind. One resolves a string resource and draws it in
 * the danger or the primary text color; the other draws a Radio whose selection comes from flag.
 * The two public constructors store their arguments in different roles: value holds the resource
 * id for kind 0 but the changed flags for kind 1.
 */
package app.pritanix.feature.conversations

import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.feature.widget.WidgetEntryScreenKt
import kotlin.io.ByteStreamsKt

/**
 * Composable content: [kind] 0 shows a string resource as text (red when [flag] is set),
 * 1 shows a radio button selected by [flag].
 */
class GroupScreenKtLabelContent private constructor(
    private val kind: Byte,
    private val value: Int,
    private val flag: Boolean,
) : (Any?, Any?) -> Any? {

    constructor(textRes: Int, danger: Boolean) : this(0, textRes, danger)

    constructor(selected: Boolean, changedFlags: Int) : this(1, changedFlags, selected)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (kind.toInt()) {
            0 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Draws unless the low two bits of changed equal 2 and skipping is allowed;
                // changed = 0 always draws.
                if (composer.shouldExecute(1 and changed, (changed and 3) != 2)) {
                    TextKt.Text_Nvy7gAk(
                        ByteStreamsKt.stringResource(value, composer), null,
                        if (flag) NibiColors.Danger else NibiColors.TextPrimary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        null, composer, 0, 0, 262138
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val composer = p1 as GapComposer
                // 1 is or-ed into the stored flags before they pass through updateChangedFlags to
                // Radio.
                WidgetEntryScreenKt.Radio(flag, composer, Updater.updateChangedFlags(1 or value))
                return unit
            }
        }
    }
}
