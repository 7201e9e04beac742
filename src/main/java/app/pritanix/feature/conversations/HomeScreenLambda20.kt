/*
 * Holds every argument of one HomeContent call, plus three changed masks, and repeats that call
 * when invoked with a composer. The captured values are passed positionally in field order, so
 * fields and HomeContent's parameters must stay in the same sequence; swapping two fields of the
 * same type would still compile but send callbacks to the wrong parameter. Only p1 is used, cast
 * to GapComposer; p2 is ignored and the result is always Unit.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import kotlin.Unit

/**
 * Nullable callbacks and values are passed on unchanged, null included; what a null means is left
 * to HomeContent.
 */
class HomeScreenLambda20(
    val state: HomeUiState,
    val topBar: kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, kotlin.Int, kotlin.Unit>?,
    val onCompose: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val onOpenChat: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>,
    val onOpenContact: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>,
    val onSearch: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>,
    val onRemove: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>?,
    val onReply: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>?,
    val onArchive: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>?,
    val listContent: kotlin.jvm.functions.Function5<kotlin.String, kotlin.String?, kotlin.Long, kotlin.Boolean, kotlin.Long?, kotlin.Unit>,
    val itemContent: kotlin.jvm.functions.Function4<kotlin.String, kotlin.Boolean, kotlin.Boolean, kotlin.Long?, kotlin.Unit>,
    val onPin: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>?,
    val onMute: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>?,
    val onDelete: kotlin.jvm.functions.Function1<kotlin.String, kotlin.Unit>?,
    val onSelect: kotlin.jvm.functions.Function1<kotlin.Int, kotlin.Unit>?,
    val onBack: kotlin.jvm.functions.Function0<kotlin.Unit>?,
    val emojiRepo: androidx.emoji2.text.MetadataRepo?,
    val modifier: androidx.compose.ui.Modifier?,
    val query: kotlin.String,
    val overlay: androidx.compose.runtime.internal.ComposableLambdaImpl,
    val onDismiss: kotlin.jvm.functions.Function0<kotlin.Unit>?,
    val compact: kotlin.Boolean,
    val onRetry: kotlin.jvm.functions.Function0<kotlin.Unit>?,
    val changed: kotlin.Int,
    val changed1: kotlin.Int,
    val changed2: kotlin.Int,
) : kotlin.jvm.functions.Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // A composer of any other type fails this cast.
        val composer = p1 as GapComposer
        // Only the first mask has its lowest bit forced on before updateChangedFlags; changed1 and
        // changed2 go through updateChangedFlags as stored.
        app.pritanix.feature.conversations.HomeContent(
            this.state,
            this.topBar,
            this.onCompose,
            this.onOpenChat,
            this.onOpenContact,
            this.onSearch,
            this.onRemove,
            this.onReply,
            this.onArchive,
            this.listContent,
            this.itemContent,
            this.onPin,
            this.onMute,
            this.onDelete,
            this.onSelect,
            this.onBack,
            this.emojiRepo,
            this.modifier,
            this.query,
            this.overlay,
            this.onDismiss,
            this.compact,
            this.onRetry,
            composer,
            Updater.updateChangedFlags(changed or 1),
            Updater.updateChangedFlags(changed1),
            Updater.updateChangedFlags(changed2),
        )
        // Unit is returned to satisfy the Any? result of Function2.
        return Unit
    }
}
