/*
 * Supplies composable content for two unrelated screens through one Function3 class, with kind
 * choosing the branch and the shared Any? fields recast to the types each branch needs. Each
 * public constructor fixes kind and fills the fields in its own order, so a field's meaning
 * depends on which constructor built the object. Compose calls invoke with a scope, the composer
 * and a changed-bits int. Kind 0 lays three weighted secondary buttons into a RowScope for an
 * invitation link, and kind 1 fills a BoxWithConstraints with the widget entry editor plus an
 * optional bottom panel. Both branches skip their body when the composer reports nothing to redo.
 */
package app.pritanix.feature.invitations

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.`DateInputKt$$ExternalSyntheticLambda2`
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
import androidx.compose.ui.platform.TestTagKt
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.domain.invitation.InvitationSummary
import app.pritanix.feature.canvas.CameraCaptureLambda0
import app.pritanix.feature.widget.WidgetEntryScreenKt
import app.pritanix.feature.widget.WidgetEntryScreenLambda5
import app.pritanix.feature.widget.WidgetEntryUiState
import app.pritanix.staging.R
import kotlin.io.ByteStreamsKt

// Composable content shared by two call sites, picked by [kind]:
// 0 is the QR / copy / share button row of an active link, 1 is the widget entry box content.
class ActiveLinksLambda12 private constructor(
    val kind: Byte,
    val flag: Boolean,
    val mutableState: MutableState<*>,
    val summaryOrOnClose: Any?,
    val clipboardOrOnChange: Any?,
    val text: String,
    val linkOrOptionsContent: Any?,
    val copiedIdOrUiState: Any?,
    val contextOrOnAction: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Builds the kind 1 variant: onClose goes into summaryOrOnClose, onChange into
     * clipboardOrOnChange, optionsContent into linkOrOptionsContent, state into copiedIdOrUiState,
     * onAction into contextOrOnAction, and focusEditor into flag.
     */
    constructor(
        state: WidgetEntryUiState,
        focusEditor: Boolean,
        onClose: Function0<*>?,
        onChange: Function1<*, *>?,
        optionsContent: Function3<*, *, *, *>?,
        onAction: Function1<*, *>?,
        text: String,
        mutableState: MutableState<*>,
    ) : this(1, focusEditor, mutableState, onClose, onChange, text, optionsContent, state, onAction)

    /**
     * Builds the kind 0 variant: showQr becomes flag and label becomes text, while summary,
     * clipboard, link, copiedId and context fill the same slots that kind 1 uses for its callbacks
     * and state.
     */
    constructor(
        showQr: Boolean,
        mutableState: MutableState<*>,
        summary: InvitationSummary,
        clipboard: ClipboardManager,
        label: String,
        link: String,
        copiedId: MutableState<*>,
        context: Context,
    ) : this(0, showQr, mutableState, summary, clipboard, label, link, copiedId, context)

    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any? {
        // Only 0 selects the link buttons; every other value goes to the widget entry branch.
        when (kind.toInt()) {
            0 -> {
                // These casts assume the kind 0 constructor built the object, because the same
                // slots hold different types for kind 1.
                val summary = summaryOrOnClose as InvitationSummary
                val clipboard = clipboardOrOnChange as ClipboardManager
                val link = linkOrOptionsContent as String
                val copiedId = copiedIdOrUiState as MutableState<*>
                val context = contextOrOnAction as Context
                val scope = p1 as RowScope
                val composer = p2 as GapComposer
                var changed = p3 as Int
                // When the caller left the scope's change bits (values 2 and 4) unset, they are
                // filled in here: 4 if the scope changed since the last composition, 2 if not.
                if ((changed and 6) == 0) {
                    changed = changed or if (!composer.changed(scope)) 2 else 4
                }
                // (changed and 0x13) == 18 means the scope is known to be unchanged and bit 1
                // isn't forcing a run; only then may shouldExecute let the body be skipped, which
                // leads to skipToGroupEnd below.
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    // The label follows flag, so while the QR is shown the button offers to hide
                    // it.
                    val qrLabel = ByteStreamsKt.stringResource(
                        if (flag) R.string.links_hide_qr else R.string.links_show_qr,
                        composer,
                    )
                    val qrIcon = NibiIcons.ScanQrCode
                    // Each of the three buttons gets the same scope.weight() modifier, so they
                    // share the row's width equally.
                    val qrModifier = scope.weight()
                    // The toggle callback is rebuilt only when mutableState, flag or summary
                    // changes; otherwise the instance stored in the composition slot is reused, so
                    // the button doesn't receive a new lambda on every recomposition.
                    val qrChanged = composer.changed(mutableState) or composer.changed(flag) or
                        composer.changedInstance(summary)
                    var onToggleQr = composer.rememberedValue()
                    val empty = Composer.Empty
                    // Composer.Empty marks a slot that was never written, as on first composition,
                    // so a callback is always created then.
                    if (qrChanged || onToggleQr === empty) {
                        onToggleQr = CameraCaptureLambda0(flag, summary, mutableState, 2.toByte())
                        composer.updateRememberedValue(onToggleQr)
                    }
                    NibiIconsKt.NibiSecondaryButton_wqdebIU(
                        qrLabel, onToggleQr as Function0<*>, qrModifier, false, false, qrIcon, 0L,
                        0L, null, composer, 0, 472,
                    )
                    // The copy button reads Copied only for the invitation whose id copiedId
                    // holds; for example, with copiedId "abc" the row with invitationId "abc"
                    // shows Copied and every other row shows Copy.
                    val copyLabel = ByteStreamsKt.stringResource(
                        if ((copiedId.value as String?) == summary.invitationId) {
                            R.string.common_copied
                        } else {
                            R.string.links_copy
                        },
                        composer,
                    )
                    val copyIcon = NibiIcons.Link
                    val copyModifier = scope.weight()
                    val clipboardChanged = composer.changedInstance(clipboard)
                    // The copy callback captures clipboard, text, link, summary and copiedId, so a
                    // change to any of them replaces the remembered instance.
                    val copyChanged = composer.changed(text) or clipboardChanged or composer.changed(link) or
                        composer.changed(copiedId) or composer.changedInstance(summary)
                    var onCopy = composer.rememberedValue()
                    if (copyChanged || onCopy === empty) {
                        onCopy = `DateInputKt$$ExternalSyntheticLambda2`(
                            clipboard, text, link, summary, copiedId, 7.toByte(),
                        )
                        composer.updateRememberedValue(onCopy)
                    }
                    NibiIconsKt.NibiSecondaryButton_wqdebIU(
                        copyLabel, onCopy as Function0<*>, copyModifier, false, false, copyIcon, 0L,
                        0L, null, composer, 0, 472,
                    )
                    val shareLabel = ByteStreamsKt.stringResource(R.string.common_share, composer)
                    val shareIcon = NibiIcons.Share
                    val shareModifier = scope.weight()
                    // Sharing needs only the context and the link, so only those two cause a new
                    // ActiveLinksLambda16 to be made.
                    val shareChanged = composer.changedInstance(context) or composer.changed(link)
                    var onShare = composer.rememberedValue()
                    if (shareChanged || onShare === empty) {
                        // Kind 0 of ActiveLinksLambda16 hands the context and the link to share.
                        onShare = ActiveLinksLambda16(context, link, 0.toByte())
                        composer.updateRememberedValue(onShare)
                    }
                    NibiIconsKt.NibiSecondaryButton_wqdebIU(
                        shareLabel, onShare as Function0<*>, shareModifier, false, false, shareIcon,
                        0L, 0L, null, composer, 0, 472,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Here the slots are read back in the kind 1 layout, and any of the four callbacks
                // may be null.
                val uiState = copiedIdOrUiState as WidgetEntryUiState
                val onClose = summaryOrOnClose as Function0<*>?
                val onChange = clipboardOrOnChange as Function1<*, *>?
                val optionsContent = linkOrOptionsContent as Function3<*, *, *, *>?
                val onAction = contextOrOnAction as Function1<*, *>?
                val scope = p1 as BoxWithConstraintsScopeImpl
                val composer = p2 as GapComposer
                var changed = p3 as Int
                if ((changed and 6) == 0) {
                    changed = changed or if (!composer.changed(scope)) 2 else 4
                }
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    val conversationGone = uiState.conversationGone
                    // Editing needs a note id and an entry that is not unavailable, not loading
                    // and not in a gone conversation; for example, a loading state keeps editable
                    // false even when a note id is present.
                    val editable = uiState.noteId != null && !uiState.unavailable && !uiState.loading &&
                        !conversationGone
                    // Height left for the new-block panel below the editor.
                    val blockHeight = (scope.getMaxHeight_D9Ej5fM() - 64.0f - 32.0f) / 2.0f
                    val modifier = SizeKt.fillMaxSize(Modifier, 1.0f)
                    val focusEditor = flag
                    // blockHeight subtracts 64 and 32 from the box's max height and halves what is
                    // left; for example, a max height of 600 gives (600 - 64 - 32) / 2 = 252. The
                    // same value goes into the editor content and sets the bottom panel's height.
                    val content = WidgetEntryScreenLambda5(
                        onClose, uiState, conversationGone, editable, focusEditor, onChange, blockHeight,
                        optionsContent, onAction, text, mutableState,
                    )
                    // rememberComposableLambda keeps one lambda instance under a fixed key across
                    // recompositions and updates its captured block in place.
                    WidgetEntryScreenKt.WidgetBlurredContent(
                        focusEditor,
                        modifier,
                        Expect_jvmKt.rememberComposableLambda(2094481633, content, composer),
                        composer,
                        432,
                    )
                    // The bottom panel exists only while focusEditor is true. Each branch opens a
                    // replace group with its own key, so switching the flag replaces the panel's
                    // slots instead of reusing them, and composer.end(false) below closes
                    // whichever group was opened.
                    if (focusEditor) {
                        composer.startReplaceGroup(-837941725)
                        // The panel sits at the bottom centre, inset by 16 on the start, end and
                        // bottom edges, spans the full width and is blockHeight tall, and the test
                        // tag lets UI tests find it.
                        val blockModifier = TestTagKt.testTag(
                            SizeKt.height_3ABfNKs(
                                SizeKt.fillMaxWidth(
                                    OffsetKt.`padding_qDBjuR0$default`(
                                        scope.align(Modifier, Alignment.BottomCenter),
                                        16.0f, 0.0f, 16.0f, 16.0f, 2,
                                    ),
                                    1.0f,
                                ),
                                blockHeight,
                            ),
                            "widget-entry.new-block",
                        )
                        // This sequence emits a Box layout node step by step: a TopStart box
                        // measure policy, the current composition locals, the composite key hash
                        // and the materialized modifier are written to the node.
                        val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                        val keyHash = composer.compositeKeyHashCode.hashCode()
                        val localMap = composer.currentCompositionLocalScope()
                        val materializedModifier = ZIndexModifierKt.materializeModifier(composer, blockModifier)
                        composer.startReusableNode()
                        // A new node is created only while inserting; on recomposition the
                        // existing node is reused and only its properties are updated.
                        if (composer.inserting) {
                            composer.createNode(LayoutNode.Constructor)
                        } else {
                            composer.useNode()
                        }
                        // Updater.set_impl writes each value to the node when the node is new or
                        // when the value differs from the last one written.
                        Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                        Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                        Updater.set_impl(composer, keyHash, ComposeUiNode.SetCompositeKeyHash)
                        Updater.reconcile_impl(composer)
                        Updater.set_impl(composer, materializedModifier, ComposeUiNode.SetModifier)
                        // When no optionsContent is supplied, the panel shows
                        // defaultNewNoteOptions.
                        WidgetEntryScreenKt.NewNoteOptions(
                            optionsContent ?: WidgetEntryScreenKt.defaultNewNoteOptions,
                            composer,
                            0,
                        )
                        // end(true) closes the node opened by startReusableNode, and only after it
                        // does end(false) close the replace group.
                        composer.end(true)
                    } else {
                        composer.startReplaceGroup(-845792289)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        // Both branches emit UI as a side effect, and the returned Unit carries nothing.
        return Unit
    }
}
