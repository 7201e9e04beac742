/*
 * Receives values from many flows and routes each one, by the numeric classId given at
 * construction, to a handler that casts owner and target to the types that branch needs. Handlers
 * cover camera availability and camera state, Compose interaction tracking for links, ripples and
 * slider thumbs, magnifier offset animation, WorkManager constraint callbacks, stored preferences
 * and pending revisions, and app state in MainViewModel, CanvasViewModel and the conversation view
 * models. Several branches instead pass values on to another FlowCollector held in owner or
 * target, acting as filter, map, skip, predicate-stop or side-effect stages. The casts assume that
 * owner, target and the emitted value have the types the chosen branch expects; a mismatch shows
 * up as a cast failure when a value arrives.
 */
package app.pritanix

import android.util.Log
import androidx.camera.camera2.pipe.CameraController
import androidx.camera.camera2.pipe.CameraId
import androidx.camera.camera2.pipe.compat.Camera2CameraAvailabilityMonitor
import androidx.camera.camera2.pipe.compat.Camera2CameraController
import androidx.camera.camera2.pipe.compat.CameraState
import androidx.camera.camera2.pipe.compat.CameraStateClosed
import androidx.camera.camera2.pipe.compat.CameraStateClosing
import androidx.camera.camera2.pipe.compat.CameraStateOpen
import androidx.camera.camera2.pipe.compat.CaptureSessionState
import androidx.collection.MutableObjectList
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.text.LinkStateInteractionSourceObserver
import androidx.compose.foundation.text.input.internal.selection.TextFieldMagnifierNodeImpl28
import androidx.compose.material.ripple.AndroidRippleNode
import androidx.compose.material.ripple.DefaultTweenSpec
import androidx.compose.material.ripple.StateLayer
import androidx.compose.material3.ThumbNode
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.invalidateMeasurement
import androidx.datastore.preferences.core.MutablePreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.viewModelScope
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkSpec
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.local.dao.PendingRevisionDao_Impl
import app.pritanix.data.local.dao.PendingRevisionHeader
import app.pritanix.data.local.entity.PendingRevisionEntity
import app.pritanix.data.preferences.HomeLayoutStore
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.data.repository.IdentityRepositoryImpl
import app.pritanix.data.revision.RevisionMarkPayloads
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.home.HomeLayoutChoices
import app.pritanix.domain.identity.Profile
import app.pritanix.domain.live.PendingLiveInvite
import app.pritanix.domain.push.NoteUpdate
import app.pritanix.domain.stylus.SPenEvent
import app.pritanix.feature.canvas.CanvasViewModel
import app.pritanix.feature.canvas.CommentBubble
import app.pritanix.feature.canvas.RemoteUpdate
import app.pritanix.feature.conversations.ConversationMenuViewModel
import app.pritanix.feature.conversations.ConversationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.internal.AbortFlowException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Flow collector shared by several collection sites; [classId] selects the body that
 * handles each emitted value, with [owner] and [target] as the objects it works on.
 */
class MainViewModelCollector(
    private val owner: Any?,
    private val target: Any?,
    private val classId: Byte,
) : FlowCollector<Any?> {

    /**
     * Dispatches on classId alone, so one instance takes the same branch for every value it
     * receives. An id outside 0 to 25 falls through to the integer branch, so it must carry
     * numbers.
     */
    public override suspend fun emit(value: Any?) {

        when (this.classId.toInt()) {

            // Registration flag for MainViewModel; see the Boolean overload below.
            0 -> emit(value as Boolean)

            1 -> {
                // owner holds the camera id string being waited for; any other id emitted by the
                // availability flow is ignored.
                val cameraId = value as CameraId
                if (cameraId.value == owner as String?) {
                    Log.d("CXCP", "$cameraId has become available! Notifying listeners...")
                    // Each listener is completed with Unit, so coroutines awaiting availability
                    // for this camera resume together; the listener list itself is not cleared
                    // here.
                    for (listener in (target as Camera2CameraAvailabilityMonitor).listeners) {
                        listener.complete(Unit)
                    }
                }
            }

            2 -> {
                val value = value as CameraState
                // owner is a Ref, so the capture-session state can be replaced between emissions
                // while this collector keeps reading the current element.
                val sessionRef = owner as Ref.ObjectRef<CaptureSessionState>
                if (value is CameraStateOpen) {
                    val captureSessionState = sessionRef.element
                    val cameraDevice = value.cameraDevice
                    // The device is stored and session creation launched under the session lock,
                    // so a concurrent shutdown cannot slip between the state check and the
                    // assignment.
                    synchronized (captureSessionState.lock) {
                        // A session that is closing or closed ignores the new device.
                        when (captureSessionState.state) {
                            CaptureSessionState.State.CLOSING,
                            CaptureSessionState.State.CLOSED -> {}
                            else -> {
                                captureSessionState._cameraDevice = cameraDevice
                                // Creation runs in the session's own scope rather than in this
                                // collector, so the emission returns without waiting for the
                                // session.
                                captureSessionState.scope.launch { captureSessionState.tryCreateCaptureSession() }
                            }
                        }
                    }
                } else if (value is CameraStateClosing) {
                    // A closing camera shuts the session down right away; the controller is left
                    // untouched until the closed state arrives.
                    sessionRef.element.shutdown()
                } else if (value is CameraStateClosed) {
                    // On close the session is shut down before the controller lock is taken; the
                    // controller then records why it stopped and restarts.
                    sessionRef.element.shutdown()
                    val camera2CameraController = target as Camera2CameraController
                    synchronized (camera2CameraController.lock) {
                        // If the Camera2CameraController has been shutdown, ignore any future state
                        // updates from this capture session.
                        if (camera2CameraController.isClosed()) return

                        // A null error code means the camera closed without an error, which
                        // selects a third error state in the else branch below.
                        val cameraErrorCode = value.cameraErrorCode
                        if (cameraErrorCode != null) {
                            camera2CameraController.lastCameraError = cameraErrorCode
                            when (cameraErrorCode.value) {
                                // Codes 6, 1 and 2 share one error state and are logged as a
                                // disconnect; any other non-null code takes the general error
                                // state and is logged with the code.
                                6, 1, 2 -> {
                                    camera2CameraController.controllerState = CameraController.ControllerState.ERROR.`INSTANCE$3`
                                    Log.d("CXCP", "$camera2CameraController is disconnected")
                                }
                                else -> {
                                    camera2CameraController.controllerState = CameraController.ControllerState.ERROR.INSTANCE
                                    Log.d("CXCP", "$camera2CameraController encountered error: $cameraErrorCode")
                                }
                            }
                        } else {
                            camera2CameraController.controllerState = CameraController.ControllerState.ERROR.`INSTANCE$5`
                        }
                        // Surfaces are unregistered before tryRestart is called, both still under
                        // the controller lock.
                        camera2CameraController.surfaceTracker.unregisterAllSurfaces()
                        camera2CameraController.tryRestart()
                    }
                }
            }

            3 -> {
                val interaction = value as Interaction
                val observer = target as LinkStateInteractionSourceObserver
                // owner is a shared list of interactions still in progress; start events add
                // themselves and end events remove the start they refer to, so the list holds only
                // unfinished interactions.
                val interactions = owner as MutableObjectList<Interaction>
                when (interaction) {
                    is HoverInteraction.Enter,
                    is FocusInteraction.Focus,
                    is PressInteraction.Press -> interactions.add(interaction)
                    is HoverInteraction.Exit -> interactions.remove(interaction.enter)
                    is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
                    is PressInteraction.Release -> interactions.remove(interaction.press)
                    is PressInteraction.Cancel -> interactions.remove(interaction.press)
                }
                // Bits: 1 focused, 2 hovered, 4 pressed.
                var mask = 0
                // The list is read through its backing array up to _size, since slots past the
                // size are not live entries.
                val itemArray = interactions.content
                // The mask is rebuilt from the whole list on each emission. Example: an active
                // press and hover give 4 or 2 = 6; after the press is released only 2 remains.
                for (slot in 0 until interactions._size) {
                    when (itemArray[slot]) {
                        is HoverInteraction.Enter -> mask = mask or 2
                        is FocusInteraction.Focus -> mask = mask or 1
                        is PressInteraction.Press -> mask = mask or 4
                    }
                }
                // Writing the mask into interactionState publishes the combined state to readers
                // of the observer.
                observer.interactionState.intValue = mask
            }

            4 -> {
                // packedValue holds both coordinates in one Long, which lets the checks below
                // compare the stored and new offsets without unpacking the Offset.
                val offset = value as Offset
                val packedValue = offset.packedValue
                val node = owner as TextFieldMagnifierNodeImpl28
                val animatable = node.animatable
                // Animate only between two specified offsets on different lines; otherwise jump.
                if ((animatable.value.packedValue and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    (packedValue and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    Float.fromBits((animatable.value.packedValue and 0xffffffffL).toInt()) != Float.fromBits((packedValue and 0xffffffffL).toInt())) {
                    (target as CoroutineScope).launch { animatable.animateTo(offset) }
                } else {
                    // snapTo is awaited inside this emission, while animateTo runs in the launched
                    // coroutine, so a jump finishes before the next offset is handled.
                    animatable.snapTo(offset)
                }
            }

            5 -> {
                val offset = value as Offset
                val packedValue = offset.packedValue
                // Same rule as the previous branch, applied to an Animatable passed directly in
                // owner instead of one held by a magnifier node.
                val animatable = owner as Animatable<Offset, *>
                // Animate only between two specified offsets on different lines; otherwise jump.
                if ((animatable.value.packedValue and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    (packedValue and 0x7fffffff7fffffffL) != 9205357640488583168L &&
                    Float.fromBits((animatable.value.packedValue and 0xffffffffL).toInt()) != Float.fromBits((packedValue and 0xffffffffL).toInt())) {
                    (target as CoroutineScope).launch { animatable.animateTo(offset) }
                } else {
                    animatable.snapTo(offset)
                }
            }

            6 -> {
                val interaction = value as Interaction
                // Press interactions go to the ripple itself; every other kind drives the state
                // layer that draws the hover, focus and drag overlay.
                val node = owner as AndroidRippleNode
                if (interaction is PressInteraction) {
                    // Until the node has a valid size, presses are queued in pendingInteractions
                    // instead of being handled.
                    if (node.hasValidSize) {
                        node.handlePressInteraction(interaction)
                    } else {
                        node.pendingInteractions.add(interaction)
                    }
                } else {
                    val scope = target as CoroutineScope
                    var stateLayer = node.stateLayer
                    if (stateLayer == null) {
                        // The state layer is created lazily on the first non-press interaction,
                        // and draw is invalidated so the node redraws with the new layer.
                        val stateLayer2 = StateLayer(node.bounded, node.rippleAlpha)
                        node.invalidateDraw()
                        node.stateLayer = stateLayer2
                        stateLayer = stateLayer2
                    }
                    // As in the link branch, start events are added and end events remove their
                    // matching start; any other interaction returns before anything is animated.
                    val interactions = stateLayer.interactions
                    when (interaction) {
                        is HoverInteraction.Enter -> interactions.add(interaction)
                        is HoverInteraction.Exit -> interactions.remove(interaction.enter)
                        is FocusInteraction.Focus -> interactions.add(interaction)
                        is FocusInteraction.Unfocus -> interactions.remove(interaction.focus)
                        is DragInteraction.Start -> interactions.add(interaction)
                        is DragInteraction.Stop -> interactions.remove(interaction.start)
                        is DragInteraction.Cancel -> interactions.remove(interaction.start)
                        else -> return
                    }
                    // The most recent unfinished interaction wins. Example: focus then hover makes
                    // hover current with target 0.08; when the hover exits, focus becomes current
                    // again and the alpha animates to 0.1.
                    val current = interactions.lastOrNull()
                    if (stateLayer.currentInteraction != current) {
                        val animatedAlpha = stateLayer.animatedAlpha
                        if (current != null) {
                            stateLayer.rippleAlpha.invoke()
                            // Targets are 0.08 for hover, 0.1 for focus and 0.16 for drag.
                            val targetAlpha = if (current is HoverInteraction.Enter) 0.08f else if (current is FocusInteraction.Focus) 0.1f else if (current is DragInteraction.Start) 0.16f else 0f
                            // Entering focus or drag uses a 45 ms linear tween with no delay;
                            // entering hover uses DefaultTweenSpec.
                            val spec: TweenSpec<Float> = if (current is HoverInteraction.Enter) DefaultTweenSpec else if (current is FocusInteraction.Focus) TweenSpec(
                                45,
                                0,
                                LinearEasing,
                            ) else if (current is DragInteraction.Start) TweenSpec(
                                45,
                                0,
                                LinearEasing,
                            ) else DefaultTweenSpec
                            scope.launch { animatedAlpha.animateTo(targetAlpha, spec) }
                        } else {
                            // With nothing left, the fade to 0 is timed by the interaction that
                            // just ended: 150 ms linear after a drag, DefaultTweenSpec otherwise.
                            val previous = stateLayer.currentInteraction
                            val spec: TweenSpec<Float> = if (previous is HoverInteraction.Enter) DefaultTweenSpec else if (previous is FocusInteraction.Focus) DefaultTweenSpec else if (previous is DragInteraction.Start) TweenSpec(
                                150,
                                0,
                                LinearEasing,
                            ) else DefaultTweenSpec
                            scope.launch { animatedAlpha.animateTo(0f, spec) }
                        }
                        // currentInteraction changes only when the last item changes, so an event
                        // that leaves the same last item starts no new animation.
                        stateLayer.currentInteraction = current
                    }
                }
            }

            7 -> {
                val interaction = value as Interaction
                // owner counts presses not yet released or cancelled; other interaction kinds
                // leave it unchanged.
                val pressCount = owner as Ref.IntRef
                when (interaction) {
                    is PressInteraction.Press -> pressCount.element++
                    is PressInteraction.Release -> pressCount.element--
                    is PressInteraction.Cancel -> pressCount.element--
                }
                // Example: two presses then one release leave the count at 1, so the thumb stays
                // pressed until the second release.
                val isPressed = pressCount.element > 0
                val thumbNode = target as ThumbNode
                // Measurement is invalidated only when the pressed flag actually flips, not on
                // every interaction.
                if (thumbNode.isPressed != isPressed) {
                    thumbNode.isPressed = isPressed
                    thumbNode.invalidateMeasurement()
                }
            }

            8 -> {
                // owner is the downstream collector and target an array of wanted strings.
                val value = value as Set<String>
                val collector = owner as FlowCollector<Set<String>>
                val target = target as Array<String>
                // Keeps each array entry that matches some emitted string ignoring case, with the
                // array's spelling and order. Example: array [Alpha, beta] and emitted {ALPHA}
                // give {Alpha}.
                val result = LinkedHashSet<String>()
                for (string in target) {
                    for (string2 in value) {
                        if (string.equals(string2, ignoreCase = true)) {
                            result.add(string)
                        }
                    }
                }
                // A set with no match is dropped, so downstream only ever receives non-empty
                // results from this branch.
                if (result.isNotEmpty()) {
                    collector.emit(result)
                }
            }

            9 -> {
                // Forwards each constraints state to the listener together with the WorkSpec held
                // in target.
                val value = value as ConstraintsState
                (owner as OnConstraintsStateChangedListener).onConstraintsStateChanged(target as WorkSpec, value)
            }

            // Pending live invites; see the list overload below.
            10 -> emit(value as List<PendingLiveInvite>)

            11 -> {
                // owner is the downstream collector and target the DAO used to load each header's
                // payload.
                val value = value as List<PendingRevisionHeader>
                val collector = owner as FlowCollector<List<PendingRevisionEntity>>
                val pendingRevisionDao = target as PendingRevisionDao_Impl
                val result = ArrayList<PendingRevisionEntity>()
                for (header in value) {
                    // Payloads are read one header at a time; a header whose payload read returns
                    // null is left out of the result.
                    val data = pendingRevisionDao.readPayload(header.pendingId)
                    val entry = if (data != null) header.withPayload(data) else null
                    if (entry != null) {
                        result.add(entry)
                    }
                }
                // The list is emitted even when empty, so downstream also hears that nothing is
                // pending.
                collector.emit(result)
            }

            12 -> {
                val preferences = value as MutablePreferences
                val collector = owner as FlowCollector<HomeLayoutChoices>
                val store = target as HomeLayoutStore
                // The stored grid value must be exactly 3 for the layout choices to be read and
                // emitted.
                val grid = preferences.get(HomeLayoutStore.KEY_GRID)
                if (grid != null && grid == 3) {
                    val choices = HomeLayoutStore.read(preferences, HomeLayoutStore.keysOf(preferences))
                    collector.emit(choices)
                } else {
                    // Any other value, including a missing one, is overwritten with 3 and nothing
                    // is emitted on this pass; a later emission carrying 3 takes the first branch.
                    store.edit { it[HomeLayoutStore.KEY_GRID] = 3 }
                }
            }

            13 -> {
                val value = value as SessionStore.Snapshot
                val collector = owner as FlowCollector<Boolean>
                // legacy supplies a fallback device id, consulted only when the snapshot decides
                // nothing on its own.
                val legacy = (target as IdentityRepositoryImpl).legacy
                // Checks run in order: a pending reauthentication yields true even with an
                // enrollment present, an enrollment alone yields false, and otherwise a non-null
                // legacy device id yields true.
                val registered: Boolean = when {
                    value.needsReauthentication -> true
                    value.enrollment != null -> false
                    else -> legacy.legacyDeviceId() != null
                }
                collector.emit(registered)
            }

            // Incoming comment; see the Comment overload below.
            14 -> emit(value as Comment)

            15 -> {
                val updates = value as Map<String, NoteUpdate>
                // owner is the id of the note shown on the canvas; updates for other notes are
                // ignored.
                val viewModel = target as CanvasViewModel
                val uiState = viewModel._uiState
                val noteUpdates = viewModel.noteUpdates
                val noteId = owner as String
                // The update map is keyed by note id; when this note has no entry the emission is
                // dropped.
                val update = updates[noteId] ?: return
                val revisionId = update.revisionId
                when (update.eventType) {
                    "NOTE_DELETED" -> {
                        // A deleted note's notice is dismissed and the canvas is marked not
                        // loaded.
                        noteUpdates.dismiss(noteId)
                        uiState.update { it.copy(loaded = false) }
                    }
                    "NOTE_DELIVERED" -> {}
                    "REVISION_REMOVED" -> {
                        noteUpdates.dismiss(noteId)
                        // A removed revision dismisses the notice and forces a reload that keeps
                        // pending work.
                        viewModel.reloadKeepingPending(noteId)
                    }
                    else -> {
                        // Any other event type is treated as a possible new revision of the note.
                        val state = uiState.value
                        // While sharing, a new revision is reloaded at once instead of being
                        // offered.
                        if (state.sharing) {
                            noteUpdates.dismiss(noteId)
                            viewModel.reloadKeepingPending(noteId)
                        } else {
                            // A revision equal to declinedRevisionId returns without offering or
                            // dismissing anything.
                            if (revisionId == viewModel.declinedRevisionId) return
                            val note = state.note
                            // Offer the newer revision only when it differs from the one on screen.
                            if (note != null && revisionId != null && !revisionId.isBlank() && note.currentRevisionId != revisionId) {
                                // Example: the screen shows revision r1 and the update names r2,
                                // so a RemoteUpdate with r2 and the sender's display name is
                                // offered; a null, blank or equal id only dismisses the notice.
                                uiState.update { it.copy(remoteUpdate = RemoteUpdate(noteId, revisionId, update.senderDisplayName)) }
                            } else {
                                noteUpdates.dismiss(noteId)
                            }
                        }
                    }
                }
            }

            16 -> {
                // Maps each flag to the payloads held in target when true and to null when false.
                val value = value as Boolean
                val collector = owner as FlowCollector<RevisionMarkPayloads?>
                val target = target as RevisionMarkPayloads
                collector.emit(if (value) target else null)
            }

            17 -> {
                value as SPenEvent
                // owner is the canvas lifecycle and target the canvas view model whose state is
                // checked before an S Pen event triggers auto-send.
                val lifecycle = owner as LifecycleRegistry
                val viewModel = target as CanvasViewModel
                val state = viewModel._uiState.value
                // The block yields the first reason to skip, checked in order, or null when every
                // check passes; the event's own contents are never read.
                run {
                    if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                        return@run "canvas not in front"
                    if (!state.loaded || viewModel.authorUserId == "unknown") {
                        return@run "not initialised"
                    }
                    // A note counts as already sent when handed off, or when a post has happened
                    // and the draft holds no unsaved work.
                    if (viewModel.handedOff || state.postGeneration > 0 && !state.draft.hasUnsavedWork) {
                        return@run "already sent"
                    }
                    if (state.posting) return@run "send in progress"
                    if (!viewModel.inProgress.isEmpty()) return@run "a stroke is still being drawn"
                    if (state.note == null && state.conversationId == null && state.peerUserId == null) {
                        return@run "no recipient"
                    }
                    if (state.conversationGone) return@run "conversation no longer available"
                    if (state.placingSticker) return@run "something is being placed"
                    if (!state.canPost) return@run "empty note"
                    if (!viewModel.drewSinceResumed) return@run "nothing drawn since the canvas came to the front"
                    null  // no reason to skip — proceed
                }?.let { reason ->
                    Log.i(
                        "NibiSPen",
                        "Auto-send skipped: $reason",
                    )
                    // Any reason is logged and returns from emit, so auto-send is not started.
                    return
                }
                // autoSend runs through fill.inTurn rather than being called directly.
                viewModel.fill.inTurn { viewModel.autoSend() }
                Log.i("NibiSPen", "Auto-send triggered")
            }

            18 -> {
                val value = value as Set<String>
                // Recomputes only the isGroupAdmin flag of the menu state from the emitted set.
                // Example: target u1 with emitted {u1, u2} sets it to true; {u2} sets it to false.
                val menuViewModel = owner as ConversationMenuViewModel
                val uiState = menuViewModel._uiState
                val userId = target as String
                uiState.update {
                    it.copy(
                        isGroupAdmin = userId in value,
                    )
                }
            }

            19 -> {
                val value = value as Boolean
                val gridState = owner as LazyGridState
                val atTop = target as MutableState<Boolean>
                // The at-top flag is recomputed only when the emitted flag is false; a true value
                // leaves it as it was. It is true only for the first item at zero scroll offset.
                if (!value) atTop.value =
                    gridState.firstVisibleItemIndex == 0 && gridState.firstVisibleItemScrollOffset == 0
            }

            20 -> {
                val value = value as Map<String, *>
                val previous = owner as Ref.ObjectRef<Map<String, *>>
                // The previous key set is taken before the reference is overwritten, so the
                // comparison below sees the old keys.
                val previousKeys = previous.element.keys
                previous.element = value
                // Example: previous keys {a, b} and new keys {a} call refreshFromCache; new keys
                // {a, b, c} only add a key and call refreshDrafts.
                val conversationViewModel = target as ConversationViewModel
                // A vanished key means a removal, which needs a full refresh from the cache.
                if ((previousKeys - value.keys).isNotEmpty()) conversationViewModel.refreshFromCache() else conversationViewModel.refreshDrafts()
            }

            21 -> {
                val callback = owner as FlowCollector<Any?>
                try {
                    // Forwards the value; a failure thrown by the downstream collector is stored
                    // in target before being rethrown.
                    callback.emit(value)
                } catch (error: Throwable) {
                    (target as Ref.ObjectRef<Throwable?>).element = error
                    // The error is stored and then rethrown unchanged, so upstream collection
                    // still ends with it.
                    throw error
                }
            }

            22 -> {
                val ref = owner as Ref.IntRef
                // Values are swallowed while the counter is below 1, each raising it by one; with
                // a counter starting at 0 only the first value is dropped and all later ones are
                // forwarded.
                if (ref.element < 1) {
                    ref.element++
                } else {
                    val collector = target as FlowCollector<Any?>
                    collector.emit(value)
                }
            }

            23 -> {
                val collector = target as FlowCollector<Any?>
                val predicate = owner as suspend (Any?) -> Boolean
                // The predicate runs before forwarding; the first value failing it is not
                // forwarded and ends collection.
                if (!predicate(value)) {
                    // The exception is given this collector as its owner.
                    throw AbortFlowException(this)
                }
                collector.emit(value)
            }

            // First value matching a predicate; see emitFirst.
            24 -> emitFirst(value)

            // Side effect, then forward; see emitOnEach.
            25 -> emitOnEach(value)

            else -> emit((value as Number).toInt())
        }
    }

    /**
     * Applies a registration flag to MainViewModel, with owner as the model and target as the
     * scope for startup work. A false value raises the signed-out flag only when this model has
     * earlier seen true, so a model that never saw true just shows onboarding. The eager link and
     * invite answer setup each run once per model, guarded by flags set before the work starts.
     */
    public suspend fun emit(value: Boolean) {
        val target = this.target as CoroutineScope
        val modelo = this.owner as MainViewModel
        if (value) {
            modelo.wasRegistered = true
        } else if (modelo.wasRegistered) {
            modelo._signedOut.value = true
        }
        // The start destination follows every value, so true then false moves it from home back to
        // onboarding.
        modelo._startDestination.value = if (value) "home" else "onboarding"
        if (value && !modelo.eagerLinkPrepared) {
            modelo.eagerLinkPrepared = true
            // The three remote and account jobs run concurrently in target, while warmUp and
            // prepareEagerLink are called directly within this emission.
            target.launch { modelo.remoteNotes.prepare() }
            target.launch { modelo.remoteNotes.engageLink() }
            target.launch { modelo.accounts.refresh() }
            modelo.live.warmUp(false)
            modelo.prepareEagerLink()
        }
        if (value && !modelo.invitePrepared) {
            modelo.invitePrepared = true
            // Invite answers are prepared in the model's own viewModelScope rather than in target.
            modelo.viewModelScope.launch {
                modelo.prepareInviteAnswers()
            }
        }
    }

    /**
     * Starts sharing the first time a positive count arrives, by emitting START once to target.
     * owner remembers that this happened, so later positive values do nothing, zero or negative
     * values never emit, and no STOP is sent here. Example: counts 0, 2, 1, 3 emit a single START
     * on the 2.
     */
    public suspend fun emit(value: Int) {
        if (value > 0) {
            val started = owner as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                (target as FlowCollector<SharingCommand>).emit(SharingCommand.START)
            }
        }
    }

    /**
     * Keeps the live controller's prepared invites in step with the pending list in value, using
     * the profile in target for user and device ids. Stale prepared invites are closed, each new
     * id starts a preparation job in the controller's session scope that is tracked until it
     * completes, and the ids of held invites the controller answers are forgotten by the model.
     */
    public suspend fun emit(value: List<PendingLiveInvite>) {
        val profile = this.target as Profile
        val viewModel = this.owner as MainViewModel
        val controller = viewModel.live
        // Only invite ids are compared against the prepared map.
        val keys = value.map { it.inviteId }
        val preparedInvites = controller.preparedInvites
        // Close prepared invites that are no longer pending.
        val stale = preparedInvites.keys.filter { it !in keys }
        // Stale invites are closed before any new preparation starts, so they free their place
        // first.
        for (key in stale) {
            controller.closePreparedInvite(key, "it is not on the table any more")
        }
        for (key in keys) {
            if (!preparedInvites.containsKey(key)) {
                // At most two invites stay prepared; the one expiring first makes room.
                if (preparedInvites.size >= 2) {
                    // Example: prepared invites expiring at 100 and 200 when a new id arrives: the
                    // one expiring at 100 is closed.
                    val oldest = preparedInvites.entries.minByOrNull {
                        it.value.bootstrap.expiresAtMillis
                    }
                    if (oldest != null) {
                        controller.closePreparedInvite(oldest.key, "another invitation is in front of you")
                    }
                }
                val job = controller.sessionScope.launch {
                    controller.prepareInvite(key, profile.userId, profile.deviceId)
                }
                // The job is recorded in preparingInvites under its id, and onInviteDone receives
                // the same job when it finishes, fails or is cancelled.
                controller.preparingInvites[key] = job
                job.invokeOnCompletion { controller.onInviteDone(key, job) }
            }
        }
        // answerHeldInvites receives the full pending list; each id it returns is removed from
        // liveInvites.
        for (inviteId in controller.answerHeldInvites(value, profile.userId, profile.deviceId)) {
            viewModel.liveInvites.forget(inviteId)
        }
    }

    /**
     * Stores a comment under the note shown on the canvas and may show it as a bubble; nothing
     * happens when commentNoteId returns null. A new bubble from an author replaces that author's
     * entry in commentBubbles and cancels the expiry job stored for that author.
     */
    public suspend fun emit(value: Comment) {
        val viewModel = this.owner as CanvasViewModel
        val noteId = viewModel.commentNoteId() ?: return
        val repository = this.target as CommentRepositoryImpl
        // The stored copy gets the canvas note id as itemId; the bubble itself uses the incoming
        // comment's id and body.
        val comment = value.copy(itemId = noteId)

        // Only a stored comment opens a bubble, and only while the comments pane is closed.
        if (withContext(repository.io) { repository.save(comment) }) {
            val uiState = viewModel._uiState
            if (!uiState.value.commentsOpen) {
                val authorUserId = value.authorUserId
                // The previous job is removed from the map and cancelled before the new bubble is
                // stored.
                viewModel.commentBubbleJobs.remove(authorUserId)
                    ?.cancel()
                uiState.update {
                    it.copy(
                        commentBubbles = it.commentBubbles + (authorUserId to CommentBubble(value.commentId,
                            value.body)),
                    )
                }
                // The expiry job runs in viewModelScope and is keyed by author, so the next
                // comment from that author can find and cancel it.
                viewModel.commentBubbleJobs[authorUserId] = viewModel.viewModelScope.launch {
                    viewModel.expireCommentBubble(authorUserId, value)
                }
            }
        }
    }

    /**
     * Stores the first value that satisfies the predicate in target and stops collection by
     * throwing AbortFlowException; values that fail are skipped without effect.
     */
    private suspend fun emitFirst(value: Any?) {
        val predicate = owner as suspend (Any?) -> Boolean
        if (predicate(value)) {
            (target as Ref.ObjectRef<Any?>).element = value
            throw AbortFlowException(this)
        }
    }

    /**
     * Runs the action in target before forwarding to the collector in owner, so an action that
     * throws keeps the value from reaching downstream.
     */
    private suspend fun emitOnEach(value: Any?) {
        val collector = owner as FlowCollector<Any?>
        val action = target as suspend (Any?) -> Unit
        action(value)
        collector.emit(value)
    }
}
