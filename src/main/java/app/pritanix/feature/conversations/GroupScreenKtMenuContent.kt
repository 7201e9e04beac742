/*
 * Draws the group screen's overflow menu: a box holding an icon button and a dropdown whose open
 * state lives in expanded. The dropdown content is a second instance of the same class in kind 1.
 * That instance lists a manage item only when uiState.canManage is true and always lists the group
 * action item, each item's callback built from expanded together with manageState or actionState.
 * All click lambdas are remembered once per slot with no keys, so they keep the state objects seen
 * at first composition.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.feature.canvas.StickerStudioKtStateAction
import app.pritanix.settings.AppInfoKtStatePairAction

/**
 * Group overflow menu: [kind] 0 draws the menu button with its dropdown, 1 draws the dropdown items.
 */
class GroupScreenKtMenuContent private constructor(
    private val kind: Byte,
    private val expanded: MutableState<*>,
    private val uiState: GroupUiState,
    private val manageState: MutableState<*>,
    private val actionState: MutableState<*>,
) : (Any?, Any?, Any?) -> Any? {

    constructor(
        expanded: MutableState<*>,
        uiState: GroupUiState,
        manageState: MutableState<*>,
        actionState: MutableState<*>,
    ) : this(0, expanded, uiState, manageState, actionState)

    /**
     * Kind 1 constructor; it differs from the kind 0 one only in taking uiState before expanded,
     * so swapping those two arguments selects the other kind.
     */
    constructor(
        uiState: GroupUiState,
        expanded: MutableState<*>,
        manageState: MutableState<*>,
        actionState: MutableState<*>,
    ) : this(1, expanded, uiState, manageState, actionState)

    /**
     * p1 is the receiver scope and is not read; p2 is the composer and p3 the changed flags.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val unit = Unit
        val empty = Composer.Empty
        when (kind.toInt()) {
            0 -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                // Runs unless bit 16 is set and bit 1 clear in changed; 16 may skip, while 0 or 17
                // draws.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val boxPolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = ZIndexModifierKt.materializeModifier(composer, Modifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(LayoutNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater.set_impl(composer, boxPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater.set_impl(composer, hashCode, ComposeUiNode.SetCompositeKeyHash)
                    Updater.reconcile_impl(composer)
                    Updater.set_impl(composer, modifier, ComposeUiNode.SetModifier)
                    // The open and dismiss callbacks occupy consecutive remembered slots, so their
                    // order must stay as written.
                    var openMenu = composer.rememberedValue()
                    if (openMenu === empty) {
                        openMenu = StickerStudioKtStateAction(expanded, 26)
                        composer.updateRememberedValue(openMenu)
                    }
                    CardKt.IconButton(
                        openMenu as Function0<*>, null, false, null, null, HomeChatKt.menuButtonIcon,
                        composer, 1572870, 62
                    )
                    // The cast requires expanded to hold a Boolean; anything else throws here.
                    val isExpanded = expanded.value as Boolean
                    val surface = NibiColors.SurfaceElevated
                    val shape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16.0f)
                    var dismissMenu = composer.rememberedValue()
                    if (dismissMenu === empty) {
                        dismissMenu = StickerStudioKtStateAction(expanded, 27)
                        composer.updateRememberedValue(dismissMenu)
                    }
                    // The menu body is a kind 1 instance wrapped by rememberComposableLambda under
                    // a fixed key, which keeps the lambda's identity across recompositions.
                    AndroidMenu_androidKt.DropdownMenu_IlH_yew(
                        isExpanded, dismissMenu as Function0<*>, null, 0L, null, null,
                        shape, surface, 0.0f,
                        Expect_jvmKt.rememberComposableLambda(
                            1421349860,
                            GroupScreenKtMenuContent(uiState, expanded, manageState, actionState), composer
                        ),
                        composer, 48, 1852
                    )
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val composer = p2 as GapComposer
                val changed = p3 as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // Both branches open a replace group with distinct keys so the single
                    // end(false) below closes whichever one ran; the else branch emits nothing
                    // inside its group.
                    if (uiState.canManage) {
                        composer.startReplaceGroup(-648831211)
                        val manageText = HomeChatKt.manageItemText
                        var onManage = composer.rememberedValue()
                        if (onManage === empty) {
                            onManage = AppInfoKtStatePairAction(expanded, manageState, 3)
                            composer.updateRememberedValue(onManage)
                        }
                        AndroidMenu_androidKt.DropdownMenuItem(
                            manageText, onManage as Function0<*>, null,
                            HomeChatKt.manageItemIcon, false, null, null, composer, 3126, 500
                        )
                    } else {
                        composer.startReplaceGroup(-654973954)
                    }
                    composer.end(false)
                    val groupText = HomeChatKt.groupItemText
                    var onGroupAction = composer.rememberedValue()
                    if (onGroupAction === empty) {
                        // Pairs expanded with actionState, where the manage item paired it with
                        // manageState.
                        onGroupAction = AppInfoKtStatePairAction(expanded, actionState, 4)
                        composer.updateRememberedValue(onGroupAction)
                    }
                    AndroidMenu_androidKt.DropdownMenuItem(
                        groupText, onGroupAction as Function0<*>, null, HomeChatKt.groupItemIcon,
                        false, null, null, composer, 3126, 500
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }
}
