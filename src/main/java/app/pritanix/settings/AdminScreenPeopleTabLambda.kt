/*
 * Routes two-argument calls to many unrelated targets through one function-reference class. Each
 * instance holds a receiver object and a numeric id, and invoke casts the receiver and both
 * arguments to the types that id expects before calling into it. The ids cover an admin grant
 * question's state, a camera graph loop's command queue, focus pinning for Compose nodes,
 * credential exception lookup, Room transactions, canvas and colour-picker view model actions, a
 * workflow config lookup, billing requests and serialization null checks. Suspending targets are
 * started directly on the continuation passed as the second argument, and they return
 * COROUTINE_SUSPENDED when they pause.
 */
package app.pritanix.settings

import androidx.activity.compose.`BackHandlerKt$$ExternalSyntheticLambda0`
import androidx.camera.camera2.pipe.graph.GraphCommand
import androidx.camera.camera2.pipe.graph.GraphCommand.Capture
import androidx.camera.camera2.pipe.graph.GraphCommand.Listeners
import androidx.camera.camera2.pipe.graph.GraphCommand.Parameters
import androidx.camera.camera2.pipe.graph.GraphCommand.Repeat
import androidx.camera.camera2.pipe.graph.GraphCommand.RequestProcessor
import androidx.camera.camera2.pipe.graph.GraphCommand.Stop
import androidx.camera.camera2.pipe.graph.GraphCommand.Trigger
import androidx.camera.camera2.pipe.graph.GraphLoop
import androidx.compose.foundation.FocusableNode
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.lazy.layout.LazyLayoutPinnableItem
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import androidx.compose.ui.focus.FocusStateImpl
import androidx.compose.ui.node.invalidateSemantics
import androidx.compose.ui.node.observeReads
import androidx.compose.ui.viewinterop.FocusTargetInteropNode
import androidx.credentials.playservices.controllers.CredentialProviderBaseController
import androidx.datastore.core.`DataStoreImpl$data$1$1`
import androidx.glance.session.`TimeSource$Companion$$ExternalSyntheticLambda0`
import androidx.lifecycle.viewModelScope
import androidx.room.RoomDatabase
import androidx.room.compatTransactionCoroutineExecute
import app.pritanix.`MainActivity$$ExternalSyntheticOutline0`
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.Shapes
import app.pritanix.feature.canvas.CanvasViewModel
import app.pritanix.feature.canvas.`CanvasViewModel$startOnPaper$1`
import app.pritanix.feature.canvas.ColourPickerViewModel
import app.pritanix.feature.canvas.`ColourPickerViewModel$add$1`
import app.pritanix.feature.canvas.`FrameWheelKt$$ExternalSyntheticLambda11`
import com.revenuecat.purchases.common.workflows.WorkflowsConfigProvider
import com.revenuecat.purchases.google.BillingWrapper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.json.internal.JsonElementMarker
import kotlinx.serialization.protobuf.internal.ProtobufDecoder

/**
 * Arity-two function reference whose behaviour is fixed by classId. The name and signature strings
 * only feed the metadata held by FunctionReferenceImpl, while invoke dispatches on classId alone.
 */
class AdminScreenPeopleTabLambda : FunctionReferenceImpl, Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch of invoke. It is set once in either constructor and never changed, so one
     * instance always performs the same call. Values 0 to 26 have their own branches, and every
     * other value reaches the protobuf branch.
     */
    val classId: Byte

    /**
     * Builds a reference bound to a canvas view model, with arity 2 and flags 0. Ids 10 to 14 get
     * their matching method name and JVM signature, and every other id, including 9, is described
     * as startOnPaper.
     */
    constructor(model: CanvasViewModel, classId: Byte) : super(
        2,
        model,
        CanvasViewModel::class.java,
        when (classId.toInt()) {
            10 -> "stretchShape"
            11 -> "moveLineEnd"
            12 -> "fillAt"
            13 -> "moveSticker"
            14 -> "transformSticker"
            else -> "startOnPaper"
        },
        when (classId.toInt()) {
            10 -> "stretchShape(FF)V"
            11 -> "moveLineEnd(ILapp/pritanix/domain/drawing/NormalizedPoint;)V"
            12 -> "fillAt(Lapp/pritanix/domain/drawing/NormalizedPoint;F)V"
            13 -> "moveSticker(FF)V"
            14 -> "transformSticker(FF)V"
            else -> "startOnPaper(ILjava/lang/String;)V"
        },
        0
    ) {
        this.classId = classId
    }

    /**
     * Passes all metadata through unchanged for any receiver type. The caller must supply a
     * classId whose branch matches the receiver, or the first cast in invoke throws
     * ClassCastException.
     */
    constructor(
        arity: Int,
        receiver: Any?,
        owner: Class<*>,
        name: String,
        signature: String,
        flags: Int,
        classId: Byte
    ) : super(arity, receiver, owner, name, signature, flags) {
        this.classId = classId
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(first: Any?, second: Any?): Any? {
        when (classId.toInt()) {
            0 -> {
                // Sets the pending Give question's length and, when a date is given, its date. A
                // null date keeps the question's current date.
                val length = first as GrantLength
                val date = second as Long?
                val adminViewModel = receiver as AdminViewModel
                val uiState = adminViewModel._uiState
                // Compare-and-set retry loop: each pass derives the new state from a fresh
                // snapshot, so an update made between the read and the write is not overwritten.
                // If the question is not a Give, the unchanged state is written back and the loop
                // ends.
                do {
                    val value = uiState.value
                    var state = value
                    val give = state.question as? AdminQuestion.Give
                    if (give != null) {
                        state = state.copy(question = AdminQuestion.Give(give.userId, length, date ?: give.date))
                    }
                } while (!uiState.compareAndSet(value, state))
                return Unit
            }
            1 -> {
                // Handles one command from the graph loop's pending list per call. It removes that
                // command, and for some kinds the earlier commands it supersedes, by mutating the
                // list in place.
                val list = first as MutableList<GraphCommand>
                val continuation = second as Continuation<Any?>
                val graphLoop = receiver as GraphLoop
                // Four stop singletons, compared with == below rather than by type.
                val shutdown = Stop.`INSTANCE$3`
                val removeOnly = Stop.`INSTANCE$2`
                val abort = Stop.`INSTANCE$1`
                val stopRepeating = Stop.INSTANCE

                // Picks the command to handle next.
                var index: Int = run select@{
                    // Priority order: first the latest of the four stop commands, then the latest
                    // RequestProcessor, then the latest Parameters and then the latest Listeners
                    // within the leading run of Parameters, Listeners and Repeat entries. Next
                    // comes the first Capture or Trigger, but only while a repeat is active and
                    // capture processing is on. Last is the final entry of the leading Repeat run,
                    // or index 0.
                    if (list.size == 1) return@select 0
                    var lastRequestProcessor = -1
                    // Scans from the back so the newest stop command wins. Any stop command beats
                    // a RequestProcessor, even one queued after it, because the scan only falls
                    // through when no stop is found.
                    for (j in list.size - 1 downTo 0) {
                        val command = list[j]
                        if (command == abort || command == removeOnly || command == stopRepeating || command == shutdown) {
                            return@select j
                        }
                        // Only the first RequestProcessor met from the back, which is the latest
                        // one, is recorded.
                        if (command is RequestProcessor && lastRequestProcessor < 0) {
                            lastRequestProcessor = j
                        }
                    }
                    if (lastRequestProcessor >= 0) return@select lastRequestProcessor

                    var parametersIndex = -1
                    var listenersIndex = -1
                    var scan = 0
                    // Walks only the leading run of Parameters, Listeners and Repeat entries; the
                    // first other command ends it. For [Repeat, Parameters, Capture, Listeners]
                    // the scan stops at index 2 and picks Parameters at 1, leaving Listeners at 3
                    // unseen.
                    while (scan < list.size) {
                        val command = list[scan]
                        if (command is Parameters) {
                            parametersIndex = scan
                        } else if (command is Listeners) {
                            listenersIndex = scan
                        } else if (command !is Repeat) {
                            break
                        }
                        scan++
                    }
                    if (parametersIndex >= 0) return@select parametersIndex
                    if (listenersIndex >= 0) return@select listenersIndex
                    // Captures and Triggers jump ahead only while a repeating request exists and
                    // capture processing is enabled. Otherwise they wait behind the leading
                    // Repeats.
                    if (graphLoop.currentRepeatingRequest != null && graphLoop._captureProcessingEnabled.value) {
                        for (j in 0 until list.size) {
                            val command = list[j]
                            if (command is Capture || command is Trigger) return@select j
                        }
                    }
                    var repeatIndex = -1
                    var j = 0
                    // Takes the last Repeat of the leading run. With no leading Repeat, the head
                    // of the list is handled.
                    while (j < list.size && list[j] is Repeat) {
                        repeatIndex = j
                        j++
                    }
                    if (repeatIndex >= 0) repeatIndex else 0
                }

                val command = list[index]
                // removeOnly has no other effect: the else branch at the end just drops it from
                // the list.
                if (command != removeOnly) {
                    if (command == shutdown) {
                        // Runs the suspending shutdown on the caller's continuation. When it
                        // suspends, COROUTINE_SUSPENDED is passed back so the caller resumes
                        // later; otherwise its result is discarded and Unit is returned.
                        val result = suspend { graphLoop.processShutdown(list) }
                            .startCoroutineUninterceptedOrReturn(continuation)
                        if (result === COROUTINE_SUSPENDED) {
                            return result
                        }
                    } else if (command == abort) {
                        // Aborts in-flight captures and forgets the repeating request before the
                        // queue is pruned.
                        graphLoop.currentRequestProcessor?.abortCaptures()
                        graphLoop.currentRepeatingRequest = null
                        // After the abort itself is removed, earlier entries are pruned.
                        // Stop-repeating, abort, Repeat and Trigger entries are dropped, Capture
                        // entries have their requests aborted and are dropped, and anything else
                        // is kept. Each removal shifts the list left, so index is decremented and
                        // j stays put.
                        list.removeAt(index)
                        var j = 0
                        while (j < index) {
                            val earlier = list[j]
                            if (earlier != stopRepeating && earlier != abort && earlier !is Repeat && earlier !is Trigger) {
                                if (earlier !is Capture) {
                                    j++
                                    continue
                                }
                                graphLoop.abortRequests(earlier.requests)
                            }
                            list.removeAt(j)
                            index--
                        }
                    } else if (command == stopRepeating) {
                        // Stops repeating on the current processor, then drops this command plus
                        // any earlier stopRepeating or Repeat entries. For example, [Repeat,
                        // Capture, stopRepeating] leaves [Capture].
                        graphLoop.currentRequestProcessor?.stopRepeating()
                        graphLoop.currentRepeatingRequest = null
                        list.removeAt(index)
                        var j = 0
                        while (j < index) {
                            val earlier = list[j]
                            if (earlier != stopRepeating && earlier !is Repeat) {
                                j++
                                continue
                            }
                            list.removeAt(j)
                            index--
                        }
                    } else if (command !is RequestProcessor) {
                        if (command is Capture) {
                            // Capture, Trigger and Repeat are handed to the graph loop's own
                            // methods together with the list and the index.
                            graphLoop.processCapture(list, index, command, true)
                        } else if (command is Trigger) {
                            graphLoop.processTrigger(list, index, command)
                        } else if (command is Parameters) {
                            val requiredParameters = graphLoop.requiredParameters
                            graphLoop.currentGraphParameters = command.graphParameters
                            val graph3AParameters = command.graph3AParameters
                            graphLoop.currentGraph3AParameters = graph3AParameters
                            // With no 3A parameters the required map is used as is. Otherwise both
                            // maps are merged with the required entries put last, so on a shared
                            // key the required value wins: 3A {A: 1} and required {A: 2} yield {A:
                            // 2}.
                            graphLoop.currentRequiredParameters = if (graph3AParameters.isEmpty()) {
                                requiredParameters
                            } else {
                                buildMap {
                                    putAll(graph3AParameters)
                                    putAll(requiredParameters)
                                }
                            }
                            // Only the newest Parameters count. This one and every earlier
                            // Parameters entry are removed before the repeating request is
                            // reissued with the new values.
                            list.removeAt(index)
                            var j = 0
                            while (j < index) {
                                if (list[j] is Parameters) {
                                    list.removeAt(j)
                                    index--
                                    continue
                                }
                                j++
                            }
                            graphLoop.reissueRepeatingRequest()
                        } else {
                            if (command is Listeners) {
                                throw NullPointerException()
                            }
                            if (command !is Repeat) {
                                `TimeSource$Companion$$ExternalSyntheticLambda0`.`m$1`()
                                return null
                            }
                            graphLoop.processRepeat(index, list, true)
                        }
                    } else {
                        // index is a var, so it is copied into a val for the suspend lambda to
                        // capture.
                        val processorIndex = index
                        val result = suspend { graphLoop.processRequestProcessor(list, processorIndex, command) }
                            .startCoroutineUninterceptedOrReturn(continuation)
                        if (result === COROUTINE_SUSPENDED) {
                            return result
                        }
                    }
                } else {
                    list.removeAt(index)
                }
                return Unit
            }
            2 -> {
                // Focus-change callback for a focusable node. It acts only while the node is
                // attached and only when the focused flag actually flipped.
                val previous = first as FocusStateImpl
                val current = second as FocusStateImpl
                val focusableNode = receiver as FocusableNode
                if (focusableNode.isAttached) {
                    val focused = current.isFocused
                    if (focused != previous.isFocused) {
                        // The node's callback runs before any pinning or interaction events.
                        focusableNode.onFocusChange?.invoke(focused)

                        if (focused) {
                            // Launched UNDISPATCHED, so the coroutine body begins on this thread
                            // before launch returns.
                            focusableNode.coroutineScope.launch(
                                start = CoroutineStart.UNDISPATCHED,
                                block = `DataStoreImpl$data$1$1`(focusableNode, null, 14) as suspend CoroutineScope.() -> Unit
                            )
                            // The block given to observeReads receives this ref and the node.
                            // Whatever item it leaves in the ref is pinned and kept as
                            // pinnedHandle, so it can be released when focus is lost.
                            val pinnableRef = Ref.ObjectRef<LazyLayoutPinnableItem?>()
                            focusableNode.observeReads(
                                `BackHandlerKt$$ExternalSyntheticLambda0`(pinnableRef, focusableNode, 9) as () -> Unit
                            )
                            val pinnable = pinnableRef.element
                            pinnable?.pin()
                            focusableNode.pinnedHandle = pinnable
                            val globalLayoutCoordinates = focusableNode.globalLayoutCoordinates
                            if (globalLayoutCoordinates != null && globalLayoutCoordinates.tail.isAttached) {
                                focusableNode.focusedBoundsObserver
                            }
                        } else {
                            // Releases the item pinned on focus gain. Clearing the handle keeps it
                            // from being released a second time.
                            focusableNode.pinnedHandle?.release()
                            focusableNode.pinnedHandle = null
                            focusableNode.focusedBoundsObserver
                        }

                        // Runs on every focus flip, whichever way it goes.
                        focusableNode.invalidateSemantics()
                        val interactionSource = focusableNode.interactionSource
                        if (interactionSource != null) {
                            val focusedInteraction = focusableNode.focusedInteraction
                            if (focused) {
                                // A still-recorded Focus is closed with an Unfocus first, so each
                                // Focus that listeners see is paired with one Unfocus.
                                if (focusedInteraction != null) {
                                    focusableNode.emitWithFallback(interactionSource, FocusInteraction.Unfocus(focusedInteraction))
                                    focusableNode.focusedInteraction = null
                                }

                                // The new Focus is stored so that a later focus loss can emit the
                                // matching Unfocus.
                                val focus = FocusInteraction.Focus()
                                focusableNode.emitWithFallback(interactionSource, focus)
                                focusableNode.focusedInteraction = focus
                            } else if (focusedInteraction != null) {
                                focusableNode.emitWithFallback(interactionSource, FocusInteraction.Unfocus(focusedInteraction))
                                focusableNode.focusedInteraction = null
                            }
                        }
                    }
                }

                return Unit
            }
            3 -> {
                val previous = first as FocusStateImpl
                val current = second as FocusStateImpl
                // Same pin-on-focus and release-on-blur handling as the focusable node, for an
                // interop focus target. There is no callback, semantics invalidation or
                // interaction event here.
                val interopNode = receiver as FocusTargetInteropNode
                if (interopNode.isAttached) {
                    val focused = current.isFocused
                    if (focused != previous.isFocused) {
                        if (focused) {
                            val pinnableRef = Ref.ObjectRef<LazyLayoutPinnableItem?>()
                            interopNode.observeReads(
                                `Recomposer$$ExternalSyntheticLambda6`(pinnableRef, interopNode, 9) as () -> Unit
                            )
                            val pinnable = pinnableRef.element
                            pinnable?.pin()
                            interopNode.pinnedHandle = pinnable
                        } else {
                            interopNode.pinnedHandle?.release()
                            interopNode.pinnedHandle = null
                        }
                    }
                }

                return Unit
            }
            // Looks up a credential exception from two strings through the controller. Ids 4, 5
            // and 6 all make this same call.
            4 -> return CredentialProviderBaseController.getCredentialExceptionTypeToException(
                first as String,
                second as String
            )
            5, 6 -> return CredentialProviderBaseController.getCredentialExceptionTypeToException(
                first as String,
                second as String
            )
            7, 8 -> {
                // Runs the suspending block inside a Room transaction on the caller's
                // continuation. The return value is either the block's result or
                // COROUTINE_SUSPENDED.
                val block = first as suspend () -> Any?
                val database = receiver as RoomDatabase
                return suspend { database.compatTransactionCoroutineExecute(block) }
                    .startCoroutineUninterceptedOrReturn(second as Continuation<Any?>)
            }
            9 -> {
                // Starts the startOnPaper work on viewModelScope with the index and text, and
                // returns Unit at once without waiting for it.
                val index = (first as Number).toInt()
                val text = second as String
                val canvasViewModel = receiver as CanvasViewModel
                canvasViewModel.viewModelScope.launch(
                    block = `CanvasViewModel$startOnPaper$1`(text, canvasViewModel, index, null) as suspend CoroutineScope.() -> Unit
                )
                return Unit
            }
            10 -> {
                // Passes the two floats to place with tag 1. Ids 13 and 14 do the same with tags 2
                // and 3.
                val x = (first as Number).toFloat()
                val y = (second as Number).toFloat()
                val canvasViewModel = receiver as CanvasViewModel
                canvasViewModel.place(`FrameWheelKt$$ExternalSyntheticLambda11`(x, y, 1))
                return Unit
            }
            11 -> {
                // Moves one end of the active line sticker to point while the other end stays
                // fixed. With no active sticker, or one that is not a line, nothing changes.
                val end = (first as Number).toInt()
                val point = second as NormalizedPoint
                val canvasViewModel = receiver as CanvasViewModel
                val uiState = canvasViewModel._uiState
                val activeSticker = uiState.value.activeSticker
                if (activeSticker != null) {
                    val width = activeSticker.width
                    val center = activeSticker.center
                    val shape = activeSticker.shape
                    val kind = shape?.kind
                    if (kind == ShapeKind.LINE) {
                        // The fixed end is rebuilt from the sticker's centre, width and rotation,
                        // lying half the width from the centre along the rotation angle. The y
                        // coordinate also takes the background aspect ratio.
                        val ratio = uiState.value.draft.background.aspectRatio.ratio
                        val radians = Math.toRadians(activeSticker.rotationDegrees.toDouble())
                        // When end 0 is dragged, the fixed end lies in the positive direction; end
                        // 1 puts it in the negative direction. With centre x 0.5, width 0.4 and 0
                        // degrees, end 0 gives halfLength 0.2 and otherX 0.7, and end 1 gives -0.2
                        // and 0.3.
                        val direction = if (end == 0) 1.0F else -1.0F
                        val halfLength = direction * width / 2.0F
                        val otherX = Math.cos(radians).toFloat() * halfLength + center.x
                        val otherY = `MainActivity$$ExternalSyntheticOutline0`.m(
                            halfLength,
                            Math.sin(radians).toFloat(),
                            ratio,
                            center.y
                        )
                        val otherEnd = NormalizedPoint(otherX, otherY, null, null)
                        // Endpoints are ordered so that end 0 is always the first argument,
                        // keeping the dragged point in its role as end 0 or end 1.
                        val placement = Shapes.placement(
                            ShapeKind.LINE,
                            if (end == 0) point else otherEnd,
                            if (end == 0) otherEnd else point,
                            ratio
                        )
                        // A null placement leaves the sticker and the state untouched.
                        if (placement != null) {
                            val sticker = activeSticker.copy(
                                center = placement.center,
                                width = placement.width,
                                rotationDegrees = placement.rotationDegrees
                            )
                            // sharePlacement runs last, once both rawPlacement and the UI state
                            // hold the new sticker.
                            canvasViewModel.rawPlacement = sticker

                            // Retries until the sticker is written against an unchanged snapshot,
                            // so fields updated concurrently are kept.
                            do {
                                val state = uiState.value
                            } while (!uiState.compareAndSet(state, state.copy(activeSticker = sticker)))
                            canvasViewModel.sharePlacement()
                        }
                    }
                }

                return Unit
            }
            12 -> {
                val point = first as NormalizedPoint
                val value = (second as Number).toFloat()
                // Fills at the point with the given float and the ink colour held in the fill
                // state at call time.
                val fill = (receiver as CanvasViewModel).fill
                fill.at(point, value, fill.uiState.value.inkArgb)
                return Unit
            }
            13 -> {
                val x = (first as Number).toFloat()
                val y = (second as Number).toFloat()
                (receiver as CanvasViewModel).place(`FrameWheelKt$$ExternalSyntheticLambda11`(x, y, 2))
                return Unit
            }
            14 -> {
                val x = (first as Number).toFloat()
                val y = (second as Number).toFloat()
                (receiver as CanvasViewModel).place(`FrameWheelKt$$ExternalSyntheticLambda11`(x, y, 3))
                return Unit
            }
            15 -> {
                val text = first as String
                val value = (second as Number).toInt()
                val colourPickerViewModel = receiver as ColourPickerViewModel
                // Marks the palette as edited right away, then adds the colour in a coroutine. Ids
                // 15 and 16 differ only in the tag passed to the add block.
                colourPickerViewModel.paletteEdited()
                colourPickerViewModel.viewModelScope.launch(
                    block = `ColourPickerViewModel$add$1`(colourPickerViewModel, text, value, null, 1) as suspend CoroutineScope.() -> Unit
                )
                return Unit
            }
            16 -> {
                val text = first as String
                val value = (second as Number).toInt()
                val colourPickerViewModel = receiver as ColourPickerViewModel
                colourPickerViewModel.paletteEdited()
                colourPickerViewModel.viewModelScope.launch(
                    block = `ColourPickerViewModel$add$1`(colourPickerViewModel, text, value, null, 2) as suspend CoroutineScope.() -> Unit
                )
                return Unit
            }
            17 -> {
                val text = first as String
                val provider = receiver as WorkflowsConfigProvider
                // Resolves the workflow body on the caller's continuation and returns either the
                // result or COROUTINE_SUSPENDED.
                return suspend { provider.resolveWorkflowBody(text) }
                    .startCoroutineUninterceptedOrReturn(second as Continuation<Any?>)
            }
            // Ids 18 to 25 all make the same call: the Long, which may be null, and the callback
            // go to executeRequestOnUIThread, and Unit is returned.
            18 -> {
                (receiver as BillingWrapper).executeRequestOnUIThread(
                    first as Long?,
                    second as Function1<Any?, Unit>
                )
                return Unit
            }
            19 -> {
                (receiver as BillingWrapper).executeRequestOnUIThread(
                    first as Long?,
                    second as Function1<Any?, Unit>
                )
                return Unit
            }
            20 -> {
                (receiver as BillingWrapper).executeRequestOnUIThread(
                    first as Long?,
                    second as Function1<Any?, Unit>
                )
                return Unit
            }
            21 -> {
                (receiver as BillingWrapper).executeRequestOnUIThread(
                    first as Long?,
                    second as Function1<Any?, Unit>
                )
                return Unit
            }
            22 -> {
                (receiver as BillingWrapper).executeRequestOnUIThread(
                    first as Long?,
                    second as Function1<Any?, Unit>
                )
                return Unit
            }
            23 -> {
                (receiver as BillingWrapper).executeRequestOnUIThread(
                    first as Long?,
                    second as Function1<Any?, Unit>
                )
                return Unit
            }
            24 -> {
                (receiver as BillingWrapper).executeRequestOnUIThread(
                    first as Long?,
                    second as Function1<Any?, Unit>
                )
                return Unit
            }
            25 -> {
                (receiver as BillingWrapper).executeRequestOnUIThread(
                    first as Long?,
                    second as Function1<Any?, Unit>
                )
                return Unit
            }
            26 -> {
                // An element counts as an unmarked null when it is required, meaning not optional,
                // and its descriptor is nullable. The flag is stored on the marker and also
                // returned.
                val descriptor = first as SerialDescriptor
                val index = (second as Number).toInt()
                val marker = receiver as JsonElementMarker
                val unmarkedNull = !descriptor.isElementOptional(index) &&
                    descriptor.getElementDescriptor(index).isNullable

                marker.isUnmarkedNull = unmarkedNull
                return unmarkedNull
            }
            else -> {
                // Returns false for optional elements without touching nullValue. For required
                // elements the outcome depends on the element's kind and nullability, checked
                // below.
                var result = false
                val descriptor = first as SerialDescriptor
                val index = (second as Number).toInt()
                val decoder = receiver as ProtobufDecoder
                if (!descriptor.isElementOptional(index)) {
                    val elementDescriptor = descriptor.getElementDescriptor(index)
                    val kind = elementDescriptor.kind
                    // Either MAP instance counts as a map. A required map yields true with
                    // nullValue false, a required nullable non-map yields true with nullValue
                    // true, and a required non-nullable non-map yields false.
                    if (kind != StructureKind.MAP.INSTANCE && kind != StructureKind.MAP.`INSTANCE$2`) {
                        if (elementDescriptor.isNullable) {
                            decoder.nullValue = true
                            result = true
                        }
                    } else {
                        decoder.nullValue = false
                        result = true
                    }
                }

                return result
            }
        }
    }
}
