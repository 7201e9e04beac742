/*
 * Dispatches one of 29 no-argument callbacks, chosen by a byte, each reading its three captured
 * values as the types its branch expects. The callbacks span update prompts, camera session setup,
 * scrolling and pager content, sheets and tooltips, composer replay and error traces, layout
 * rulers and graphics layers, listener and socket teardown, sticker decoding, drawing-screen state
 * changes and rendering a stroke picture to a PNG file. Every branch casts its captures itself, so
 * the byte and the order of the captured values must match exactly. A mismatch fails with a
 * ClassCastException at call time. Most branches return Unit, and the rest return the object they
 * build.
 */
package app.pritanix

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.camera.camera2.adapter.GraphStateToCameraStateAdapter
import androidx.camera.camera2.adapter.SessionConfigAdapter
import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.camera.camera2.impl.CameraGraphConfigProvider
import androidx.camera.camera2.pipe.core.MutexesKt
import androidx.camera.core.impl.SessionConfig
import androidx.collection.MutableScatterMap
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.ContentInViewNode
import androidx.compose.foundation.gestures.UpdatableAnimationState
import androidx.compose.foundation.internal.InlineClassHelperKt
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.LazyListItemProviderImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerLayoutIntervalContent
import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.material3.DatePickerStateImpl
import androidx.compose.material3.`ModalBottomSheetKt$ModalBottomSheet$5$1`
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.TooltipStateImpl
import androidx.compose.runtime.DerivedSnapshotState
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MovableContentStateReference
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.composer.gapbuffer.GapAnchor
import androidx.compose.runtime.composer.gapbuffer.SlotReader
import androidx.compose.runtime.composer.gapbuffer.SlotWriter
import androidx.compose.runtime.composer.gapbuffer.changelist.ChangeList
import androidx.compose.runtime.composer.gapbuffer.changelist.OperationErrorContext
import androidx.compose.runtime.internal.AtomicInt
import androidx.compose.runtime.internal.AwaiterQueue
import androidx.compose.runtime.snapshots.SnapshotId_jvmKt
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.tooling.ComposeStackTrace
import androidx.compose.runtime.tooling.ComposeStackTraceFrame
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRectKt
import androidx.compose.ui.graphics.`AndroidGraphicsContext$2`
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.VerticalRuler
import androidx.compose.ui.node.LookaheadCapablePlaceable
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.DelegatingSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.spatial.RectList
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.roundToIntRect
import androidx.customview.poolingcontainer.PoolingContainer
import androidx.glance.session.`TimeSource$Companion$$ExternalSyntheticLambda0`
import androidx.lifecycle.viewModelScope
import androidx.room.`InvalidationTracker$createFlow$1`
import androidx.work.`Logger$LogcatLogger`
import androidx.work.impl.constraints.IndividualNetworkCallback
import androidx.work.impl.constraints.WorkConstraintsTrackerKt
import app.pritanix.data.drawing.LocalStickerStore
import app.pritanix.data.live.LiveRoomSockets
import app.pritanix.data.repository.StickerRepositoryImpl
import app.pritanix.domain.drawing.ColourPalette
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.note.GifKind
import app.pritanix.domain.update.AvailableUpdate
import app.pritanix.feature.canvas.CanvasUiState
import app.pritanix.feature.canvas.CanvasViewModel
import app.pritanix.feature.canvas.`CanvasViewModel$1$1`
import app.pritanix.feature.canvas.`CanvasViewModel$loadNote$2`
import app.pritanix.feature.canvas.ColourTarget
import app.pritanix.feature.canvas.GifDestination
import app.pritanix.feature.canvas.MaskEdge
import app.pritanix.feature.canvas.NoteHistoryUiState
import app.pritanix.feature.canvas.NoteHistoryViewModel
import app.pritanix.feature.canvas.PhotoToCrop
import app.pritanix.feature.canvas.StickerMask
import app.pritanix.feature.canvas.StickerStudioViewModel
import app.pritanix.feature.conversations.GroupViewModel
import app.pritanix.feature.conversations.`GroupViewModel$remove$1`
import app.pritanix.feature.conversations.MemberConfirmation
import app.pritanix.feature.conversations.PictureStroke
import app.pritanix.feature.live.EndedNotes
import com.google.firebase.auth.zzag
import com.revenuecat.purchases.utils.MapExtensionsKt
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Ref
import kotlin.ranges.IntRange
import kotlinx.coroutines.AwaitKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import okhttp3.internal.ws.RealWebSocket
import okio.`Buffer$$ExternalSyntheticBUOutline0`

/**
 * Runs one of several no-argument callbacks, chosen by [classId], over up to three captured values.
 */
class MainActivityLambda4(
    private val captured0: Any?,
    private val captured1: Any?,
    private val captured2: Any?,
    private val classId: Byte,
) : Function0<Any?> {

    /**
     * Builds the movable-content replay callback by storing the composer, change list and reader
     * as the three captures and choosing branch 9; the reference argument is not stored.
     */
    constructor(
        composer: GapComposer,
        changes: ChangeList,
        reader: SlotReader,
        reference: MovableContentStateReference,
    ) : this(composer, changes, reader, 9.toByte())

    /**
     * Runs the branch for classId; a classId outside 0 to 28 falls through to the group-member
     * removal branch at the end.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Shared return value for the branches that act only for their side effects, and also the
        // success value handed to resumed scroll requests.
        val result = Unit
        when (classId.toInt()) {
            0 -> {
                val viewModel = captured0 as MainViewModel
                val update = captured1 as AvailableUpdate
                val activity = captured2 as MainActivity
                // Clears the pending update first, so the prompt is dismissed whatever happens
                // when the store or download page is opened.
                viewModel._update.value = null
                if (update is AvailableUpdate.OnDownloadLink) {
                    try {
                        // Any failure to start the viewer, for example when no app handles the
                        // intent, is swallowed and the callback still returns Unit.
                        activity.startActivity(Intent("android.intent.action.VIEW", Uri.parse(app.pritanix.core.environment.ServiceOrigins.app + "api/v1/app/download")))
                    } catch (_: Throwable) {
                    }
                } else if (update == AvailableUpdate.OnPlay) {
                    // Tries the store app first by pinning the intent to its package; if that
                    // throws, the failure handler falls back to the web listing for the same
                    // package name.
                    runCatching {
                        activity.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("market://details?id=${activity.packageName}"),
                            ).setPackage("com.android.vending"),
                        )
                    }.onFailure {
                        try {
                            activity.startActivity(
                                Intent(
                                    "android.intent.action.VIEW",
                                    Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}"),
                                ),
                            )
                        } catch (_: Throwable) {
                        }
                    }
                } else {
                    `TimeSource$Companion$$ExternalSyntheticLambda0`.`m$1`()
                    // Update kinds other than the two handled above open nothing and return null
                    // instead of Unit.
                    return null
                }
                return result
            }
            1 -> {
                val adapter = captured0 as SessionConfigAdapter
                val cameraGraphConfigProvider = captured1 as CameraGraphConfigProvider
                val configAdapter = captured2 as GraphStateToCameraStateAdapter
                // The session config is used only when its validating builder reports it valid;
                // otherwise the graph is created with a null config.
                val validSessionConfigOrNull =
                    if ((adapter.`validatingBuilder$delegate`.value as SessionConfig.ValidatingBuilder).isValid) {
                        adapter.`sessionConfig$delegate`.value as SessionConfig
                    } else {
                        null
                    }
                // Maps the session type to the camera graph's operating mode: a null config or
                // type 0 gives 0, type 1 gives 1, and any other type, say 2, is passed through as
                // 2.
                var operatingMode = 0
                if (validSessionConfigOrNull != null) {
                    val sessionMode = validSessionConfigOrNull.mSessionType
                    if (sessionMode == 1) {
                        operatingMode = 1
                    } else if (sessionMode != 0) {
                        if (sessionMode == 0 || sessionMode == 1) {
                            Log.e("CXCP", "Custom operating mode $sessionMode conflicts with standard modes")
                            `Buffer$$ExternalSyntheticBUOutline0`.`m$4`("kotlin.Unit")
                            return null
                        }
                        operatingMode = sessionMode
                    }
                }
                // The graph config is always created with the mode, the optional config, both
                // surface maps and the state adapter, so an invalid session still gets a graph.
                return cameraGraphConfigProvider.create_79VDu0o(
                    operatingMode,
                    validSessionConfigOrNull,
                    false,
                    configAdapter,
                    null,
                    adapter.`surfaceToStreamUseCaseMap$delegate`.value as Map<*, *>,
                    adapter.`surfaceToStreamUseHintMap$delegate`.value as Map<*, *>,
                )
            }
            2 -> {
                val node = captured0 as ContentInViewNode
                val relocationAnimationState = captured1 as UpdatableAnimationState
                val spec = captured2 as BringIntoViewSpec
                // The pending requests are a stack, and the newest one sits at the end of the
                // vector.
                val requests: EndedNotes = node.bringIntoViewRequests
                // Resume every pending request from the end whose bounds are already fully visible.
                while (true) {
                    val ids = requests.ids as MutableVector<*>
                    val size = ids.size
                    if (size == 0) {
                        break
                    }
                    if (size == 0) {
                        `Buffer$$ExternalSyntheticBUOutline0`.m("MutableVector is empty.")
                        return null
                    }
                    // A request whose bounds lambda returns null no longer has a target, so it is
                    // resumed as well, the same as one that is already fully visible.
                    val bounds = (ids.content[size - 1] as ContentInViewNode.Request).currentBounds.invoke() as Rect?
                    if (bounds != null && !ContentInViewNode.`isMaxVisible__EQwtKw$default`(node, bounds, 0L, 0L, 3)) {
                        // Stops at the first request that is not yet visible, so older requests
                        // underneath it stay pending until a later pass scrolls them in.
                        break
                    }
                    val pending = requests.ids as MutableVector<*>
                    (pending.removeAt(pending.size - 1) as ContentInViewNode.Request).continuation.resumeWith(Result.success(result))
                }
                if (node.trackingFocusedChild) {
                    // Focus tracking ends once the focused child's rectangle is fully visible; a
                    // null rectangle leaves tracking on.
                    val destination = node.getFocusedRect.invoke() as Rect?
                    if (destination != null && ContentInViewNode.`isMaxVisible__EQwtKw$default`(node, destination, 0L, 0L, 3)) {
                        node.trackingFocusedChild = false
                    }
                }
                // Always sets the animation target to the remaining scroll delta, whether or not
                // any request was resumed, so the running relocation animation retargets on every
                // call.
                relocationAnimationState.value = node.calculateScrollDelta_I_oMVgE(spec, 0L)
                return result
            }
            3 -> {
                val intervalContentState = captured0 as DerivedSnapshotState<*>
                val state = captured1 as LazyListState
                val itemScope = captured2 as LazyItemScopeImpl
                // Reads the derived interval content and the nearest visible range, so the
                // provider built here reflects the current scroll state when the callback runs.
                val intervalContent = intervalContentState.value as LazyListIntervalContent
                val mapping = RectList(state.scrollPosition.nearestRangeState.value as IntRange, intervalContent)
                return LazyListItemProviderImpl(state, intervalContent, itemScope, mapping)
            }
            4 -> {
                val contentState = captured0 as MutableState<*>
                val keyState = captured1 as MutableState<*>
                val pageCount = captured2 as Function0<*>
                // The page count lambda is invoked on each call, so every rebuilt content object
                // sees the current count together with the current content and key lambdas.
                return PagerLayoutIntervalContent(
                    contentState.value as Function4<*, *, *, *, *>,
                    keyState.value as Function1<*, *>,
                    (pageCount.invoke() as Number).toInt(),
                )
            }
            5 -> {
                val node = captured0 as BringIntoViewResponderNode
                // A null local rectangle means there is nothing to bring into view, and the branch
                // returns null before touching the responder.
                val localRect = BringIntoViewResponderNode.`bringIntoView$localRect`(
                    node,
                    captured1 as NodeCoordinator,
                    captured2 as `Recomposer$$ExternalSyntheticLambda6`,
                ) ?: return null
                val responder = node.responder
                // A viewport size of -1 is the unset marker, and a request made before the parents
                // are placed throws instead of computing an offset from an unknown size.
                if (IntSize.equals_impl0(responder.viewportSize, -1L)) {
                    InlineClassHelperKt.throwIllegalStateException("Expected BringIntoViewRequester to not be used before parents are placed.")
                }
                // Flipping the sign bits of both packed floats negates the offset.
                return localRect.translate_k_4lQ0M(
                    responder.relocationOffset_fbGrOKE(localRect, responder.`getViewportSizeOrZero_YbymL2g$foundation`(), 0L) xor
                        (Long.MIN_VALUE or 0x80000000L),
                )
            }
            6 -> {
                val yearRange = captured0 as IntRange
                val selectableDates = captured1 as SelectableDates
                val datePickerLocale = captured2 as Locale
                // Only the year range, the selectable-dates rule and the locale come from the
                // captures; the remaining constructor arguments are fixed.
                return DatePickerStateImpl(null, null, yearRange, 0, selectableDates, datePickerLocale)
            }
            7 -> {
                val sheetState = captured0 as SheetState
                val scope = captured1 as CoroutineScope
                val targetSheetState = captured2 as SheetState
                // The sheet's own value-change rule is asked whether expanding is allowed, and the
                // expand coroutine is launched only when it answers true.
                if ((sheetState.anchoredDraggableState.confirmValueChange as Function1<Any?, Any?>).invoke(SheetValue.Expanded) as Boolean) {
                    AwaitKt.`launch$default`(scope, null, null, `ModalBottomSheetKt$ModalBottomSheet$5$1`(targetSheetState, null, 6.toByte()), 3)
                }
                // Returns true even when the expansion was vetoed.
                return true
            }
            8 -> {
                val tooltipState = captured0 as TooltipStateImpl
                val scope = captured1 as CoroutineScope
                val showScrim = captured2 as MutableState<Any?>
                // A hidden tooltip is left alone; a visible one gets a dismissal coroutine and the
                // scrim flag is cleared at once rather than when the coroutine finishes.
                if (tooltipState.isVisible) {
                    AwaitKt.`launch$default`(scope, null, null, `InvalidationTracker$createFlow$1`(tooltipState, null, 9.toByte()), 3)
                    showScrim.value = false
                }
                return result
            }
            9 -> {
                val composer = captured0 as GapComposer
                val changes = captured1 as ChangeList
                val reader = captured2 as SlotReader
                // Swaps the change list, reader, node-count overrides, provider updates and
                // implicit-root flag for the movable content, then restores each one in a finally
                // block in reverse order, so an exception inside the content lambda still leaves
                // the composer as it was.
                val changeListWriter = composer.changeListWriter
                val previousChanges = changeListWriter.changeList
                try {
                    changeListWriter.changeList = changes
                    val previousReader = composer.reader
                    val previousNodeCountOverrides = composer.nodeCountOverrides
                    val previousProviderUpdates = composer.providerUpdates
                    // Overrides and provider updates are nulled for the replay so the content does
                    // not see the outer composition's pending values.
                    composer.nodeCountOverrides = null
                    composer.providerUpdates = null
                    try {
                        composer.reader = reader
                        val previousImplicitRootStart = changeListWriter.implicitRootStart
                        try {
                            // The implicit root start is turned off only for the duration of the
                            // call and then restored to its saved value.
                            changeListWriter.implicitRootStart = false
                            composer.invokeMovableContentLambda(null, null)
                        } finally {
                            changeListWriter.implicitRootStart = previousImplicitRootStart
                        }
                    } finally {
                        composer.reader = previousReader
                        composer.nodeCountOverrides = previousNodeCountOverrides
                        composer.providerUpdates = previousProviderUpdates
                    }
                } finally {
                    changeListWriter.changeList = previousChanges
                }
                return result
            }
            10 -> {
                val nearestAnchor = captured0 as GapAnchor?
                val writer = captured1 as SlotWriter
                val context = captured2 as OperationErrorContext
                // With an anchor, the writer first moves forward to the anchored group so the
                // trace starts there; without one, it traces from the current group.
                if (nearestAnchor != null) {
                    writer.advanceBy(writer.anchorIndex(nearestAnchor) - writer.currentGroup)
                }
                val slotsTrace = MapExtensionsKt.buildTrace(writer, null, writer.currentGroup, null) as List<ComposeStackTraceFrame>
                val slotsHostFrame = slotsTrace.lastOrNull()
                val groupOffset = slotsHostFrame?.groupOffset
                // The host trace is built from the offset of the last slot frame, or from null
                // when the slot trace is empty.
                var hostTrace = context.buildStackTrace(groupOffset) as List<ComposeStackTraceFrame>
                // Replaces the first host frame with one that keeps its group key but carries the
                // slot trace's offset; for example, host frames [key 12 at offset 7, B] with
                // offset 3 become [key 12 at offset 3, B].
                if (groupOffset != null && hostTrace.isNotEmpty()) {
                    val hostFrame = hostTrace.first()
                    val rest = hostTrace.drop(1)
                    hostTrace = (RoundRectKt.listOf(ComposeStackTraceFrame(hostFrame.groupKey, null, groupOffset)) as List<ComposeStackTraceFrame>) + rest
                }
                // The final trace lists the slot-table frames first and then the host frames, and
                // carries whether source information was enabled.
                return ComposeStackTrace(slotsTrace + hostTrace, context.sourceInformationEnabled)
            }
            11 -> {
                val awaiter = captured0 as AwaiterQueue.Awaiter
                val owner = captured1 as zzag
                val epochRef = captured2 as Ref.IntRef
                // The awaiter is cancelled before the counter is touched, so the decrement below
                // only ever accounts for a waiter that has already left.
                awaiter.cancel()
                val atomicInteger: AtomicInteger = owner.zzc_2 as AtomicInt
                val epoch = epochRef.element
                // Drop one pending waiter only while bits 27..30 still hold the same epoch.
                do {
                    val raw = atomicInteger.get()
                    // For example, with epoch 3 and raw = (3 shl 27) + 5, the new value is raw -
                    // 1, which leaves 4 in the low bits; if another thread has moved the epoch,
                    // the same value is written back and nothing is dropped.
                    val newRaw = if (((raw ushr 27) and 0xf) == epoch) raw - 1 else raw
                } while (!atomicInteger.compareAndSet(raw, newRaw))
                return result
            }
            12 -> {
                val block = captured0 as Function2<Any?, Any?, Any?>
                val placeableRef = captured1 as Ref.ObjectRef<*>
                val ruler = captured2 as VerticalRuler
                val placeable = placeableRef.element as LookaheadCapablePlaceable
                // Ruler scopes are created lazily, first the map on the placeable and then one
                // scope per ruler, and both are kept for reuse on later calls.
                var rulerScopes = placeable._rulerScopes as MutableScatterMap<Any?, Any?>?
                if (rulerScopes == null) {
                    rulerScopes = MutableScatterMap()
                    placeable._rulerScopes = rulerScopes
                }
                var scope = rulerScopes[ruler]
                if (scope == null) {
                    scope = LookaheadCapablePlaceable.ResettableRulerScope(placeable)
                    rulerScopes[ruler] = scope
                }
                val resettableRulerScope = scope as LookaheadCapablePlaceable.ResettableRulerScope
                // The access flag is reset before each run of the block, so it reports only
                // whether this run read coordinates.
                resettableRulerScope.coordinatesAccessed = false
                block.invoke(resettableRulerScope, ruler)
                return result
            }
            13 -> {
                val layerBlock = captured0 as Function1<Any?, Any?>
                val coordinator = captured1 as NodeCoordinator
                val isShadowChanged = captured2 as Ref.BooleanRef
                // The graphics-layer scope is a single shared instance, so the block's results
                // must be read from it right after the call, before any other layer block runs.
                val graphicsLayerScope = NodeCoordinator.graphicsLayerScope
                layerBlock.invoke(graphicsLayerScope)
                val shapeChanged = coordinator.lastShape != graphicsLayerScope.shape
                val clipChanged = coordinator.lastClip != graphicsLayerScope.clip
                val outline = graphicsLayerScope.shape.createOutline_Pq9zytI(
                    graphicsLayerScope.size,
                    graphicsLayerScope.layoutDirection,
                    graphicsLayerScope.graphicsDensity,
                )
                graphicsLayerScope.outline = outline
                // A changed outline bounds value is reported through the shared flag, so the
                // caller learns of a shadow change even when nothing else changed.
                val outlineChanged = coordinator.graphicsOutlineBoundsCache != outline?.bounds
                isShadowChanged.element = outlineChanged
                if (shapeChanged || clipChanged || outlineChanged) {
                    coordinator.lastShape = graphicsLayerScope.shape
                    coordinator.lastClip = graphicsLayerScope.clip
                    // A missing outline is cached as Rect.Zero, so a later comparison against a
                    // new outline's bounds still detects the change.
                    coordinator.graphicsOutlineBoundsCache = graphicsLayerScope.outline?.bounds ?: Rect.Zero
                    // Stores the outline bounds snapped to whole pixels; for example, left 0.4,
                    // top 0.6, right 10.5 and bottom 20.2 become 0, 1, 11 and 20.
                    coordinator.lastOutlineBounds = graphicsLayerScope.outline?.bounds?.roundToIntRect()?.let {
                        Rect(it.left.toFloat(), it.top.toFloat(), it.right.toFloat(), it.bottom.toFloat())
                    } ?: Rect.Zero
                    // Semantics are invalidated only on a repeat run, and only when the clip flag
                    // changed or clipping is on and the shape changed; the first run never
                    // invalidates.
                    if (coordinator.wasLayerBlockInvoked && (clipChanged || (coordinator.lastClip && shapeChanged))) {
                        coordinator.layoutNode.`invalidateSemantics$ui`()
                    }
                }
                // Set after the comparison, so the first call records its shape, clip and outline
                // without invalidating semantics.
                coordinator.wasLayerBlockInvoked = true
                return result
            }
            14 -> {
                val view = captured0 as AbstractComposeView
                val attachedToWindowListener = captured1 as `AndroidGraphicsContext$2`
                val poolingContainerListener = captured2 as `ZslControlImpl$$ExternalSyntheticLambda1`
                // Detaches both listeners from the view so neither can trigger disposal of the
                // composition again after this teardown runs.
                view.removeOnAttachStateChangeListener(attachedToWindowListener)
                PoolingContainer.getPoolingContainerListenerHolder(view).listeners.remove(poolingContainerListener)
                return result
            }
            15 -> {
                val registeredCallback = captured0 as Ref.BooleanRef
                val connectivityManager = captured1 as ConnectivityManager
                val callback = captured2 as IndividualNetworkCallback
                // Unregisters only when registration had succeeded, since the connectivity manager
                // throws IllegalArgumentException for a callback it does not hold.
                if (registeredCallback.element) {
                    `Logger$LogcatLogger`.get().debug(WorkConstraintsTrackerKt.TAG, "NetworkRequestConstraintController unregister callback")
                    connectivityManager.unregisterNetworkCallback(callback)
                }
                return result
            }
            16 -> {
                val palette = captured0 as ColourPalette
                val selectedPaletteId = captured1 as MutableState<Any?>
                val clearProgress = captured2 as ParcelableSnapshotMutableFloatState
                selectedPaletteId.value = palette.id
                clearProgress.floatValue = 0f
                return result
            }
            17 -> {
                val sockets = captured0 as LiveRoomSockets
                val peer = captured1 as String
                val socket = captured2 as RealWebSocket
                // Removes the peer's open socket from the map before closing it, and sends code
                // 1000, the normal WebSocket closure, with the reason "left".
                sockets.open.remove(peer, socket)
                socket.close(1000, "left")
                return result
            }
            18 -> {
                val repository = captured0 as StickerRepositoryImpl
                val path = captured1 as String
                val bytes = captured2 as ByteArray
                val store = repository.store
                // Accept up to 2 MiB and up to 8192 px on each side.
                if (bytes.size in 1..2097152) {
                    val bounds = BitmapFactory.Options()
                    bounds.inJustDecodeBounds = true
                    // The first decode reads only the size and MIME type, without allocating
                    // pixels, so unsupported or oversized images are rejected before a full
                    // decode.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                    if (LocalStickerStore.ACCEPTED_TYPES.contains(bounds.outMimeType)) {
                        if (bounds.outWidth in 1..8192 && bounds.outHeight in 1..8192) {
                            val options = BitmapFactory.Options()
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888
                            // Largest power-of-two subsampling that keeps the longer side at 1536 px or more.
                            val longestSide = Math.max(bounds.outWidth, bounds.outHeight)
                            var sampleSize = 1
                            // For example, a 6000 px longest side doubles once to a sample size of
                            // 2, because 6000 / 4 = 1500 is below 1536, and decodes at about 3000
                            // px before the bound below shrinks it further.
                            while (longestSide / (sampleSize * 2) >= 1536) {
                                sampleSize *= 2
                            }
                            options.inSampleSize = sampleSize
                            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                            if (bitmap != null) {
                                // The bitmap is scaled to at most 1536 px before being written
                                // under the given path, and the store's result is returned.
                                return store.write(path, LocalStickerStore.bound(bitmap, 1536))
                            }
                            `Buffer$$ExternalSyntheticBUOutline0`.`m$4`("Unreadable image.")
                            return null
                        }
                    }
                    // Reached when the MIME type is not accepted or a side is zero or over 8192
                    // px, and the branch then returns null.
                    `Buffer$$ExternalSyntheticBUOutline0`.`m$4`("Unreadable image.")
                } else {
                    `Buffer$$ExternalSyntheticBUOutline0`.`m$4`("Image is too large.")
                }
                return null
            }
            19 -> {
                val it = captured0 as PhotoToCrop
                val cropping = captured1 as MutableState<Any?>
                val photo = captured2 as MutableState<Any?>
                // The cropping flag and the photo are set together, so the crop view opens with
                // this photo.
                cropping.value = true
                photo.value = it
                return result
            }
            20 -> {
                val viewModel = captured0 as CanvasViewModel
                val mediaPicker = captured1 as ManagedActivityResultLauncher<Any?, *>
                val sourceSheetOpen = captured2 as MutableState<Any?>
                // Closes the source sheet and tells the view model it is stepping out before the
                // picker opens on top of the screen.
                sourceSheetOpen.value = false
                viewModel.steppingOut()
                mediaPicker.launch(MutexesKt.`PickVisualMediaRequest$default`())
                return result
            }
            21 -> {
                val it = captured0 as ColourTarget
                val picking = captured1 as MutableState<Any?>
                val colorTarget = captured2 as MutableState<Any?>
                // Clears the open picker and records which target the chosen colour applies to.
                picking.value = null
                colorTarget.value = it
                return result
            }
            22 -> {
                val viewModel = captured0 as CanvasViewModel
                val onLeave = captured1 as Function0<*>
                val leaveConfirm = captured2 as MutableState<Any?>
                leaveConfirm.value = false
                val uiState = viewModel._uiState
                // A live note that exists but was never posted is marked discarded before the
                // draft is dropped, and that mark then suppresses sharing the pending change.
                val leavingWithUnsentLiveNote = viewModel.liveNote != null && !viewModel.postedLiveNote
                if (leavingWithUnsentLiveNote) viewModel.discardedLiveNote = true
                // The draft is read before discardDraft so the pending change can be computed from
                // the old draft against the new one.
                val leftDraft: DrawingDraft = (uiState.value as CanvasUiState).draft
                viewModel.discardDraft()
                if (!viewModel.discardedLiveNote) {
                    MaskEdge.sharePendingChange(viewModel.live, leftDraft, (uiState.value as CanvasUiState).draft)
                }
                val leftKey = viewModel.draftKey
                // Runs with NonCancellable so the save or cleanup for the left key keeps going
                // even after the screen's scope is cancelled by leaving.
                AwaitKt.`launch$default`(viewModel.viewModelScope, NonCancellable, null, `CanvasViewModel$loadNote$2`(viewModel, leftKey, null, 2.toByte()), 2)
                onLeave.invoke()
                return result
            }
            23 -> {
                val keyboardController = captured0 as SoftwareKeyboardController?
                val focusOwner = captured1 as FocusOwner
                val onLeave = captured2 as Function0<*>
                // The keyboard is hidden and focus cleared before leaving, so neither stays active
                // on the next screen; a null controller is skipped.
                if (keyboardController != null) {
                    (keyboardController as DelegatingSoftwareKeyboardController).hide()
                }
                FocusOwner.`clearFocus$default`(focusOwner)
                onLeave.invoke()
                return result
            }
            24 -> {
                val viewModel = captured0 as NoteHistoryViewModel
                val kind = captured1 as GifKind
                val state = captured2 as NoteHistoryUiState
                // A state without a chosen destination makes the GIF for sharing.
                viewModel.makeGif(kind, state.gifDestination ?: GifDestination.SHARE)
                return result
            }
            25 -> {
                val viewModel = captured0 as StickerStudioViewModel
                val value = captured1 as String
                val maskError = captured2 as MutableState<Any?>
                // The mask update runs in the view model scope, and the shown error is cleared at
                // once rather than after the update finishes.
                AwaitKt.`launch$default`(viewModel.viewModelScope, null, null, `CanvasViewModel$1$1`(viewModel, value, null, 25.toByte()), 3)
                maskError.value = null
                return result
            }
            26 -> {
                val mask = captured0 as StickerMask?
                val onCancel = captured1 as Function0<*>
                val confirm = captured2 as MutableState<Any?>
                // Confirmation is asked only when a mask exists with edit history; a null or
                // unedited mask cancels at once.
                if (mask != null && !mask.history.isEmpty()) confirm.value = true else onCancel.invoke()
                return result
            }
            27 -> {
                val name = captured0 as String
                val cameFrom = captured1 as MutableState<Any?>
                val showPalette = captured2 as ParcelableSnapshotMutableFloatState
                // Records the name and resets the palette animation value to 0.
                cameFrom.value = name
                showPalette.floatValue = 0f
                return result
            }
            28 -> {
                val onDone = captured0 as Function1<Any?, Any?>
                val context = captured1 as Context
                val strokes = captured2 as SnapshotStateList<*>
                val dir = context.cacheDir
                // Draws from a readable snapshot of the list, so strokes added during rendering do
                // not change this picture.
                val snapshot = SnapshotId_jvmKt.getReadable(strokes).list
                val side = 768
                // Renders onto a 768 by 768 white square; stroke points and widths are fractions
                // of the side, so an Offset of 0.5 and 0.25 lands at 384 and 192, and a width of
                // 0.01 draws 7.68 px wide.
                val bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.White.toArgb())
                val paint = Paint(Paint.ANTI_ALIAS_FLAG)
                paint.style = Paint.Style.STROKE
                paint.strokeCap = Paint.Cap.ROUND
                paint.strokeJoin = Paint.Join.ROUND
                for (item in snapshot) {
                    val stroke = item as PictureStroke
                    val points = stroke.points as List<*>
                    paint.color = stroke.argb
                    paint.strokeWidth = stroke.width * side
                    // A single-point stroke has no path length to draw, so it becomes a filled dot
                    // whose radius is half the stroke width, and the style is switched back to
                    // stroke afterwards for the strokes that follow.
                    if (points.size == 1) {
                        // Offsets pack x in the high and y in the low 32 bits.
                        val packed = (points[0] as Offset).packedValue
                        paint.style = Paint.Style.FILL
                        canvas.drawCircle(
                            Float.fromBits((packed shr 32).toInt()) * side,
                            Float.fromBits((packed and 0xffffffffL).toInt()) * side,
                            paint.strokeWidth / 2f,
                            paint,
                        )
                        paint.style = Paint.Style.STROKE
                    } else {
                        val path = Path()
                        // Joins the points in order with straight segments; an empty point list
                        // yields an empty path and draws nothing.
                        for ((index, point) in points.withIndex()) {
                            val packed = (point as Offset).packedValue
                            val x = Float.fromBits((packed shr 32).toInt()) * side
                            val y = Float.fromBits((packed and 0xffffffffL).toInt()) * side
                            if (index == 0) {
                                path.moveTo(x, y)
                            } else {
                                path.lineTo(x, y)
                            }
                        }
                        canvas.drawPath(path, paint)
                    }
                }
                // Each picture gets a random file name in the cache directory, so repeated renders
                // never overwrite one another.
                val output = File(dir, "group-picture-${UUID.randomUUID()}.png")
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                FileOutputStream(output).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
                // The bitmap is recycled only after compression, and then the file's URI string is
                // handed to the done callback.
                bitmap.recycle()
                onDone.invoke(Uri.fromFile(output).toString())
                return result
            }
            else -> {
                val viewModel = captured0 as GroupViewModel
                val member = captured1 as MemberConfirmation.Remove
                val confirmRemove = captured2 as MutableState<Any?>
                // Closes the confirmation first, then starts the removal through the view model
                // with the member's user id.
                confirmRemove.value = null
                val userId = member.member.userId
                viewModel.act(`GroupViewModel$remove$1`(viewModel, userId, null, 0.toByte()))
                return result
            }
        }
    }
}
