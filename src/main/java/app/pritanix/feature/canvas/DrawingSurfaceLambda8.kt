/*
 * Holds every argument of a DrawingSurface call so the screen can be drawn through a plain
 * (composer, changed) function. Invoking it copies each stored field into a local and forwards all
 * of them, in declaration order, to CutAlign.DrawingSurface, with the given composer and freshly
 * computed flags last. The stored values are fixed at construction, so every invocation renders
 * the same inputs.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.input.pointer.PointerInputChange

import app.pritanix.data.revision.RevisionMarkPayloads
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Tool
import app.pritanix.feature.canvas.stylus.HoverPreview

/**
 * Implements Function2<GapComposer, Int, Unit>, so an instance fits wherever composable content of
 * that shape is expected. Its constructor parameters match the DrawingSurface parameters one for
 * one and in the same order. The pointer callbacks work in pairs: onPointer and onMove receive the
 * full PointerInputChange, while onRelease and onCancel receive only a Long. All four also receive
 * the CanvasGeometry.Box. onHover and onHoverMove share one type, with a nullable HoverPreview and
 * a Boolean.
 */
class DrawingSurfaceLambda8(
    private val items: List<CanvasItem>,
    private val ratio: CanvasAspectRatio,
    private val onBack: Function0<Unit>,
    private val lineCount: Int,
    private val strokes: List<Stroke>,
    private val strokeWidth: Float,
    private val tool: Tool,
    private val title: String,
    private val subtitle: String,
    private val badge: Int?,
    private val layers: List<CanvasLayer>,
    private val marks: List<NoteMark>,
    private val sticker: Sticker?,
    private val onClear: Function0<Unit>,
    private val colors: Map<CanvasLayerRole, Int>,
    private val onPointer: Function2<PointerInputChange, CanvasGeometry.Box, Unit>,
    private val onMove: Function2<PointerInputChange, CanvasGeometry.Box, Unit>,
    private val onRelease: Function2<Long, CanvasGeometry.Box, Unit>,
    private val onCancel: Function2<Long, CanvasGeometry.Box, Unit>,
    private val onDone: Function0<Unit>,
    private val snap: Boolean,
    private val onZoom: Function1<Float, Unit>,
    private val onPan: Function1<Offset, Unit>,
    private val locked: Boolean,
    private val onUndo: Function0<Unit>,
    private val visible: Boolean,
    private val pages: List<NotePageSummary>,
    private val history: List<NoteRevision>,
    private val onSelect: Function1<NoteRevision, Unit>,
    private val onSave: Function0<Unit>,
    private val background: AndroidImageBitmap?,
    private val dark: Boolean,
    private val ready: Boolean,
    private val label: String,
    private val onHover: Function2<HoverPreview?, Boolean, Unit>,
    private val grid: Boolean,
    private val onToolChange: Function1<Tool, Unit>,
    private val onColorChange: Function1<CanvasLayerRole, Unit>,
    private val onWidthChange: Function1<Float, Unit>,
    private val onLayerChange: Function1<CanvasLayerRole?, Unit>,
    private val onBrushChange: Function0<Unit>,
    private val onFocus: Function0<Unit>,
    private val editable: Boolean,
    private val mirrored: Boolean,
    private val onHoverMove: Function2<HoverPreview?, Boolean, Unit>,
    private val preview: HoverPreview,
    private val onPreview: Function1<HoverPreview, Unit>,
    private val onLongPress: Function0<Unit>,
    private val onDoubleTap: Function0<Unit>,
    private val onScroll: Function1<Float, Unit>,
    private val modifier: Modifier,
    private val zoom: CanvasZoom,
    private val payloads: RevisionMarkPayloads,
    private val onResult: Function1<PlaceImageResult, Unit>,
) : Function2<GapComposer, Int, Unit> {

    // The changed argument from the caller is never read. The flags passed on are computed below
    // instead.
    override fun invoke(composer: GapComposer, changed: Int) {
        // Each field is read into a local before the call, so the call sees exactly the values
        // captured when this instance was built.
        val itemsArg = items
        val ratioArg = ratio
        val onBackArg = onBack
        val lineCountArg = lineCount
        val strokesArg = strokes
        val strokeWidthArg = strokeWidth
        val toolArg = tool
        val titleArg = title
        val subtitleArg = subtitle
        val badgeArg = badge
        val layersArg = layers
        val marksArg = marks
        val stickerArg = sticker
        val onClearArg = onClear
        val colorsArg = colors
        val onPointerArg = onPointer
        val onMoveArg = onMove
        val onReleaseArg = onRelease
        val onCancelArg = onCancel
        val onDoneArg = onDone
        val snapArg = snap
        val onZoomArg = onZoom
        val onPanArg = onPan
        val lockedArg = locked
        val onUndoArg = onUndo
        val visibleArg = visible
        val pagesArg = pages
        val historyArg = history
        val onSelectArg = onSelect
        val onSaveArg = onSave
        val backgroundArg = background
        val darkArg = dark
        val readyArg = ready
        val labelArg = label
        val onHoverArg = onHover
        val gridArg = grid
        val onToolChangeArg = onToolChange
        val onColorChangeArg = onColorChange
        val onWidthChangeArg = onWidthChange
        val onLayerChangeArg = onLayerChange
        val onBrushChangeArg = onBrushChange
        val onFocusArg = onFocus
        val editableArg = editable
        val mirroredArg = mirrored
        val onHoverMoveArg = onHoverMove
        val previewArg = preview
        val onPreviewArg = onPreview
        val onLongPressArg = onLongPress
        val onDoubleTapArg = onDoubleTap
        val onScrollArg = onScroll
        val modifierArg = modifier
        val zoomArg = zoom
        val payloadsArg = payloads
        val onResultArg = onResult
        // The flags come from the constant 1 alone, so every invocation passes the same value
        // whatever changed holds. DrawingSurfaceLambda9, by contrast, folds its stored flags in.
        val changedFlags = Updater.updateChangedFlags(1)
        // The argument order must match the DrawingSurface parameter list exactly, with the
        // composer and flags last. Adding, removing or reordering a DrawingSurface parameter needs
        // the same change in the constructor, in the locals above and in this call, or the
        // arguments shift onto the wrong parameters.
        CutAlign.DrawingSurface(itemsArg, ratioArg, onBackArg, lineCountArg, strokesArg, strokeWidthArg, toolArg, titleArg, subtitleArg, badgeArg, layersArg, marksArg, stickerArg, onClearArg, colorsArg, onPointerArg, onMoveArg, onReleaseArg, onCancelArg, onDoneArg, snapArg, onZoomArg, onPanArg, lockedArg, onUndoArg, visibleArg, pagesArg, historyArg, onSelectArg, onSaveArg, backgroundArg, darkArg, readyArg, labelArg, onHoverArg, gridArg, onToolChangeArg, onColorChangeArg, onWidthChangeArg, onLayerChangeArg, onBrushChangeArg, onFocusArg, editableArg, mirroredArg, onHoverMoveArg, previewArg, onPreviewArg, onLongPressArg, onDoubleTapArg, onScrollArg, modifierArg, zoomArg, payloadsArg, onResultArg, composer, changedFlags)
    }
}
