/*
 * Captures every argument of one of two composable calls and replays that call when invoked with a
 * composer; classId picks which call runs. The primary constructor is private, so the two public
 * constructors decide which field holds which argument.
 */
package app.pritanix.core.ui

import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

/** Re-invokes [SwipeToRevealRow] ([classId] 0) or `CutAlign.ToolWheel` ([classId] 1)
 *  with the captured arguments. */
class SwipeToRevealRowLambda1 private constructor(
    val classId: Byte,
    val title: Any?,
    val reveal: Any?,
    val subtitle: Any?,
    val onRevealChange: kotlin.jvm.functions.Function1<Any?, Any?>?,
    val onAction: kotlin.jvm.functions.Function0<Any?>?,
    val modifier: Any?,
    val enabled: Boolean,
    val actionLabel: Any?,
    val trailing: Boolean,
    val onActionClick: Function<*>?,
    val content: androidx.compose.runtime.internal.ComposableLambdaImpl,
    val changed: Int,
    val os: Short,
) : (Any?, Any?) -> Any {

    /**
     * In the row form, each field holds the argument of the same name. The defaults mask is
     * narrowed to Short, so only its low 16 bits are kept.
     */
    constructor(
        title: String?,
        reveal: RowReveal,
        subtitle: String?,
        onRevealChange: kotlin.jvm.functions.Function1<Any?, Any?>?,
        onAction: kotlin.jvm.functions.Function0<Any?>?,
        modifier: Modifier,
        enabled: Boolean,
        actionLabel: String?,
        trailing: Boolean,
        onActionClick: kotlin.jvm.functions.Function0<Any?>?,
        content: ComposableLambdaImpl,
        changed: Int,
        defaults: Int,
    ) : this(0, title, reveal, subtitle, onRevealChange, onAction, modifier, enabled, actionLabel, trailing, onActionClick, content, changed, defaults.toShort())

    /**
     * In the wheel form, arguments go into fields named for the row: items in title, selection in
     * subtitle, centerContent in reveal, itemContent in actionLabel, overlayContent in
     * onActionClick and onChange in modifier. invoke reads them back with the same mapping.
     */
    constructor(
        items: List<*>,
        selection: Any?,
        enabled: Boolean,
        trailing: Boolean,
        itemContent: kotlin.jvm.functions.Function3<app.pritanix.feature.canvas.ToolOption?, Int?, Boolean?, Any?>?,
        content: ComposableLambdaImpl,
        onSelect: kotlin.jvm.functions.Function1<Any?, Any?>?,
        onDismiss: kotlin.jvm.functions.Function0<Any?>?,
        centerContent: ComposableLambdaImpl,
        overlayContent: ComposableLambdaImpl,
        onChange: kotlin.jvm.functions.Function1<Any?, Any?>?,
        changed: Int,
        defaults: Int,
    ) : this(1, items, centerContent, selection, onSelect, onDismiss, onChange, enabled, itemContent, trailing, overlayContent, content, changed, defaults.toShort())

    override fun invoke(p1: Any?, p2: Any?): Any {
        return when (classId.toInt()) {
            // p1 is cast to the composer and p2 is ignored; changed is passed through
            // Updater.updateChangedFlags with its lowest bit set.
            0 -> SwipeToRevealRow(title as String?, reveal as RowReveal, subtitle as String?, onRevealChange, onAction, modifier as androidx.compose.ui.Modifier, enabled, actionLabel as String?, trailing, onActionClick as Function0<Any?>?, content, p1 as androidx.compose.runtime.GapComposer?, androidx.compose.runtime.Updater.updateChangedFlags(changed or 1), os.toInt())
            else -> app.pritanix.feature.canvas.CutAlign.ToolWheel(title as List<app.pritanix.feature.canvas.ToolOption>, subtitle, enabled as Boolean, trailing as Boolean, actionLabel as kotlin.jvm.functions.Function3<app.pritanix.feature.canvas.ToolOption?, Int?, Boolean?, Any?>?, content as androidx.compose.runtime.internal.ComposableLambdaImpl, onRevealChange as kotlin.jvm.functions.Function1<Any?, Any?>?, onAction as kotlin.jvm.functions.Function0<Any?>?, reveal as androidx.compose.runtime.internal.ComposableLambdaImpl, onActionClick as androidx.compose.runtime.internal.ComposableLambdaImpl, modifier as kotlin.jvm.functions.Function1<Any?, Any?>?, p1 as androidx.compose.runtime.GapComposer?, androidx.compose.runtime.Updater.updateChangedFlags(changed or 1), os.toInt())
        }
    }
}
