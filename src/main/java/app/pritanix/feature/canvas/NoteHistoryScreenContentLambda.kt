/*
 * Wraps a call to one of two composable screens as a two-argument function that takes a composer
 * and a changed value; the screen's arguments are stored in fields at construction. Id 0 forwards
 * to MaskEdge.NoteHistoryScreen with a NoteHistoryViewModel. Id 1 and every other id forward to
 * QrScannerKt.InvitePreviewScreen with a PreviewViewModel. The changed argument of invoke is never
 * read; each call passes updateChangedFlags(1) instead.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModel
import app.pritanix.feature.invitations.PreviewViewModel
import app.pritanix.feature.invitations.QrScannerKt

public class NoteHistoryScreenContentLambda : (Any?, Any?) -> Any? {
    /**
     * Note-history form: classId is 0. The second text goes in arg2 and onThird goes in arg5, and
     * the id-0 branch casts them back to String and Function0.
     */
    public constructor(text: String, modifier: Modifier, secondText: String, onFirst: () -> Unit, onSecond: () -> Unit, onThird: () -> Unit, noteHistoryViewModel: NoteHistoryViewModel, changed: Int) {
        classId = 0
        this.arg0 = text
        this.arg1 = modifier
        this.arg2 = secondText
        this.arg3 = onFirst
        this.arg4 = onSecond
        this.arg5 = onThird
        this.arg6 = noteHistoryViewModel
    }

    /**
     * Invite-preview form: the two Function1 callbacks go in arg2 and arg5. These are the same
     * slots the note-history form uses for text and onThird, so b must be nonzero for the casts in
     * invoke to match.
     */
    public constructor(text: String, onFirst: () -> Unit, onSecond: () -> Unit, firstCallback: Function1<*, *>, secondCallback: Function1<*, *>, modifier: Modifier, previewViewModel: PreviewViewModel, changed: Int, b: Byte) {
        this.classId = b
        this.arg0 = text
        this.arg3 = onFirst
        this.arg4 = onSecond
        this.arg2 = firstCallback
        this.arg5 = secondCallback
        this.arg1 = modifier
        this.arg6 = previewViewModel
    }

    public override operator fun invoke(composerValue: Any?, changedValue: Any?): Any? {
        when (classId.toInt()) {
            0 -> {
                val secondText = arg2 as String
                val onThird = arg5 as Function0<*>
                val viewModel = arg6 as NoteHistoryViewModel
                val composer = composerValue as GapComposer
                // Passing 1 sets the lowest changed bit, which the Compose runtime treats as a
                // forced recomposition of the called screen.
                val updateChangedFlags = Updater.updateChangedFlags(1)
                MaskEdge.NoteHistoryScreen(arg0, arg1, secondText, arg3, arg4, onThird, viewModel, composer, updateChangedFlags)
                return Unit
            }
            1 -> {
                val firstCallback = arg2 as Function1<*, *>
                val secondCallback = arg5 as Function1<*, *>
                val viewModel = arg6 as PreviewViewModel
                val composer = composerValue as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(1)
                QrScannerKt.InvitePreviewScreen(arg0, arg3, arg4, firstCallback, secondCallback, arg1, viewModel, composer, updateChangedFlags)
                return Unit
            }
            else -> {
                val firstCallback = arg2 as Function1<*, *>
                val secondCallback = arg5 as Function1<*, *>
                val viewModel = arg6 as PreviewViewModel
                val composer = composerValue as GapComposer
                val updateChangedFlags = Updater.updateChangedFlags(1)
                QrScannerKt.InvitePreviewScreen(arg0, arg3, arg4, firstCallback, secondCallback, arg1, viewModel, composer, updateChangedFlags)
                return Unit
            }
        }
    }

    @JvmField
    public val classId: Byte

    @JvmField
    public val arg0: String

    @JvmField
    public val arg1: Modifier

    /**
     * Holds either a String or a Function1 depending on classId, which is why the type is loose.
     */
    @JvmField
    public val arg2: Any?

    @JvmField
    public val arg3: () -> Unit

    @JvmField
    public val arg4: () -> Unit

    @JvmField
    public val arg5: Function<*>

    @JvmField
    public val arg6: ViewModel
}
