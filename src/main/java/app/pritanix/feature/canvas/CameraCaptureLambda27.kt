/*
 * Builds one of two side tool buttons for the capture sheet, chosen by which public constructor
 * ran: (state, enabled) gives classId 0 and the camera-switch button, while (enabled, state) gives
 * classId 1 and the shutter. Both roles skip their body when the changed bits in i allow it. Both
 * also keep their click handler in the composer's remembered slot.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.staging.R
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2

/** Side tools while shooting: the camera-switch button, or the shutter. */
class CameraCaptureLambda27 private constructor(
    private val classId: Byte,
    private val state: MutableState<Boolean>,
    private val enabled: Boolean
) : Function2<Composer, Int, Any> {

    /**
     * The order of the arguments, not their names, selects the role, so swapping the two arguments
     * switches between the switch button and the shutter.
     */
    constructor(state: MutableState<Boolean>, enabled: Boolean) : this(0, state, enabled)

    constructor(enabled: Boolean, state: MutableState<Boolean>) : this(1, state, enabled)

    override fun invoke(composer: Composer, i: Int): Any {
        when (classId.toInt()) {
            0 -> {
                if (composer.shouldExecute(i and 1, (i and 3) != 2)) {
                    val icon = NibiIcons.SwitchCamera
                    val text = stringResource(R.string.camera_switch, composer)
                    // The switch icon is tinted Moss while state is true and uses the primary text
                    // colour otherwise.
                    val tint = if (state.value) NibiColors.Moss else NibiColors.TextPrimary
                    val changed: Boolean = composer.changed(state)
                    var rememberedValue: Any? = composer.rememberedValue()
                    // The handler is rebuilt whenever a different state instance is passed, so a
                    // click acts on the state in use now.
                    if (changed || rememberedValue === Composer.Empty) {
                        rememberedValue = FanPanelActionLambda(state, 16)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    SideToolButton(
                        icon,
                        text,
                        rememberedValue as Function0<Unit>,
                        null,
                        this.enabled,
                        tint,
                        null,
                        composer,
                        0,
                        72
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                if (composer.shouldExecute(i and 1, (i and 3) != 2)) {
                    var rememberedValue: Any? = composer.rememberedValue()
                    // The shutter handler is created only when the remembered slot is empty, so
                    // the handler from the first composition is reused after that.
                    if (rememberedValue === Composer.Empty) {
                        rememberedValue = FanPanelActionLambda(state, 17)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    val function = rememberedValue as Function0<Unit>
                    CutAlign.Shutter(this.enabled, function, composer, 48)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
