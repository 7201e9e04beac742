/*
 * Runs one of about thirty small bodies, picked by a class id byte, on two values captured at
 * construction and one argument passed at call time. Each body casts first, second and arg to the
 * exact types it needs, so a caller that pairs an id with the wrong values or argument gets a
 * ClassCastException. The bodies cover several jobs: caching sticker bitmaps, running DAO insert
 * and upsert adapters on a SQLite connection, editing home layout preferences, setting up
 * disposable lifecycle and view hooks, stepping colours, shaping frames, setting graphics layers
 * and semantics, and drawing strokes. Effect bodies register something and return the scope's
 * disposal result, which undoes that registration. Body 0 writes into its captured map, and the
 * effect bodies replace listeners on the captured view, lifecycle or StylusKeys.
 */
package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.unit.IntSize
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.viewModelScope
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import app.pritanix.data.local.dao.NoteCommentDao_Impl
import app.pritanix.data.local.dao.PeerProfileCacheDao_Impl
import app.pritanix.data.local.dao.PendingRevisionDao_Impl
import app.pritanix.data.local.dao.ProfileCacheDao_Impl
import app.pritanix.data.local.dao.RelationshipCacheDao_Impl
import app.pritanix.data.local.dao.RevisionCompatibilityDao_Impl
import app.pritanix.data.local.dao.StickerLibraryDao_Impl
import app.pritanix.data.local.dao.SyncStateDao_Impl
import app.pritanix.data.local.dao.UsageDayDao_Impl
import app.pritanix.data.local.entity.CachedPeerProfileEntity
import app.pritanix.data.local.entity.CachedProfileEntity
import app.pritanix.data.local.entity.CachedRelationshipEntity
import app.pritanix.data.local.entity.CommentReadStateEntity
import app.pritanix.data.local.entity.NoteCommentEntity
import app.pritanix.data.local.entity.NoteCommentSummaryEntity
import app.pritanix.data.local.entity.PendingRevisionEntity
import app.pritanix.data.local.entity.RevisionCompatibilityEntity
import app.pritanix.data.local.entity.SavedStickerEntity
import app.pritanix.data.local.entity.SyncStateEntity
import app.pritanix.data.local.entity.UsageDayEntity
import app.pritanix.data.preferences.HomeLayoutStore
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.home.HomeGridStyle
import app.pritanix.domain.home.TileSize
import app.pritanix.domain.home.regridHome
import app.pritanix.feature.canvas.stylus.StylusKeys
import app.pritanix.feature.conversations.ConversationMenuViewModel
import app.pritanix.feature.conversations.ConversationViewModel
import app.pritanix.feature.conversations.PictureStroke
import app.pritanix.renderer.GpuCanvasView
import kotlin.math.max

/**
 * A one-argument function holding two captured values; [classId] selects which body runs.
 */
class FillRasterLambda(
    private val classId: Byte,
    private val first: Any?,
    private val second: Any?,
) : (Any?) -> Any? {

    /**
     * The map becomes first and the row becomes second, under id 22. Body 22 reads them back in
     * that same crossed order.
     */
    constructor(row: FanRow, map: LinkedHashMap<*, *>) : this(22, map, row)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any? {
        // Ids 0 to 28 each have their own branch. Any other id, negative ones included, falls
        // through to the stroke drawing body at the end.
        when (classId.toInt()) {
            0 -> {
                // Decodes each sticker image once and caches the result (or null) by image id.
                val bitmaps = first as LinkedHashMap<String, Bitmap?>
                val paths = second as Map<String, String>
                val sticker = arg as Sticker
                val imageId = sticker.imageId
                // Kotlin's getOrPut treats a stored null the same as a missing key. So when an id
                // has no path, or its file fails to decode, the lambda runs again on the next call
                // for that id, and the map keeps the latest result.
                return bitmaps.getOrPut(imageId) { paths[imageId]?.let { BitmapFactory.decodeFile(it) } }
            }
            1 -> {
                val dao = first as NoteCommentDao_Impl
                val entity = second as NoteCommentEntity
                val connection = arg as SQLiteConnection
                val adapter = dao.__insertAdapterOfNoteCommentEntity
                // With INSERT OR IGNORE, a row that breaks a uniqueness constraint is skipped
                // without an error. `use` closes the prepared statement even if binding or
                // stepping throws.
                connection.prepare("INSERT OR IGNORE INTO `note_comments` (`noteId`,`commentId`,`authorUserId`,`authorDeviceId`,`body`,`clientCreatedAt`,`state`,`sequence`,`roomId`,`pendingId`,`receivedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)").use { statement ->
                    adapter.bind(statement, entity)
                    statement.step()
                }
                // An ignored insert reports -1 instead of a row id.
                return if (getTotalChangedRows(connection) == 0) {
                    -1L
                } else {
                    // This runs only after a change was counted, so last_insert_rowid on the same
                    // connection names the row this insert just added and not one left over from
                    // an earlier statement.
                    connection.prepare("SELECT last_insert_rowid()").use { statement ->
                        statement.step()
                        statement.getLong(0)
                    }
                }
            }
            2 -> {
                val dao = first as NoteCommentDao_Impl
                val list = second as List<NoteCommentSummaryEntity>
                val connection = arg as SQLiteConnection
                // The summary list goes through the upsert adapter in one call on the caller's
                // connection. Unit is returned because callers of this body need no value.
                dao.__upsertAdapterOfNoteCommentSummaryEntity.upsert(connection, list)
                return Unit
            }
            3 -> {
                val dao = first as NoteCommentDao_Impl
                val entity = second as CommentReadStateEntity
                val connection = arg as SQLiteConnection
                dao.__upsertAdapterOfCommentReadStateEntity.upsert(connection, entity)
                return Unit
            }
            4 -> {
                val dao = first as PeerProfileCacheDao_Impl
                val entity = second as CachedPeerProfileEntity
                val connection = arg as SQLiteConnection
                dao.__upsertAdapterOfCachedPeerProfileEntity.upsert(connection, entity)
                return Unit
            }
            5 -> {
                val dao = first as PendingRevisionDao_Impl
                val entity = second as PendingRevisionEntity
                val connection = arg as SQLiteConnection
                dao.__upsertAdapterOfPendingRevisionEntity.upsert(connection, entity)
                return Unit
            }
            6 -> {
                val dao = first as ProfileCacheDao_Impl
                val entity = second as CachedProfileEntity
                val connection = arg as SQLiteConnection
                dao.__upsertAdapterOfCachedProfileEntity.upsert(connection, entity)
                return Unit
            }
            7 -> {
                val dao = first as RelationshipCacheDao_Impl
                val list = second as List<CachedRelationshipEntity>
                val connection = arg as SQLiteConnection
                dao.__upsertAdapterOfCachedRelationshipEntity.upsert(connection, list)
                return Unit
            }
            8 -> {
                val dao = first as RevisionCompatibilityDao_Impl
                val entity = second as RevisionCompatibilityEntity
                val connection = arg as SQLiteConnection
                dao.__upsertAdapterOfRevisionCompatibilityEntity.upsert(connection, entity)
                return Unit
            }
            9 -> {
                val dao = first as StickerLibraryDao_Impl
                val entity = second as SavedStickerEntity
                val connection = arg as SQLiteConnection
                // Unlike the neighbouring bodies, this one uses the insert adapter rather than an
                // upsert adapter. What happens on a conflict is therefore up to that adapter.
                dao.__insertAdapterOfSavedStickerEntity.insert(connection, entity)
                return Unit
            }
            10 -> {
                val dao = first as SyncStateDao_Impl
                val entity = second as SyncStateEntity
                val connection = arg as SQLiteConnection
                dao.__upsertAdapterOfSyncStateEntity.upsert(connection, entity)
                return Unit
            }
            11 -> {
                val dao = first as UsageDayDao_Impl
                val entity = second as UsageDayEntity
                val connection = arg as SQLiteConnection
                dao.__upsertAdapterOfUsageDayEntity.upsert(connection, entity)
                return Unit
            }
            12 -> {
                val style = first as HomeGridStyle
                val store = second as HomeLayoutStore
                val preferences = arg as MutablePreferences
                // SQUARES_KEYS holds the four keys of the separate squares layout. Only zzc_2
                // among them is checked to decide whether that layout already exists.
                val squaresKeys = HomeLayoutStore.SQUARES_KEYS
                // The first switch to squares seeds the squares layout from the current one.
                if (style == HomeGridStyle.SQUARES &&
                    !preferences.contains(squaresKeys.zzc_2 as Preferences.Key<String>)
                ) {
                    // The current layout choices are read from the same MutablePreferences being
                    // edited, so they include any earlier writes made in this edit.
                    val choices = store.read(preferences, store.keysOf(preferences))
                    val grid = choices.grid
                    val otherFit = choices.otherFit
                    // A tile at the DRAWINGS whole-page size becomes the SQUARES whole-page size
                    // when exactly one of two things holds: its key is in otherFit, or the current
                    // grid is DRAWINGS. For example, with grid DRAWINGS and the key absent from
                    // otherFit, false != true resizes the tile. If the key is present, true !=
                    // true keeps it.
                    fun refit(sizes: Map<String, TileSize>): Map<String, TileSize> =
                        sizes.mapValues { (key, size) ->
                            if (size == HomeGridStyle.DRAWINGS.wholePage &&
                                otherFit.contains(key) != (grid == HomeGridStyle.DRAWINGS)
                            ) {
                                HomeGridStyle.SQUARES.wholePage
                            } else {
                                size
                            }
                        }
                    // Both the chosen sizes and the auto sizes are refitted before regridHome
                    // runs. The copy carries grid SQUARES so the regrid lays tiles out for
                    // squares.
                    val regridded = regridHome(
                        choices.copy(
                            sizes = refit(choices.sizes),
                            autoSizes = refit(choices.autoSizes),
                            grid = HomeGridStyle.SQUARES,
                        )
                    )
                    // All four squares keys are written in this one edit. Writing zzc_2 is what
                    // makes the check above fail on later calls, so seeding happens once per
                    // stored preferences.
                    preferences[squaresKeys.zza as Preferences.Key<String>] =
                        HomeLayoutStore.encodeSizes(regridded.sizes)
                    preferences[squaresKeys.zzb as Preferences.Key<String>] =
                        HomeLayoutStore.encodePins(regridded.pins)
                    preferences[squaresKeys.zzc_2 as Preferences.Key<String>] =
                        HomeLayoutStore.encodeSpots(regridded.spots)
                    preferences[squaresKeys.zzd as Preferences.Key<String>] =
                        HomeLayoutStore.encodeSizes(regridded.autoSizes)
                }
                // The style name is written on every call, whether or not seeding ran.
                preferences[HomeLayoutStore.KEY_STYLE] = style.name
                return Unit
            }
            13 -> {
                val set = first as Set<String>
                val otherSet = second as Set<String>
                val value = arg as String
                // The value counts as a member when it is in either captured set. An empty pair of
                // sets always gives false.
                return set.contains(value) || otherSet.contains(value)
            }
            14 -> {
                val owner = first as LifecycleOwner
                val state = second as MutableIntState
                val scope = arg as DisposableEffectScope
                // Each ON_RESUME bumps the counter, so anything reading the int state sees a new
                // value after every resume.
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_RESUME) state.intValue++
                }
                owner.lifecycle.addObserver(observer)
                // Removing the observer on dispose keeps it from outliving the effect that added
                // it.
                return scope.onDispose { owner.lifecycle.removeObserver(observer) }
            }
            15 -> {
                // Steps the selected colour through the shown palette, wrapping at both ends.
                val model = first as CanvasViewModel
                val state = second as State<ShownPalette>
                val step = arg as Int
                val shown = state.value
                // filterNotNull drops empty slots, so stepping only visits the colours that are
                // actually present in the shown palette.
                val colours = shown.palettes[shown.index].slots.filterNotNull()
                val current = model.uiState.value.colorArgb
                val next = if (colours.isEmpty()) {
                    null
                } else {
                    val found = colours.indexOf(current)
                    // When the current colour is not in the list, a forward step starts from -1 so
                    // it lands on the first colour, and a backward or zero step starts from 0.
                    // With colours [A, B, C]: an absent colour and step +1 gives index 0, A. An
                    // absent colour and step -1 gives floorMod(-1, 3) = 2, C. Current C and step
                    // +1 gives floorMod(3, 3) = 0, A.
                    val from = if (found >= 0) found else if (step <= 0) 0 else -1
                    colours[Math.floorMod(from + step, colours.size)]
                }
                // An empty palette gives null here, which leaves the selected colour unchanged.
                if (next != null) {
                    model.selectColor(next)
                }
                return Unit
            }
            16 -> {
                val target = first as ColourTarget
                // The captured target, the captured model and the int argument are passed straight
                // on to CutAlign.`CanvasScreen$choose`.
                CutAlign.`CanvasScreen$choose`(second as CanvasViewModel, target, arg as Int)
                return Unit
            }
            17 -> {
                val style = first as FrameStyle
                val state = second as CanvasUiState
                val frame = arg as ImageFrame
                // A frame that already has a border only takes the new style. A frame without one
                // also gets argb -1 when its colour is unset, and width 0.05 when its width is
                // zero or below.
                val framed = if (frame.hasBorder) {
                    frame.copy(style = style)
                } else {
                    frame.copy(
                        argb = frame.argb ?: -1,
                        width = frame.width.takeIf { it > 0f } ?: 0.05f,
                        style = style,
                    )
                }
                val presets = state.framePresets.iterator()
                if (presets.hasNext()) {
                    presets.next()
                    return framed
                }
                return framed
            }
            18 -> {
                val model = first as ColourPickerViewModel
                val onPick = second as (Int) -> Unit
                val colour = arg as Int
                // The colour is recorded as used before onPick runs, so the record is made even if
                // onPick throws.
                model.used(colour)
                onPick(colour)
                return Unit
            }
            19 -> {
                // Fades the layer and blurs it only while it is visible.
                val alphaOf = first as () -> Float
                val blur = second as BlurEffect
                val scope = arg as GraphicsLayerScope
                val alpha = alphaOf()
                scope.alpha = alpha
                // The blur is attached only while alpha is above zero, so a fully transparent
                // layer carries no render effect.
                scope.renderEffect = if (alpha > 0f) blur else null
                // With clip set to true and a rectangle shape, the layer's content, blur included,
                // is clipped to the layer bounds.
                scope.shape = RectangleShape
                scope.clip = true
                return Unit
            }
            20 -> {
                val feed = first as GpuCanvasFeed?
                val onBucket = second as State<(Any?) -> Unit>
                val scope = arg as DisposableEffectScope
                // The callback is read through the State at the moment the effect runs, so the
                // latest lambda gets the bucket. A null feed passes null.
                onBucket.value(feed?.bucket)
                return scope.onDispose { onBucket.value(null) }
            }
            21 -> {
                val view = first as GpuCanvasView
                val feed = second as GpuCanvasFeed
                val scope = arg as DisposableEffectScope
                // These bound references keep the feed reachable for as long as the view holds
                // them. Disposal clears both so the view stops calling the feed.
                view.onFrameDrawn = feed::drawn
                view.onBackgroundDrawn = feed::backgroundDrawn
                return scope.onDispose {
                    view.onFrameDrawn = null
                    view.onBackgroundDrawn = null
                }
            }
            22 -> {
                val row = second as FanRow
                val map = first as LinkedHashMap<*, *>
                val scope = arg as GraphicsLayerScope
                // The alpha is recomputed every time the layer block runs, from the map and row
                // that the secondary constructor captured.
                scope.alpha = `RadialFan$lambda$208$alphaOf`(map, row)
                return Unit
            }
            23 -> {
                val description = first as String
                val colour = second as Color?
                val receiver = arg as SemanticsPropertyReceiver
                receiver.contentDescription = description
                // The node is marked selected exactly when a colour was captured. A null colour
                // leaves it unselected.
                receiver.selected = colour != null
                return Unit
            }
            24 -> {
                val onChange = first as (Float) -> Unit
                val range = second as ClosedFloatingPointRange<Float>
                // The value is clamped before onChange sees it. For a range of 0 to 1, an argument
                // of 1.4 is passed as 1.0. The body returns true even when the value was clamped.
                onChange((arg as Float).coerceIn(range.start, range.endInclusive))
                return true
            }
            25 -> {
                // Regrows the kept subjects' mask edge from the kept base for the new edge width.
                val model = first as StickerStudioViewModel
                val edge = second as MutableFloatState
                val value = arg as Float
                // The edge value is stored before any checks, so the slider state updates even
                // when no regrowth happens below.
                edge.floatValue = value
                val mask = model.mask
                if (mask != null) {
                    val subjects = model.subjects
                    if (subjects != null && model.kept.isNotEmpty()) {
                        val current = model.mask
                        // Regrowth runs only while the mask version still equals keptAt, meaning
                        // no other mask change has happened since the kept subjects were last
                        // applied.
                        if (current != null && current.version == model.keptAt) {
                            // A checkpoint is taken only while edgeStep is set, and then the flag
                            // is cleared. Further calls share that one checkpoint until something
                            // sets edgeStep again.
                            if (model.edgeStep) {
                                mask.checkpoint()
                                model.edgeStep = false
                            }
                            val keptBase = model.keptBase
                            val keptSubjects = subjects.filterIndexed { index, _ -> model.kept.contains(index) }
                            val union = StickerStudioViewModel.union(keptSubjects)
                            val sized = model.mask
                            // The radius scales with the mask's longer side. For example, a value
                            // of 0.5 on an 800 by 600 mask gives 0.5 × 0.012 × 800 = 4.8.
                            val radius = if (sized != null) value * 0.012f * max(sized.width, sized.height) else 0f
                            val base = keptBase!!
                            // The version is bumped and keptAt follows it, so the check above
                            // still passes on the next edge change.
                            mask.version++
                            mask.mask = StickerMask.added(base, MaskEdge.apply(radius, mask.width, mask.height, union))
                            model.keptAt = mask.version
                            model.changed()
                        }
                    }
                }
                return Unit
            }
            26 -> {
                val heights = first as SnapshotStateMap<String, Int>
                val key = second as String?
                heights[key ?: "tools-divider"] = (arg as IntSize).height
                return Unit
            }
            27 -> {
                val view = first as View
                val handler = second as MutableState<(Any) -> Unit>
                val scope = arg as DisposableEffectScope
                // Returning false leaves each motion event unconsumed, so the view's normal
                // handling still gets it after the handler runs.
                view.setOnGenericMotionListener { _, event ->
                    handler.value(event)
                    false
                }
                // StylusKeys.listener is a single shared slot. This effect overwrites whatever was
                // there, and disposal sets it to null.
                StylusKeys.listener = { key -> handler.value(key) }
                return scope.onDispose {
                    view.setOnGenericMotionListener(null)
                    StylusKeys.listener = null
                }
            }
            28 -> {
                val model = first as ConversationViewModel
                val menuModel = second as ConversationMenuViewModel
                val scope = arg as LifecycleResumePauseEffectScope
                // Both refreshes run each time the effect starts, on every resume. The pause block
                // returned below does nothing.
                model.load()
                menuModel.refreshSocial()
                return scope.onPauseOrDispose { }
            }
            else -> {
                // Stroke points are normalised to the canvas width.
                val strokes = first as SnapshotStateList<PictureStroke>
                val live = second as State<PictureStroke?>
                val scope = arg as DrawScope
                // Both x and y are multiplied by the canvas width, as is the stroke width. On a
                // canvas 1000 wide, the point (0.25, 0.5) lands at (250, 500), and a width of 0.01
                // becomes 10 pixels.
                val scale = scope.size.width
                // The live stroke, if any, is added after the finished strokes, so it is drawn on
                // top of them. A null live stroke adds nothing.
                for (stroke in strokes + listOfNotNull(live.value)) {
                    val path = Path()
                    val points = stroke.points
                    val width = stroke.width
                    points.forEachIndexed { index, point ->
                        if (index == 0) {
                            path.moveTo(point.x * scale, point.y * scale)
                        } else {
                            path.lineTo(point.x * scale, point.y * scale)
                        }
                    }
                    val argb = stroke.argb
                    // A single point is drawn as a dot.
                    if (points.size == 1) {
                        scope.drawCircle(
                            Color(argb),
                            radius = width * scale / 2f,
                            center = Offset(points[0].x * scale, points[0].y * scale),
                        )
                        continue
                    }
                    // Round caps and joins make the ends and corners of the stroke match the round
                    // dot used for single points.
                    scope.drawPath(
                        path,
                        Color(argb),
                        style = Stroke(width = width * scale, cap = StrokeCap.Round, join = StrokeJoin.Round),
                    )
                }
                return Unit
            }
        }
    }
}
