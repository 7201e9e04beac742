/*
 * Renders one of several small composable controls from a captured label, click callback and
 * enabled flag, with classId picking the control. Invoke takes the composer as its first argument
 * and the changed flags as its second. Ids 0 to 3 draw a side tool button in the Moss color with a
 * fixed icon, and each checks the changed flags so it can skip when nothing changed. Ids 4 and
 * above, including negative ids, hand the same three values to a card or pill in the conversations
 * feature and do no skip check of their own.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.graphics.vector.ImageVector
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.feature.conversations.HomeChatKt
import okhttp3.`Handshake$$ExternalSyntheticLambda0`

/**
 * The fields are fixed at construction, so each instance always renders the same control with the
 * same label and callback.
 */
class FrameWheelKtExternalSyntheticLambda1(
    @JvmField val label: String,
    @JvmField val onClick: Function0<*>?,
    @JvmField val enabled: Boolean,
    @JvmField val classId: Byte,
) : Function2<Any?, Any?, Any?> {

    /**
     * This constructor puts enabled before onClick and discards the Int argument, so callers that
     * also pass that Int still get the same instance as the primary constructor.
     */
    constructor(label: String, enabled: Boolean, onClick: Function0<*>?, ignored: Int, classId: Byte) :
        this(label, onClick, enabled, classId)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (classId.toInt()) {
            0 -> {
                val composer = p1 as GapComposer
                val changedFlags = p2 as Int
                // The body runs only when the low two bits of the flags are not 2, or when the
                // composer will not skip. For example, flags of 2 mean nothing changed and allow a
                // skip, so the previous output is reused.
                if (composer.shouldExecute(1 and changedFlags, (changedFlags and 3) != 2)) {
                    val icon: ImageVector = NibiIcons.RotateCcw
                    RadialControlsKt.SideToolButton_cd68TDI(icon, label, onClick, null, enabled, NibiColors.Moss, null, composer, 0, 72)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                val composer = p1 as GapComposer
                val changedFlags = p2 as Int
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 3) != 2)) {
                    val icon: ImageVector = NibiIcons.Check
                    // The stored wrapper is rebuilt only when onClick is a different instance or
                    // nothing is stored yet. Otherwise the same wrapper object is passed on each
                    // recomposition, which keeps the button's input stable.
                    val changed = composer.changed(onClick)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        remembered = `Handshake$$ExternalSyntheticLambda0`(onClick, 8.toByte())
                        composer.updateRememberedValue(remembered)
                    }
                    val rememberedClick = remembered as Function0<*>
                    // Only clickable when enabled and a click handler is present.
                    val clickable = enabled && onClick != null
                    // In this case the button gets the remembered wrapper rather than the raw
                    // onClick, so a null onClick still passes a non-null function, disabled
                    // through clickable.
                    RadialControlsKt.SideToolButton_cd68TDI(icon, label, rememberedClick, null, clickable, NibiColors.Moss, null, composer, 0, 72)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val composer = p1 as GapComposer
                val changedFlags = p2 as Int
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 3) != 2)) {
                    val icon: ImageVector = NibiIcons.Image
                    RadialControlsKt.SideToolButton_cd68TDI(icon, label, onClick, null, enabled, NibiColors.Moss, null, composer, 0, 72)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            3 -> {
                val composer = p1 as GapComposer
                val changedFlags = p2 as Int
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 3) != 2)) {
                    val icon: ImageVector = NibiIcons.Check
                    RadialControlsKt.SideToolButton_cd68TDI(icon, label, onClick, null, enabled, NibiColors.Moss, null, composer, 0, 72)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                val composer = p1 as GapComposer
                // The changed flags are ignored and a fixed flag of 1 is passed on, so
                // LiveNoteCard decides for itself whether to recompose.
                HomeChatKt.LiveNoteCard(label, enabled, onClick, composer, Updater.updateChangedFlags(1))
                return unit
            }
            else -> {
                val composer = p1 as GapComposer
                HomeChatKt.MossPill(label, enabled, onClick, composer, Updater.updateChangedFlags(1))
                return unit
            }
        }
    }
}
