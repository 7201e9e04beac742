/*
 * Runs one of five unrelated coroutine bodies chosen by classId, reusing the five constructor
 * slots for whatever values that body needs, so the slot names fit only body 0. create copies the
 * slots into a fresh instance with the same classId, and invoke builds that instance and runs its
 * invokeSuspend once. Body 0 restarts or re-launches a LiveSessionController session, body 1
 * launches two child coroutines, body 2 writes a formatted date into a text field state, body 3
 * sets up a CanvasViewModel, and any other id updates an invite pane stack.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.pritanix.feature.live

import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.material.ripple.`RippleNode$onAttach$1`
import androidx.compose.material3.InputTextFieldPadding
import androidx.compose.material3.internal.CalendarModelImpl
import androidx.compose.material3.internal.DateInputFormat
import androidx.compose.material3.internal.`Icons$Filled`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import androidx.compose.runtime.State
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.datastore.core.`DataStoreImpl$updateData$2`
import androidx.datastore.core.`SimpleActor$offer$2`
import androidx.lifecycle.viewModelScope

import app.pritanix.`MainActivity$$ExternalSyntheticLambda4`
import app.pritanix.data.repository.`NoteRepositoryImpl$create$2`
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.domain.note.NewNotePost.Failed
import app.pritanix.feature.canvas.CanvasViewModel
import app.pritanix.feature.canvas.`CanvasViewModel$loadNote$2`
import app.pritanix.feature.canvas.`CanvasViewModel$loadNote$4`
import app.pritanix.feature.invitations.InvitePane
import app.pritanix.feature.invitations.InviteUiState
import app.pritanix.feature.invitations.InviteViewModel
import app.pritanix.feature.invitations.QrScannerKt

import java.time.Instant
import java.util.Locale

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Coroutine body shared by several launched blocks; [classId] picks the one that runs. */
class LiveSessionEnsure(
    var outer: Any?,
    val conversationId: Any?,
    val noteId: Any?,
    val localDeviceId: Any?,
    val localUserId: Any?,
    completion: kotlin.coroutines.Continuation<Any?>?,
    private val classId: Byte,
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    /**
     * Builds body 3: the view model goes into outer while conversationId keeps its own slot,
     * matching the casts in create and invokeSuspend.
     */
    constructor(
        conversationId: String?,
        model: CanvasViewModel,
        noteId: String?,
        localDeviceId: String?,
        localUserId: String?,
        completion: Continuation<Any?>?,
    ) : this(model, conversationId, noteId, localDeviceId, localUserId, completion, 3)

    /**
     * Builds body 1 with outer left null; create fills outer with the CoroutineScope passed to
     * invoke, which that body launches into.
     */
    constructor(
        node: BringIntoViewResponderNode,
        coordinator: NodeCoordinator,
        recomposerLambda: `Recomposer$$ExternalSyntheticLambda6`,
        activityLambda: `MainActivity$$ExternalSyntheticLambda4`,
        completion: Continuation<Any?>?,
    ) : this(null, node, coordinator, recomposerLambda, activityLambda, completion, 1)

    /**
     * Every branch except 1 copies outer unchanged and ignores value; branch 1 goes through the
     * typed constructor, which drops outer, so it stores value there instead.
     */
    override fun create(value: Any?, completion: kotlin.coroutines.Continuation<*>): kotlin.coroutines.Continuation<Unit> =
    when (classId.toInt()) {
0 -> {
        val instance = LiveSessionEnsure(outer, conversationId, noteId, localDeviceId, localUserId, completion as kotlin.coroutines.Continuation<Any?>, 0)
        instance
}
1 -> {
        val instance = LiveSessionEnsure(
            conversationId as BringIntoViewResponderNode,
            noteId as NodeCoordinator,
            localDeviceId as `Recomposer$$ExternalSyntheticLambda6`,
            localUserId as `MainActivity$$ExternalSyntheticLambda4`,
            completion as kotlin.coroutines.Continuation<Any?>,
        )
        instance.outer = value
        instance
}
2 -> {
        val instance = LiveSessionEnsure(outer, conversationId, noteId, localDeviceId, localUserId, completion as kotlin.coroutines.Continuation<Any?>, 2)
        instance
}
3 -> {
        val instance = LiveSessionEnsure(
            conversationId as String?,
            outer as CanvasViewModel,
            noteId as String?,
            localDeviceId as String?,
            localUserId as String?,
            completion as kotlin.coroutines.Continuation<Any?>,
        )
        instance
}
else -> {
        val instance = LiveSessionEnsure(outer, conversationId, noteId, localDeviceId, localUserId, completion as kotlin.coroutines.Continuation<Any?>, 4)
        instance
}
} as kotlin.coroutines.Continuation<Unit>


    /**
     * The body runs on a new instance built by create, so this object's slots act only as a
     * template and are never changed by running it.
     */
    override operator fun invoke(p1: CoroutineScope,p2: kotlin.coroutines.Continuation<Any?>,): Any? {
        val value = (create(p1, p2) as LiveSessionEnsure).invokeSuspend(Result.success<Any?>(kotlin.Unit))
        // Only the second block hands back what its body returned.
        return if (classId.toInt() == 1) value else kotlin.Unit
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
    when (classId.toInt()) {
0 -> {
        // Any failure delivered in result is rethrown before the body touches the controller.
        result.getOrThrow()
        val controller = outer as LiveSessionController
        controller.ensureJob = null
        // A full start is needed when the peer is not authenticated or there are no links; an
        // authenticated peer with an empty links map still starts.
        if (!controller._diagnostics.value.peerAuthenticated || controller.links.isEmpty()) {
            controller.start(
                conversationId as kotlin.String?,
                noteId as kotlin.String?,
                null,
                localDeviceId as kotlin.String?,
                false,
                localUserId as kotlin.String?,
            )
        } else {
            // Otherwise every current link key is recorded in offered, and the existing job is
            // replaced by one launched with the new ids.
            controller.links.keys.forEach { controller.offered.add(it) }
            controller.switchingWindowId = "switching"
            // The previous job is cancelled before the field is overwritten, so it does not keep
            // running alongside the new one.
            controller.job?.cancel()
            controller.job = controller.sessionScope.launch(
                block = `NoteRepositoryImpl$create$2`(
                    controller,
                    conversationId as kotlin.String?,
                    noteId as kotlin.String?,
                    localDeviceId as kotlin.String?,
                    localUserId as kotlin.String?,
                    null,
                ) as suspend CoroutineScope.() -> Unit,
            )
        }
        return kotlin.Unit
}
1 -> {
        result.getOrThrow()
        // outer holds the scope passed to invoke, stored there by create.
        val scope = outer as CoroutineScope
        val node = conversationId as BringIntoViewResponderNode
        scope.launch(
            block = `DataStoreImpl$updateData$2`(
                node,
                noteId as NodeCoordinator,
                localDeviceId as `Recomposer$$ExternalSyntheticLambda6`,
                null,
                17,
            ) as suspend CoroutineScope.() -> Unit,
        )
        // Both children run concurrently in that scope; only the second Job is returned, and
        // invoke passes it back because classId is 1.
        return scope.launch(
            block = `RippleNode$onAttach$1`(
                node,
                localUserId as `MainActivity$$ExternalSyntheticLambda4`,
                null,
                19,
            ) as suspend CoroutineScope.() -> Unit,
        )
}
2 -> {
        result.getOrThrow()
        // A null millis leaves the text field as it is.
        val millis = outer as kotlin.Long?
        if (millis != null) {
            val calendarModel = conversationId as CalendarModelImpl
            val format = noteId as DateInputFormat
            val locale = localDeviceId as Locale
            val state = localUserId as MutableState<TextFieldValue>
            val formatter = `Icons$Filled`.getCachedDateTimeFormatter(format.patternWithoutDelimiters, locale, calendarModel.formatterCache)
            // The instant is read in the calendar model's UTC zone, so the date shown does not
            // shift with the device time zone.
            val text = Instant.ofEpochMilli(millis).atZone(CalendarModelImpl.utcTimeZoneId).toLocalDate().format(formatter)
            // The cursor goes after the last character: a ten-character date gives TextRange(10,
            // 10), while empty text gets TextRange.Zero.
            val value = TextFieldValue(
                text,
                if (text.length == 0) TextRange.Zero else TextRange(text.length, text.length),
            )
            val padding = InputTextFieldPadding
            state.value = value
        }
        return kotlin.Unit
}
3 -> {
        result.getOrThrow()
        val conversationId = conversationId as kotlin.String?
        val model = outer as CanvasViewModel
        val state = model.comments
        val flow = model._uiState
        // With no conversationId this branch keys everything on noteId; otherwise conversationId
        // becomes the draft key and the note is loaded.
        if (conversationId == null) {
            // noteId must be non-null here, as the cast throws otherwise; a blank value such as "
            // " gives the draft key "scratch".
            val noteId = noteId as kotlin.String
            val localDeviceId = localDeviceId as kotlin.String?
            val localUserId = localUserId as kotlin.String?
            model.draftKey = if (noteId.isBlank()) "scratch" else noteId

            model.peerUserId = localUserId
            model.refreshRevisionCompatibility(localDeviceId)
            val newNotes = model.newNotes
            val draftKey = model.draftKey
            // A failed post for this draft is forgotten.
            newNotes._attempts.update { attempts ->
                if (attempts[draftKey] is Failed) attempts - draftKey else attempts
            }
            flow.update {
                // Editing is allowed only with a comments state and at least one of the two ids;
                // both ids null gives canEdit false even with comments.
                it.copy(
                    senderId = localDeviceId,
                    peerUserId = localUserId,
                    canEdit = state != null && (localDeviceId != null || localUserId != null),
                )
            }
            model.refreshIdentity()
            model.refreshIdentity()
            model.viewModelScope.launch(
                block = `SimpleActor$offer$2`(model, localDeviceId, null, 18) as suspend CoroutineScope.() -> Unit,
            )
        } else {
            // Here the conversation id doubles as the draft key, and the opened pair carries false
            // as its second element.
            model.draftKey = conversationId
            model.openedNoteFlow.value = Pair(conversationId, false)
            flow.update {
                it.copy(
                    canEdit = state != null,
                )
            }
            model.viewModelScope.launch(
                block = `CanvasViewModel$loadNote$2`(model, conversationId, null, 0) as suspend CoroutineScope.() -> Unit,
            )
            // The queue and update observers are cancelled before being replaced, so opening
            // another note leaves one of each; the other launches are not tracked.
            model.queueObservation?.cancel()
            model.queueObservation = model.viewModelScope.launch(
                block = `CanvasViewModel$loadNote$2`(model, conversationId, null, 6) as suspend CoroutineScope.() -> Unit,
            )
            model.updateObservation?.cancel()
            model.updateObservation = model.viewModelScope.launch(
                block = `CanvasViewModel$loadNote$2`(model, conversationId, null, 7) as suspend CoroutineScope.() -> Unit,
            )
            model.viewModelScope.launch(
                block = `CanvasViewModel$loadNote$2`(model, conversationId, null, 5) as suspend CoroutineScope.() -> Unit,
            )
            model.refreshIdentity()
            model.viewModelScope.launch(
                block = `CanvasViewModel$loadNote$4`(model, conversationId, null) as suspend CoroutineScope.() -> Unit,
            )
        }
        return kotlin.Unit
}
else -> {
        // Here outer holds the current pane, conversationId the invite state, noteId the view
        // model, and localDeviceId and localUserId two mutable states.
        val clipboard = conversationId as State<InviteUiState>
        result.getOrThrow()
        // Nothing happens unless the pane is ADD, relationships are known and a partner exists.
        if (outer as InvitePane == InvitePane.ADD) {
            if (clipboard.value.relationshipsKnown
) {
                if (clipboard.value.hasPartner) {
                    QrScannerKt.`InviteScreen$invite`(noteId as InviteViewModel, localDeviceId as MutableState<Any?>, RelationshipType.FRIEND)
                    val panes = localUserId as MutableState<List<InvitePane>>
                    // The last pane is swapped for CREATED: [ADD] becomes [CREATED], and an empty
                    // stack becomes [CREATED].
                    panes.value = panes.value.dropLast(1) + InvitePane.CREATED
                }
            }
        }
        return kotlin.Unit
}
}
    }

}
