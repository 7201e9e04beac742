/*
 * Packs many small callbacks into one Function1: effect setups, datastore edits, semantics blocks,
 * gesture and layout handlers, and live-canvas state reducers. classId picks which body runs, and
 * the three captured fields f0, f1 and f2 supply its inputs. A caller builds an instance with the
 * captured values and a classId, then passes it where a one-argument lambda is expected. invoke
 * casts the fields and the argument to the types that branch needs. Branches 24 to 27 return a new
 * SessionCanvas built from the one passed in, so they can serve as update functions over canvas
 * snapshots.
 */
package app.pritanix.renderer

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.input.pointer.util.VelocityTracker1D
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.DialogNavigator
import app.pritanix.data.preferences.HomeLayoutStore
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.home.TilePin
import app.pritanix.domain.home.TilePlacement
import app.pritanix.domain.home.TileSize
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.domain.live.LiveFillAssembler
import app.pritanix.domain.live.LiveMember
import app.pritanix.domain.live.LiveStickerOperation
import app.pritanix.domain.live.LiveStrokeOperation
import app.pritanix.domain.live.PeerIdentity
import app.pritanix.domain.live.PeerStrokes
import app.pritanix.domain.live.RemoteStrokes
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.live.StrokeBatcher
import app.pritanix.domain.photo.CameraFilter
import app.pritanix.feature.canvas.CanvasUiState
import app.pritanix.feature.canvas.CanvasViewModel
import app.pritanix.feature.canvas.CanvasZoom
import app.pritanix.feature.canvas.PaperShape
import app.pritanix.feature.canvas.TextWriting
import app.pritanix.feature.canvas.stylus.StylusGesture
import app.pritanix.feature.conversations.ConversationViewModel
import app.pritanix.feature.conversations.HomeTile
import app.pritanix.feature.invitations.InvitePane
import app.pritanix.feature.invitations.InviteViewModel
import app.pritanix.feature.invitations.InviteScreen_invite
import app.pritanix.feature.live.LiveSessionController
import app.pritanix.feature.live.LiveSessionController.PeerLink
import com.android.billingclient.api.zzdw
import com.google.firebase.heartbeatinfo.HeartBeatInfoStorage
import java.util.Collections
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Shared function object whose body is selected by [classId].
 */
class GpuCanvasViewLambda : Function1<Any?, Any?> {
    /**
     * Selects the branch of invoke. The three-field constructors take it as given, and the
     * datastore constructor fixes it at 29, which no case names, so it reaches the else branch.
     */
    val classId: Byte
    /**
     * The captured values; their types differ per classId and are only checked by the casts in
     * invoke, so a mismatched combination fails with ClassCastException when invoked.
     */
    val f1: Any?
    val f0: Any?
    val f2: Any?

    constructor(storage: HeartBeatInfoStorage, s: String, s1: String, key: Preferences.Key<Set<String>>) {
        classId = 29
        f1 = s
        f0 = s1
        f2 = key
    }

    /**
     * Casts f0, f1, f2 and p1 to the types of the chosen branch and runs it. Most branches return
     * Unit. Branches 1 and 2 return the result of onDispose, 12 returns the launched Job, 24 to 27
     * return a SessionCanvas, and the else branch returns null.
     */
    override fun invoke(p1: Any?): Any? {
        val unit = Unit
        when (classId.toInt()) {
            // Forwards the argument as the expected value to GpuCanvasView.sendPicture, together
            // with the captured string and picture token.
            0 -> {
                val outer = f0 as GpuCanvasView
                val p2 = f1 as String
                val token = f2 as GpuCanvasView.Picture
                val expected = p1 as Long
                GpuCanvasView.sendPicture(expected, p2, token)
                return unit
            }
            // Registers an observer that runs block on each ON_START and keeps the result. On
            // ON_STOP it runs that result's stop-or-dispose effect; other events are ignored.
            1 -> {
                val it = f0 as LifecycleOwner
                val state = f1 as LifecycleStartStopEffectScope
                val block = f2 as LifecycleStartStopEffectScope.() -> LifecycleStopOrDisposeEffectResult
                val scope = p1 as DisposableEffectScope
                var effectResult: LifecycleStopOrDisposeEffectResult? = null
                val obs = LifecycleEventObserver { _, event ->
                    when (event) {
                        // Each start replaces effectResult, so only the most recent start's result
                        // is run at the next stop or at disposal.
                        Lifecycle.Event.ON_START -> effectResult = state.block()
                        Lifecycle.Event.ON_STOP -> effectResult?.runStopOrDisposeEffect()
                        else -> {}
                    }
                }
                it.lifecycle.addObserver(obs)
                // Disposal detaches the observer before running the stored effect, so no later
                // lifecycle event can call block. If the owner never reached ON_START,
                // effectResult is null and nothing runs.
                return scope.onDispose {
                    it.lifecycle.removeObserver(obs)
                    effectResult?.runStopOrDisposeEffect()
                }
            }
            // Keeps the dialog entry in the snapshot list only while this effect is active: it is
            // added on entry and removed in onDispose.
            2 -> {
                val backStack = f0 as SnapshotStateList<NavBackStackEntry>
                val dialog = f1 as NavBackStackEntry
                val provider = f2 as DialogNavigator
                val disposableEffectScope = p1 as DisposableEffectScope
                backStack.add(dialog)
                val provider2 = disposableEffectScope.onDispose { backStack.remove(dialog) }
                return provider2
            }
            // Datastore edit that sets one tile size. It decodes the stored sizes map, sets k to v
            // (overwriting an earlier size for the same id), then re-encodes the map and writes it
            // back under the sizes key.
            3 -> {
                val store2 = f0 as HomeLayoutStore
                val k = f1 as String
                val v = f2 as TileSize
                val prefs = p1 as MutablePreferences
                val sizesKey = HomeLayoutStore.keysOf(prefs).zza as Preferences.Key<String>
                val current = HomeLayoutStore.decodeSizes(prefs[sizesKey])
                // An empty map becomes a singleton. Otherwise a LinkedHashMap copy keeps the
                // decoded order and appends new keys at the end: {a=S} plus b=L gives {a=S, b=L},
                // while a=L gives {a=L}.
                val sizes: Map<String, TileSize> = if (current.isEmpty()) {
                    Collections.singletonMap<String, TileSize>(k, v)
                } else {
                    val mutable = LinkedHashMap(current)
                    mutable[k] = v
                    mutable
                }
                val encoded = HomeLayoutStore.encodeSizes(sizes)
                prefs[sizesKey] = encoded
                return unit
            }
            // Datastore edit that merges pins and replaces spots. Map plus lets additions win over
            // existing pins with the same id, while the spots entry is overwritten by newSpots as
            // a whole, not merged.
            4 -> {
                val store2 = f0 as HomeLayoutStore
                val additions = f1 as Map<String, TilePin>
                val newSpots = f2 as Map<*, *>
                val prefs = p1 as MutablePreferences
                val keys = HomeLayoutStore.keysOf(prefs)
                val pinsKey = keys.zzb as Preferences.Key<String>
                val existing = HomeLayoutStore.decodePins(prefs[pinsKey])
                val merged = existing + additions
                prefs[pinsKey] = HomeLayoutStore.encodePins(merged)
                val spotsKey = keys.zzc_2 as Preferences.Key<String>
                prefs[spotsKey] = HomeLayoutStore.encodeSpots(newSpots)
                return unit
            }
            // Datastore edit for one tile pin. A null pin removes the id from the stored map; any
            // other pin inserts or replaces it. For example, {x=P} with id x and a null pin gives
            // an empty map, which is still encoded and written.
            5 -> {
                val store2 = f0 as HomeLayoutStore
                val id = f1 as String
                val pin = f2 as TilePin?
                val prefs = p1 as MutablePreferences
                val key = HomeLayoutStore.keysOf(prefs).zzb as Preferences.Key<String>
                val current = HomeLayoutStore.decodePins(prefs[key])
                val pins: Map<String, TilePin> = if (pin == null) {
                    current - id
                } else if (current.isEmpty()) {
                    Collections.singletonMap<String, TilePin>(id, pin)
                } else {
                    val mutable = LinkedHashMap(current)
                    mutable[id] = pin
                    mutable
                }
                prefs[key] = HomeLayoutStore.encodePins(pins)
                return unit
            }
            // Datastore edit that overwrites both the spots and the sizes entries from the given
            // maps. Both writes go to the same MutablePreferences.
            6 -> {
                val store2 = f0 as HomeLayoutStore
                val newSpots = f1 as Map<*, *>
                val newSizes = f2 as Map<*, *>
                val prefs = p1 as MutablePreferences
                val keys = HomeLayoutStore.keysOf(prefs)
                val spotsKey = keys.zzc_2 as Preferences.Key<String>
                prefs[spotsKey] = HomeLayoutStore.encodeSpots(newSpots)
                val sizesKey = keys.zzd as Preferences.Key<String>
                prefs[sizesKey] = HomeLayoutStore.encodeSizes(newSizes)
                return unit
            }
            // Semantics for a camera filter option: sets its description and marks it selected
            // exactly when the filter in f0 equals the one in f2.
            7 -> {
                val description = f1 as String
                val s = f0 as CameraFilter
                val filter = f2 as CameraFilter
                val receiver = p1 as SemanticsPropertyReceiver
                receiver.contentDescription = description
                receiver.selected = s == filter
                return unit
            }
            // Stylus button handler. Gestures 0 and 1 do nothing while the canvas is typing,
            // gestures 2 and 3 never act, and any other ordinal throws.
            8 -> {
                val model = f0 as CanvasViewModel
                val state2 = f1 as State<*>
                val releasePreview = f2 as MutableState<Boolean>
                val gesture = p1 as StylusGesture
                val isTyping = (state2.value as CanvasUiState).typing
                when (gesture.ordinal) {
                    0 -> {
                        if (!isTyping) {
                            // With the preview flag on, gesture 0 steps to the next wheel item and
                            // wraps: with 3 items and the current one at index 2, (2+1)%3 gives 0.
                            // A current item missing from the list has index -1, which gives 0,
                            // the first item. The list is expected to be non-empty, since the
                            // modulo divides by its size.
                            if (releasePreview.value) {
                                val current = (state2.value as CanvasUiState).wheelItem
                                val items = (state2.value as CanvasUiState).availableItems
                                val currentIndex = items.indexOf(current)
                                val size = items.size
                                var index = (currentIndex + 1) % size
                                if (index < 0) {
                                    index += size
                                }
                                model.selectWheelItem(items[index])
                            } else {
                                // Without the preview flag, gesture 0 toggles the eraser. It
                                // re-reads the live state, so typing or posting that began after
                                // isTyping was read still blocks it.
                                val st = model._uiState
                                val current2 = st.value as CanvasUiState
                                if (!current2.typing && !current2.posting) {
                                    // The eraser is selected unless it is already the tool with no
                                    // text or image tool active. In that case the tool saved in
                                    // beforeEraser is restored, or PEN when nothing was saved.
                                    if (current2.tool != Tool.ERASER || current2.textTool || current2.imageTool) {
                                        model.selectTool(Tool.ERASER)
                                    } else {
                                        val back = model.beforeEraser
                                        if (back == null) {
                                            model.selectTool(Tool.PEN)
                                        } else {
                                            val restoredTool = back.tool
                                            model.selectTool(restoredTool)
                                            // The saved color, width and opacity are reapplied
                                            // only if selectTool actually switched to the restored
                                            // tool. The compareAndSet loop retries on a concurrent
                                            // state change, so fields updated meanwhile are not
                                            // lost.
                                            if ((st.value as CanvasUiState).tool == restoredTool) {
                                                while (true) {
                                                    val current3 = st.value as CanvasUiState
                                                    val updated = current3.copy(
                                                        colorArgb = back.colorArgb,
                                                        width = back.width,
                                                        opacity = back.opacity,
                                                    )
                                                    if (st.compareAndSet(current3, updated)) {
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Gesture 1 flips the preview flag that decides what gesture 0 does.
                    1 -> {
                        if (!isTyping) {
                            releasePreview.value = !releasePreview.value
                        }
                    }
                    2, 3 -> {}
                    else -> throw NoWhenBranchMatchedException()
                }
                return unit
            }
            // Layer transform that lifts, tilts and shrinks the paper as progress t goes from 0 to
            // 1, and clips it to the zoomed sheet outline.
            9 -> {
                val progress = f0 as Animatable<*, *>
                val zoomState = f1 as CanvasZoom
                val state2 = f2 as State<*>
                val layerScope = p1 as GraphicsLayerScope
                val t = (progress.value as Number).toFloat()
                val unitWidth = layerScope.size.height
                // The lift distance is the layer height plus 240 dp in pixels, the same sum branch
                // 10 stores as the resting lift. With density 2 and height 1000 it is 1480, so t =
                // 0.5 gives translationY -740, rotationZ -3.5 and scale 0.94.
                val density = layerScope.density * 240f + unitWidth
                layerScope.translationY = density * -t
                layerScope.rotationZ = -7f * t
                val scale = 1f - 0.12f * t
                layerScope.scaleX = scale
                layerScope.scaleY = scale
                // Clipping is on only while t is above 0, so at rest the content is not cut to the
                // paper shape.
                layerScope.clip = t > 0f
                val paperW = layerScope.size.width
                val paperH = layerScope.size.height
                val canvasUiState = state2.value as CanvasUiState
                val draft = canvasUiState.draft
                // The sheet is fitted into the layer using the draft background's aspect ratio. It
                // is then moved by the current zoom scale and pan, so the clip outline follows the
                // paper as it is viewed.
                val rawSheet = CanvasGeometry.box(paperW, paperH, draft.background.aspectRatio)
                val sv = zoomState.scale
                val panBits = zoomState.pan
                val px = panBits.x
                val py = panBits.y
                val sheet = CanvasGeometry.viewed(rawSheet, sv, px, py)
                val shape = PaperShape(sheet)
                layerScope.shape = shape
                return unit
            }
            // Layout callback that stores the window bounds and the resting lift. The lift is the
            // node's height plus 240 dp, converted with the captured density.
            10 -> {
                val density2 = f0 as Density
                val bounds = f1 as MutableState<Rect>
                val restingLift = f2 as MutableFloatState
                val coords = p1 as LayoutCoordinates
                val bounds2 = coords.boundsInWindow()
                bounds.value = bounds2
                val widthBits = coords.size
                val width = widthBits.height
                val fl = width.toFloat()
                val px = with(density2) { 240.dp.toPx() }
                restingLift.floatValue = fl + px
                return unit
            }
            // Tap handler on the canvas. It switches on typing and brings up the keyboard only
            // when four things hold: a sticker is active, writing is in progress, nothing is
            // posting, and the tap lands inside the sticker plus its frame margin. In every other
            // case it returns without change.
            11 -> {
                val outerModel = f0 as CanvasViewModel
                val keyboard = f1 as FocusRequester
                val soft = f2 as SoftwareKeyboardController?
                val point = p1 as NormalizedPoint
                val state2 = outerModel._uiState
                val current4 = state2.value as CanvasUiState
                val theSticker = current4.activeSticker
                if (theSticker == null) {
                    return unit
                }
                val drafting = current4.writing != null
                val settling = current4.posting
                if (!drafting) {
                    return unit
                }
                if (settling) {
                    return unit
                }
                val draft2 = current4.draft
                val aspect = draft2.background.aspectRatio
                val margin = CanvasViewModel.frameMargin(theSticker)
                // covers receives the draft's aspect ratio and the frame margin, so a tap just
                // outside the sticker but on its frame still counts.
                val covered = theSticker.covers(point, aspect, margin)
                if (!covered) {
                    return unit
                }
                // compareAndSet retries until typing is set on the latest state, keeping any
                // fields another writer changed between the read and the write.
                while (true) {
                    val prev2 = state2.value as CanvasUiState
                    val next = prev2.copy(typing = true)
                    if (state2.compareAndSet(prev2, next)) {
                        break
                    }
                }
                // Focus is requested before the keyboard is shown; a null keyboard controller only
                // skips the show.
                keyboard.requestFocus()
                val controller = soft
                if (controller != null) {
                    controller.show()
                }
                return unit
            }
            // Starts a coroutine in the captured scope that animates progress to the given index
            // as a float, and returns its Job.
            12 -> {
                val this_ = f0 as CoroutineScope
                val progress = f1 as Animatable<Float, AnimationVector1D>
                val items = f2 as List<*>
                val offset = (p1 as Number).toInt()
                return this_.launch {
                    progress.animateTo(offset.toFloat())
                }
            }
            // Resets the stroke batcher held in f0's zza field. Both trackers get their samples
            // nulled and their index set to 0, and the last flush time is set to 0. The current
            // progress value is then copied into the touching state.
            13 -> {
                val this_ = f0 as zzdw
                val progress = f1 as Animatable<*, *>
                val touching = f2 as MutableState<Float>
                val touchPosition = p1 as Offset
                val modifier = this_.zza
                val batcher = modifier as StrokeBatcher
                val queue = batcher.openStrokeId as VelocityTracker1D
                queue.samples.fill(null)
                queue.index = 0
                val pending = batcher.pending as VelocityTracker1D
                pending.samples.fill(null)
                pending.index = 0
                batcher.lastFlushMillis = 0L
                val value = (progress.value as Number).toFloat()
                touching.value = value
                return unit
            }
            // Semantics for a font option: sets the description, and marks the option selected
            // when its font is the one in the current text writing.
            14 -> {
                val font = f0 as TextFont
                val description = f1 as String
                val text = f2 as TextWriting
                val receiver = p1 as SemanticsPropertyReceiver
                receiver.contentDescription = description
                receiver.selected = font == text.font
                return unit
            }
            // Clears the pressure and erase flags shared through the refs, then applies the same
            // batcher reset as branch 13, without touching any animation state.
            15 -> {
                val strokePressure = f0 as Ref.FloatRef
                val willErase = f1 as Ref.BooleanRef
                val holder = f2 as zzdw
                val p2 = p1 as Offset
                strokePressure.element = 0f
                willErase.element = false
                val batcher = holder.zza as StrokeBatcher
                val queue2 = batcher.openStrokeId
                val vt = queue2 as VelocityTracker1D
                vt.samples.fill(null)
                vt.index = 0
                val pending3 = batcher.pending
                val vt2 = pending3 as VelocityTracker1D
                vt2.samples.fill(null)
                vt2.index = 0
                batcher.lastFlushMillis = 0L
                return unit
            }
            // Semantics with a description and one custom accessibility action labeled by f0. The
            // action runs perform and always reports success.
            16 -> {
                val description2 = f1 as String
                val label = f0 as String
                val perform = f2 as () -> Unit
                val action = p1 as SemanticsPropertyReceiver
                action.contentDescription = description2
                val actions = listOf(
                    CustomAccessibilityAction(label) {
                        perform()
                        true
                    }
                )
                action.customActions = actions
                return unit
            }
            // Removes the history job only if it is still the one registered for the conversation,
            // so a newer job stored under the same id is left in place.
            17 -> {
                val conversationsModel = f0 as ConversationViewModel
                val conversationId = f1 as String
                val joined = f2 as Job
                conversationsModel.historyJobs.remove(conversationId, joined)
                return unit
            }
            // Picking callback. Inside selects this tile. Otherwise the pick is cleared only when
            // this tile is the one currently picked, so leaving one tile does not clear a
            // different selection.
            18 -> {
                val onPick = f0 as (String?) -> Unit
                val pickerId = f1 as String?
                val pending = f2 as TilePlacement
                val inside = p1 as Boolean
                val tileId = pending.id
                if (inside) {
                    onPick(tileId)
                } else if (pickerId == tileId) {
                    onPick(null)
                }
                return unit
            }
            // Drag start: the grab offset is stored before populate is called with the tile id.
            19 -> {
                val populate = f0 as (String) -> Unit
                val tile = f1 as TilePlacement
                val grabOffset = f2 as MutableState<Offset>
                val offset = p1 as Offset
                grabOffset.value = offset
                populate(tile.id)
                return unit
            }
            // Refreshes a conversation only while the flag state is false. It passes the title of
            // the first tile with that conversation id, falling back to an empty title when no
            // tile matches or its title is null.
            20 -> {
                val conversationId2 = f0 as List<HomeTile>
                val refresh = f1 as (String, String) -> Unit
                val it = f2 as State<*>
                val id = p1 as String
                if (!(it.value as Boolean)) {
                    val tile = conversationId2.firstOrNull { entry ->
                        entry.conversation.conversationId == id
                    }
                    val title = tile?.conversation?.title
                    val p2 = title ?: ""
                    refresh(id, p2)
                }
                return unit
            }
            // Runs the invite call for the chosen relationship kind, then appends CREATED to the
            // pane list. It assigns a new list rather than changing the old one in place.
            21 -> {
                val inviteModel = f0 as InviteViewModel
                val contact = f1 as MutableState<*>
                val pendingNonce = f2 as MutableState<List<InvitePane>>
                val selectedKind = p1 as RelationshipType
                InviteScreen_invite(inviteModel, contact, selectedKind)
                val current5 = pendingNonce.value
                val next = current5 + InvitePane.CREATED
                pendingNonce.value = next
                return unit
            }
            // The description follows the expanded state: f1 when expanded, f0 when collapsed.
            22 -> {
                val opened = f1 as String
                val closed = f0 as String
                val expanded = f2 as State<*>
                val receiver = p1 as SemanticsPropertyReceiver
                val c = closed
                val open = expanded.value as Boolean
                val description = if (open) opened else c
                receiver.contentDescription = description
                return unit
            }
            // The same guarded removal as branch 17: the preparing-invite job is removed only if
            // it is still the one mapped to that key.
            23 -> {
                val outer2 = f0 as LiveSessionController
                val liveSessionWeakReference = f1 as String
                val joined2 = f2 as Job
                outer2.preparingInvites.remove(liveSessionWeakReference, joined2)
                return unit
            }
            // Applies a completed fill from a peer link to the session canvas. The snapshot is
            // returned unchanged unless two checks pass. The expected identity must be null or
            // equal the link's peer, and the fill's author user and device must equal that peer's.
            24 -> {
                val link = f0 as PeerLink
                val identity = f1 as PeerIdentity?
                val applied = f2 as LiveFillAssembler.Result.Complete
                val snap = p1 as SessionCanvas
                val author = link.peer
                val senderIdentity = PeerIdentity(author.userId, author.deviceId)
                val fillWithThisId = applied.fill
                val matchesSender = identity == null || identity == senderIdentity
                val claimsAuthor = fillWithThisId.authorUserId == author.userId && fillWithThisId.authorDeviceId == author.deviceId
                if (!matchesSender || !claimsAuthor) {
                    return snap
                }
                val peerMap = snap.byPeer
                val canvasId = author.deviceId
                // Peer state is keyed by device id. A device seen for the first time starts from a
                // new PeerStrokes built with the sender's identity.
                val currentPeer = peerMap[canvasId] ?: PeerStrokes(senderIdentity)
                val accumulated = currentPeer.strokes
                // An earlier mark with the same fill id is removed and the new one appended at the
                // end, so a resent fill replaces rather than duplicates: [Ink a, Fill f, Ink b]
                // with f again gives [Ink a, Ink b, Fill f].
                val dropped = accumulated.completedMarks.filterNot { item ->
                    item is Mark.Fill && item.fill.fillId == fillWithThisId.fillId
                }
                val next = dropped + Mark.Fill(fillWithThisId)
                val updated = accumulated.copy(completedMarks = next)
                val updatedPeer = currentPeer.copy(strokes = updated)
                // The peer map is copied into a new map before the update, so the incoming
                // SessionCanvas's map is not modified.
                val blendResult: Map<String, PeerStrokes> = if (peerMap.isEmpty()) {
                    Collections.singletonMap<String, PeerStrokes>(canvasId, updatedPeer)
                } else {
                    val result4 = LinkedHashMap(peerMap)
                    result4[canvasId] = updatedPeer
                    result4
                }
                val canvasCopy = SessionCanvas(blendResult)
                return canvasCopy
            }
            // The same pattern as branch 24 for a style edit. After both authorship checks pass,
            // any earlier Restyle mark with this edit id is removed and a new one is appended at
            // the end.
            25 -> {
                val link = f0 as PeerLink
                val identity = f1 as PeerIdentity?
                val applied = f2 as StyleEdit
                val snap = p1 as SessionCanvas
                val author = link.peer
                val senderIdentity = PeerIdentity(author.userId, author.deviceId)
                val matchesSender = identity == null || identity == senderIdentity
                val claimsAuthor = applied.authorUserId == author.userId && applied.authorDeviceId == author.deviceId
                if (!matchesSender || !claimsAuthor) {
                    return snap
                }
                val peerMap = snap.byPeer
                val canvasId = author.deviceId
                val currentPeer = peerMap[canvasId] ?: PeerStrokes(senderIdentity)
                val accumulated = currentPeer.strokes
                val editWithThisId = applied.editId
                val dropped = accumulated.completedMarks.filterNot { item ->
                    item is Mark.Restyle && item.edit.editId == editWithThisId
                }
                val next = dropped + Mark.Restyle(applied)
                val updated = accumulated.copy(completedMarks = next)
                val updatedPeer = currentPeer.copy(strokes = updated)
                val blendResult: Map<String, PeerStrokes> = if (peerMap.isEmpty()) {
                    Collections.singletonMap<String, PeerStrokes>(canvasId, updatedPeer)
                } else {
                    val result4 = LinkedHashMap(peerMap)
                    result4[canvasId] = updatedPeer
                    result4
                }
                val canvasCopy = SessionCanvas(blendResult)
                return canvasCopy
            }
            // Stroke operation reducer for a live member. Only the expected-identity check
            // applies, since the author comes from f0 rather than from the operation.
            26 -> {
                val author = f0 as LiveMember
                val identity = f1 as PeerIdentity?
                val applied = f2 as LiveStrokeOperation
                val snap = p1 as SessionCanvas
                val senderIdentity = PeerIdentity(author.userId, author.deviceId)
                val matchesSender = identity == null || identity == senderIdentity
                if (!matchesSender) {
                    return snap
                }
                val peerMap = snap.byPeer
                val canvasId = author.deviceId
                val currentPeer = peerMap[canvasId] ?: PeerStrokes(senderIdentity)
                val accumulated = currentPeer.strokes
                val inProgress = accumulated.inProgress
                val current12: RemoteStrokes
                // Begin discards any in-progress stroke with the same id and appends a fresh
                // Stroke built from the operation, so a repeated Begin restarts the stroke.
                if (applied is LiveStrokeOperation.Begin) {
                    val id = applied.strokeId
                    val list = inProgress.filterNot { item ->
                        item.strokeId == id
                    }
                    val item = Stroke(id, author.userId, canvasId, applied.tool, applied.colorArgb, applied.width, applied.points, applied.brushVersion, applied.glitterColors, applied.brushRecipe)
                    val next = list + item
                    val item2 = accumulated.copy(inProgress = next)
                    current12 = item2
                } else if (applied is LiveStrokeOperation.Points) {
                    val id = applied.strokeId
                    val mapped = inProgress.map { entry ->
                        val points = if (entry.strokeId == id) entry.copy(points = entry.points + applied.points) else entry
                        points
                    }
                    val updated = accumulated.copy(inProgress = mapped)
                    current12 = updated
                } else if (applied is LiveStrokeOperation.End) {
                    val id = applied.strokeId
                    val completion = inProgress.firstOrNull { item ->
                        item.strokeId == id
                    }
                    if (completion != null && !completion.points.isEmpty()) {
                        val trailing = inProgress.filterNot { item ->
                            item.strokeId == id
                        }
                        val basic = accumulated.completedMarks.filterNot { item ->
                            item is Mark.Ink && item.stroke.strokeId == id
                        }
                        val finishing = basic + Mark.Ink(completion)
                        val updated = RemoteStrokes(trailing, finishing)
                        current12 = updated
                    } else {
                        current12 = accumulated.drop(id)
                    }
                } else {
                    // Cancel is the only other operation accepted; it passes the stroke id to
                    // drop.
                    if (applied !is LiveStrokeOperation.Cancel) {
                        throw NoWhenBranchMatchedException()
                    }
                    current12 = accumulated.drop(applied.strokeId)
                }
                val owningCopy = currentPeer.copy(strokes = current12)
                val blendResult: Map<String, PeerStrokes> = if (peerMap.isEmpty()) {
                    Collections.singletonMap<String, PeerStrokes>(canvasId, owningCopy)
                } else {
                    val result4 = LinkedHashMap(peerMap)
                    result4[canvasId] = owningCopy
                    result4
                }
                val canvasCopy = SessionCanvas(blendResult)
                return canvasCopy
            }
            // Sticker reducer. Place removes any Image mark with the same sticker id and appends a
            // new Sticker at the end, and Withdraw only removes it. Any other operation throws.
            27 -> {
                val author = f0 as LiveMember
                val identity = f1 as PeerIdentity?
                val applied = f2 as LiveStickerOperation
                val snap = p1 as SessionCanvas
                val senderIdentity = PeerIdentity(author.userId, author.deviceId)
                val matchesSender = identity == null || identity == senderIdentity
                if (!matchesSender) {
                    return snap
                }
                val peerMap = snap.byPeer
                val canvasId = author.deviceId
                val currentPeer = peerMap[canvasId] ?: PeerStrokes(senderIdentity)
                val accumulated = currentPeer.strokes
                val camera = accumulated.completedMarks
                val current12: RemoteStrokes
                if (applied is LiveStickerOperation.Place) {
                    val id = applied.stickerId
                    val list = camera.filterNot { item ->
                        item is Mark.Image && item.sticker.stickerId == id
                    }
                    val item = Sticker(id, author.userId, canvasId, applied.imageId, applied.center, applied.width, applied.rotationDegrees, applied.aspectRatio, applied.text, applied.frame, applied.shape)
                    val next = list + Mark.Image(item)
                    val item2 = accumulated.copy(completedMarks = next)
                    current12 = item2
                } else {
                    if (applied !is LiveStickerOperation.Withdraw) {
                        throw NoWhenBranchMatchedException()
                    }
                    val id = applied.stickerId
                    val list = camera.filterNot { item ->
                        item is Mark.Image && item.sticker.stickerId == id
                    }
                    val updated = accumulated.copy(completedMarks = list)
                    current12 = updated
                }
                val owningCopy = currentPeer.copy(strokes = current12)
                val blendResult: Map<String, PeerStrokes> = if (peerMap.isEmpty()) {
                    Collections.singletonMap<String, PeerStrokes>(canvasId, owningCopy)
                } else {
                    val result4 = LinkedHashMap(peerMap)
                    result4[canvasId] = owningCopy
                    result4
                }
                val canvasCopy = SessionCanvas(blendResult)
                return canvasCopy
            }
            // Draw callback that cross-fades between the live content and a captured bitmap
            // according to strength. The content is first recorded into the layer so it can be
            // drawn from there.
            28 -> {
                val content = f0 as GraphicsLayer
                val bitmap = f1 as State<*>
                val strengthState = f2 as State<*>
                val drawScope = p1 as ContentDrawScope
                with(drawScope) {
                    content.record { drawScope.drawContent() }
                }
                val capturedBitmap = bitmap.value as ImageBitmap?
                val strengthValue = (strengthState.value as Number).toFloat()
                // The live layer is drawn while strength is below 1, and the bitmap is drawn over
                // it with alpha equal to strength while strength is above 0. At 0.4 both show, at
                // 0 only the layer shows, and at 1 only the bitmap shows. At strength 1 with no
                // captured bitmap, nothing is drawn.
                if (strengthValue < 1f) {
                    drawScope.drawLayer(content)
                }
                if ((strengthState.value as Number).toFloat() > 0f && capturedBitmap != null) {
                    val size = drawScope.size
                    val alpha = (strengthState.value as Number).toFloat()
                    // The bitmap is stretched to the draw size, truncated to whole pixels.
                    drawScope.drawImage(
                        capturedBitmap,
                        dstSize = IntSize(size.width.toInt(), size.height.toInt()),
                        alpha = alpha,
                    )
                }
                return unit
            }
            else -> {
                // Records a heartbeat for the date in key under the label's date set. For the same
                // date, a date stored under a different label is moved to this one. For a new
                // date, one stored date is evicted at the limit, then the date is added, the count
                // is bumped, and it becomes the last stored date. Returns null on every path.
                val label = f0 as String
                val key = f1 as String
                val counters = f2 as Preferences.Key<Set<String>>
                val firstDossier = p1 as MutablePreferences
                val countKey = HeartBeatInfoStorage.HEART_BEAT_COUNT_TAG
                val currentDate = HeartBeatInfoStorage.LAST_STORED_DATE
                val isNewDate = (firstDossier[currentDate] ?: "") != key
                if (!isNewDate) {
                    // When the date is already the last stored one, it is only moved if it is
                    // stored under another label; with the same label the preferences are left
                    // unchanged.
                    val item = HeartBeatInfoStorage.getStoredUserAgentString(firstDossier, key)
                    if (item != null && item.name != label) {
                        HeartBeatInfoStorage.removeStoredDate(firstDossier, key)
                        // The stored set is copied into a new HashSet before adding. The count is
                        // not changed because the date only moves between sets.
                        val copy = HashSet(firstDossier[counters] ?: HashSet<String>())
                        copy.add(key)
                        firstDossier[counters] = copy
                        return null
                    }
                } else {
                    var storedCount = firstDossier[countKey] ?: 0L
                    // At the limit, the lexically smallest stored date is dropped from its set.
                    if (storedCount + 1L == 30L) {
                        val evictCount = firstDossier[countKey] ?: 0L
                        var currentDates: Set<String> = HashSet()
                        var earliest: String? = null
                        var earliestAgent = ""
                        // Scans every string-set preference and keeps the set, and the key name,
                        // holding the smallest date. Because the comparison is strict, the first
                        // set encountered wins a tie.
                        val entrySet = firstDossier.asMap().entries
                        val iterator = entrySet.iterator()
                        while (iterator.hasNext()) {
                            val key2 = iterator.next()
                            val value = key2.value
                            if (value is Set<*>) {
                                val dates = value as Set<String>
                                val iterator2 = dates.iterator()
                                while (iterator2.hasNext()) {
                                    val date = iterator2.next()
                                    if (earliest == null || earliest.compareTo(date) > 0) {
                                        earliestAgent = key2.key.name
                                        earliest = date
                                        currentDates = dates
                                    }
                                }
                            }
                        }
                        // The evicted date is removed from a copy of its set, which is written
                        // back under a string-set key with that preference's name. The count falls
                        // by one: with 29 stored it becomes 28, and the write below brings it back
                        // to 29.
                        val remaining = HashSet(currentDates)
                        remaining.remove(earliest)
                        firstDossier[stringSetPreferencesKey(earliestAgent)] = remaining
                        storedCount = evictCount - 1
                        firstDossier[countKey] = storedCount
                    }
                    // The date is added to this label's set and the count incremented after any
                    // eviction. key then becomes the last stored date, so later calls with the
                    // same date take the same-date path.
                    val renderDates = HashSet(firstDossier[counters] ?: HashSet<String>())
                    renderDates.add(key)
                    firstDossier[counters] = renderDates
                    firstDossier[countKey] = storedCount + 1
                    firstDossier[currentDate] = key
                }
                return null
            }
        }
    }

    /**
     * General constructor used by branches 0 to 28, with classId passed last.
     */
    constructor(f0: Any?, f1: Any?, f2: Any?, classId: Byte) {
        this.classId = classId
        this.f0 = f0
        this.f1 = f1
        this.f2 = f2
    }

    /**
     * Assigns the same fields, but takes f2 before f1 and types f1 as String; only the parameter
     * order differs.
     */
    constructor(f0: Any?, f2: Any?, f1: String, classId: Byte) {
        this.classId = classId
        this.f0 = f0
        this.f2 = f2
        this.f1 = f1
    }

    /**
     * Variant that takes the String f1 first; it assigns the same fields as the other
     * constructors.
     */
    constructor(f1: String, f0: Any?, f2: Any?, classId: Byte) {
        this.classId = classId
        this.f1 = f1
        this.f0 = f0
        this.f2 = f2
    }
}
