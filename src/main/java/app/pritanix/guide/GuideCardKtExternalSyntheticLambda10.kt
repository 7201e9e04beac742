/*
 * Renders one of four composable bodies, chosen by classId: a single page of the guide pager, or
 * one of three navigation destinations. The page body is a hand-built column holding an animation,
 * a title and a body text. Each route body reads its arguments from a NavBackStackEntry, builds
 * callbacks that capture the NavHostController and onFinish, and passes them to a canvas or widget
 * entry screen. Every callback is cached through rememberedValue/updateRememberedValue, and each
 * such call reads the next slot in order. So the number and order of these remember steps must
 * stay the same on every composition.
 */
package app.pritanix.guide

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.`NavController$$ExternalSyntheticLambda0`
import androidx.navigation.NavHostController

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.QrCodeKtExternalSyntheticLambda0
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.NewNoteStart
import app.pritanix.feature.widget.WidgetEntryScreen
import app.pritanix.navigation.NibiNavHostKtExternalSyntheticLambda7
import app.pritanix.navigation.NibiNavHostKtExternalSyntheticLambda94
import app.pritanix.navigation.NibiNavHostKtExternalSyntheticLambda95
import app.pritanix.navigation.NibiNavHostKtNibiNavHost3514311

import kotlin.reflect.KFunction

/**
 * Shared composable lambda body; [classId] selects the guide page content (0),
 * the draft canvas route (1), the widget entry route (2) or the note canvas route (other).
 */
class GuideCardKtExternalSyntheticLambda10(
    val primary: Any?,
    val secondary: Any?,
    val classId: Byte,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    /**
     * The p1 and p4 parameters are never read. p2 is the page index in case 0 and the back stack
     * entry otherwise, and p3 is always the Composer. Every branch returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        // Shared by cases 1 and 2, this stays empty when the entry has no conversationId argument.
        var conversationId = ""
        when (this.classId.toInt()) {
            0 -> {
                val steps = this.primary as List<*>
                val pagerState = this.secondary as DefaultPagerState
                // The page index selects steps[page], so it must be within the range of steps, or
                // the lookups below throw.
                val page = p2 as Int
                val composer = p3 as Composer
                val modifier = Modifier.padding(horizontal = 16.dp)
                // Inlined Column: measure policy, node creation and node updates
                val measurePolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                // The key hash, the local map and the materialized modifier are all read before
                // the node starts, because the Updater calls below write them into it.
                val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                val localMap = composer.currentCompositionLocalMap
                val materialized = composer.materializeModifier(modifier)
                // On first composition a new layout node is created; on later compositions the
                // existing node is reused. This start must be matched by the endNode call after
                // the children.
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(ComposeUiNode.Constructor)
                } else {
                    composer.useNode()
                }
                Updater.set_impl(composer, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(composer, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                Updater.set_impl(composer, compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                // The key hash must be written before this call, and the modifier after it, as in
                // the order shown.
                Updater.reconcile_impl(composer)
                Updater.set_impl(composer, materialized, ComposeUiNode.SetModifier)
                // The active flag is true only for the page the pager currently shows. For
                // example, with currentPage 2 and page 1 it is false.
                GuideAnimation((steps[page] as GuideStep).scene, pagerState.currentPage == page, null, composer, 0)
                // The title and body fields of GuideStep are string resource ids, resolved here
                // for the current configuration.
                val title = stringResource((steps[page] as GuideStep).title, composer)
                val titleStyle = composer.consume(LocalTypography).titleMedium
                TextKt.Text_Nvy7gAk(title, Modifier.padding(top = 16.dp), NibiColors.TextPrimary,
                    0L, null, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 48, 0, 131064)
                val body = stringResource((steps[page] as GuideStep).body, composer)
                val bodyStyle = composer.consume(LocalTypography).bodyMedium
                // The minimum height of 84dp keeps the body area at least that tall, even when the
                // text is a single line.
                TextKt.Text_Nvy7gAk(body, Modifier.padding(top = 4.dp).heightIn(min = 84.dp), NibiColors.TextSecondary,
                    0L, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 48, 0, 131064)
                // Closes the column node opened by startReusableNode; the animation and both texts
                // above become its children.
                composer.endNode()
                return Unit
            }
            1 -> {
                val controller = this.primary as NavHostController
                val onFinish = this.secondary as Function0<*>
                val entry = p2 as NavBackStackEntry
                val composer = p3 as Composer
                // A missing arguments bundle and a missing key both leave conversationId
                // unchanged.
                val conversationArg = entry.arguments?.getString("conversationId")
                if (conversationArg != null) {
                    conversationId = conversationArg
                }
                // The canvas is keyed per conversation, for example conversationId "42" gives
                // "draft:42".
                val draftKey = "draft:$conversationId"
                // Only the exact strings "camera" and "gallery", or a value starting with
                // "paper:", select a start mode. Anything else, or no argument at all, gives null.
                val startArg = entry.arguments?.getString("start")
                val start: NewNoteStart? = if (startArg != null) {
                    when {
                        startArg == "camera" -> NewNoteStart.Camera
                        startArg == "gallery" -> NewNoteStart.Gallery
                        startArg.startsWith("paper:") -> {
                            // "paper:<hex value>[:<label>]"
                            val parts = startArg.removePrefix("paper:").split(':', limit = 2)
                            // The colour is parsed as unsigned hex without a prefix. "1a2b" gives
                            // 0x1a2bu, while "0x1a2b", non-hex text, or more than eight digits
                            // give null, and the whole start becomes null.
                            val paperColour = parts[0].toUIntOrNull(16)
                            if (paperColour != null) {
                                val label = parts.getOrNull(1)
                                // A missing label, or an empty one as in "paper:1a2b:", becomes
                                // null.
                                NewNoteStart.Paper(paperColour, if (label != null && label.length > 0) label else null)
                            } else {
                                null
                            }
                        }
                        else -> null
                    }
                } else {
                    null
                }
                // The calls are joined with the non-short-circuit or, so every changed call runs
                // each time. Each call records its input in its own slot, and skipping one would
                // shift the slots that follow.
                val changed = composer.changedInstance(entry) or composer.changedInstance(controller) or
                    composer.changed(onFinish)
                var onResult = composer.rememberedValue()
                // The callback is rebuilt when any input changed, or on first composition when the
                // slot is still empty; otherwise the cached instance is reused.
                if (changed || onResult === Composer.Empty) {
                    onResult = NibiNavHostKtExternalSyntheticLambda94(entry, controller, onFinish, 1.toByte())
                    composer.updateRememberedValue(onResult)
                }
                // The back and dismiss callbacks depend only on the controller, so a new entry or
                // onFinish keeps them cached. They differ only by the tag passed along with the
                // controller.
                val changedController = composer.changedInstance(controller)
                var onBack = composer.rememberedValue()
                if (changedController || onBack === Composer.Empty) {
                    onBack = `NavController$$ExternalSyntheticLambda0`(controller, 13.toByte())
                    composer.updateRememberedValue(onBack)
                }
                val changedController2 = composer.changedInstance(controller)
                var onDismiss = composer.rememberedValue()
                if (changedController2 || onDismiss === Composer.Empty) {
                    onDismiss = `NavController$$ExternalSyntheticLambda0`(controller, 14.toByte())
                    composer.updateRememberedValue(onDismiss)
                }
                // The draft key is the first argument and the raw conversationId is the fourth;
                // the parsed start mode is passed through as is.
                CutAlign.CanvasScreen(draftKey, null, null, conversationId, null, onResult as Function1<*, *>, null,
                    onBack as Function0<*>, start, onDismiss as Function0<*>, false, false, null, composer, 0, 0, 7254)
                return Unit
            }
            2 -> {
                val controller = this.primary as NavHostController
                val onFinish = this.secondary as Function0<*>
                val entry = p2 as NavBackStackEntry
                val composer = p3 as Composer
                val conversationArg = entry.arguments?.getString("conversationId")
                if (conversationArg != null) {
                    conversationId = conversationArg
                }
                // This is true only when source is exactly "spen"; a missing argument gives false.
                // Likewise, startNew is true only for start equal to "new".
                val fromPen = entry.arguments?.getString("source") == "spen"
                val noteId = entry.arguments?.getString("noteId")
                val startNew = entry.arguments?.getString("start") == "new"
                val onPen: KFunction<*>?
                if (fromPen) {
                    // The remember call runs in only one branch, so each branch opens its own
                    // replace group with a distinct key. The else branch opens an empty group,
                    // which keeps the slot positions of the later remember steps aligned when
                    // fromPen changes between compositions.
                    composer.startReplaceGroup(-1066058639)
                    val changed = composer.changedInstance(controller) or composer.changed(onFinish)
                    var remembered = composer.rememberedValue()
                    if (changed || remembered === Composer.Empty) {
                        remembered = NibiNavHostKtNibiNavHost3514311(controller, onFinish, 0.toByte())
                        composer.updateRememberedValue(remembered)
                    }
                    onPen = remembered as KFunction<*>
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(-1066036227)
                    composer.endReplaceGroup()
                    onPen = null
                }
                // The note and canvas openers are keyed on both the controller and conversationId,
                // so a new conversation rebuilds them. They differ only by their tag, 1 or 2.
                val changed = composer.changedInstance(controller) or composer.changed(conversationId)
                var onOpenNote = composer.rememberedValue()
                if (changed || onOpenNote === Composer.Empty) {
                    onOpenNote = NibiNavHostKtExternalSyntheticLambda7(controller, conversationId, 1.toByte())
                    composer.updateRememberedValue(onOpenNote)
                }
                val changed2 = composer.changedInstance(controller) or composer.changed(conversationId)
                var onOpenCanvas = composer.rememberedValue()
                if (changed2 || onOpenCanvas === Composer.Empty) {
                    onOpenCanvas = NibiNavHostKtExternalSyntheticLambda7(controller, conversationId, 2.toByte())
                    composer.updateRememberedValue(onOpenCanvas)
                }
                // The close callback is built from the same class as the pen callback, with tag 1
                // instead of 0.
                val changed3 = composer.changedInstance(controller) or composer.changed(onFinish)
                var onClose = composer.rememberedValue()
                if (changed3 || onClose === Composer.Empty) {
                    onClose = NibiNavHostKtNibiNavHost3514311(controller, onFinish, 1.toByte())
                    composer.updateRememberedValue(onClose)
                }
                // onPen is null unless the entry came from the pen source. The composable lambda
                // is wrapped with rememberComposableLambda so that it is kept across
                // recompositions under a fixed key.
                WidgetEntryScreen(conversationId, noteId, startNew, onOpenNote as Function1<*, *>,
                    onOpenCanvas as Function1<*, *>, onClose as Function0<*>, null,
                    rememberComposableLambda(-1002557729,
                        QrCodeKtExternalSyntheticLambda0(controller, conversationId, 9.toByte()), composer),
                    onPen as Function0<*>?, null, composer, 12582912)
                return Unit
            }
            else -> {
                val controller = this.primary as NavHostController
                val onFinish = this.secondary as Function0<*>
                val entry = p2 as NavBackStackEntry
                val composer = p3 as Composer
                // Missing arguments fall back to defaults: an empty noteId, and false for both
                // comments and joining.
                val noteId = entry.arguments?.getString("noteId") ?: ""
                val showComments = entry.arguments?.getBoolean("comments") ?: false
                val joining = entry.arguments?.getBoolean("joining") ?: false
                val changed = composer.changedInstance(entry) or composer.changedInstance(controller) or
                    composer.changed(onFinish)
                var onResult = composer.rememberedValue()
                if (changed || onResult === Composer.Empty) {
                    // The result callback is the same class as in the draft route, but with tag 0
                    // instead of 1.
                    onResult = NibiNavHostKtExternalSyntheticLambda94(entry, controller, onFinish, 0.toByte())
                    composer.updateRememberedValue(onResult)
                }
                // The back, leave and dismiss callbacks are keyed on the controller only, and
                // differ only by tags 0, 1 and 2.
                val changedController = composer.changedInstance(controller)
                var onBack = composer.rememberedValue()
                if (changedController || onBack === Composer.Empty) {
                    onBack = NibiNavHostKtExternalSyntheticLambda95(controller, 0.toByte())
                    composer.updateRememberedValue(onBack)
                }
                val changedController2 = composer.changedInstance(controller)
                var onLeave = composer.rememberedValue()
                if (changedController2 || onLeave === Composer.Empty) {
                    onLeave = NibiNavHostKtExternalSyntheticLambda95(controller, 1.toByte())
                    composer.updateRememberedValue(onLeave)
                }
                val changedController3 = composer.changedInstance(controller)
                var onDismiss = composer.rememberedValue()
                if (changedController3 || onDismiss === Composer.Empty) {
                    onDismiss = NibiNavHostKtExternalSyntheticLambda95(controller, 2.toByte())
                    composer.updateRememberedValue(onDismiss)
                }
                // The noteId is passed as both the first and third arguments, with no
                // conversationId, unlike the draft route. The comments and joining flags come
                // straight from the arguments.
                CutAlign.CanvasScreen(noteId, null, noteId, null, null, onResult as Function1<*, *>,
                    onBack as Function0<*>, onLeave as Function0<*>, null, onDismiss as Function0<*>,
                    showComments, joining, null, composer, 0, 0, 4378)
                return Unit
            }
        }
    }
}
