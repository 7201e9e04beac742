/*
 * Reads one whole touch sequence on the sticker cut screen and turns it into changes on the shared
 * Compose state holders and the StickerMask passed in. The caller supplies converters: local maps
 * a screen point into mask pixels for hit tests, image gives the PointF used for painting and
 * outlines, and toScreen maps back for drawing. A single loop reads pointer frames until no finger
 * is pressed, branching each frame into a pinch, a draft drag, outline drawing or mask painting.
 * On lift it commits a drawn outline or fires an auto or wand pick, and the finally block clears
 * the outline, cursor and guides however the loop ends.
 */
package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import kotlin.math.hypot

/**
 * Pointer handling for the cut screen, run from the first finger down to the last finger up.
 * One finger drags a grabbed outline draft, draws an outline or paints the mask; two or more
 * fingers pan, zoom and turn the view; a tap on the image picks with the auto or wand tool.
 */
internal suspend fun AwaitPointerEventScope.handleStickerCutGestures(
  mask: StickerMask,
  model: StickerStudioViewModel,
  layout: Size,
  pan: MutableState<Offset>,
  angle: State<Float>,
  zoom: MutableFloatState,
  menuOpen: MutableState<Boolean>,
  mode: MutableState<CutMode>,
  shape: MutableState<CutShape>,
  draft: MutableState<CutDraft?>,
  others: MutableState<List<CutDraft>>,
  runBase: MutableState<ImageBitmap?>,
  autoTapped: MutableState<Boolean>,
  edge: MutableFloatState,
  wandTapped: MutableState<Boolean>,
  tolerance: MutableFloatState,
  outline: MutableState<List<Offset>>,
  cursor: MutableState<Offset?>,
  twist: MutableFloatState,
  guides: MutableState<CutGuides>,
  brush: MutableFloatState,
  local: (Offset) -> Offset,
  image: (Offset) -> PointF,
  toScreen: (PointF) -> Offset,
  fitted: () -> Rect,
  shown: () -> Rect,
  cutToDraft: () -> Unit,
) {
  // requireUnconsumed is false so the gesture still starts when another handler has already
  // consumed the down event.
  val down = awaitFirstDown(requireUnconsumed = false)
  val spxDown = local(down.position)
  // The image hit test is made once, at the first down, with inclusive edges; later frames are not
  // checked again, so a stroke begun on the image keeps painting after leaving it.
  val onImage = spxDown.x in 0f..mask.original.width.toFloat() &&
    spxDown.y in 0f..mask.original.height.toFloat()
  val active = if (menuOpen.value) mode.value else null
  val kind = shape.value
  // True when the finger went down on an outline draft, which then follows the drag.
  var grabbed = false
  if (active == CutMode.OUTLINE && onImage) {
    val onDraft = local(down.position)
    val px = PointF(onDraft.x, onDraft.y)
    if (draft.value?.contains(px) != true) {
      // Bring the topmost finished draft under the finger back into editing.
      val stacked = others.value.lastOrNull { it.contains(px) }
      if (stacked != null) {
        // The grabbed draft leaves others and the draft being edited, if any, joins it, so the two
        // swap places.
        others.value = others.value - stacked + listOfNotNull(draft.value)
        draft.value = stacked
        shape.value = stacked.kind
        grabbed = true
      }
    } else {
      grabbed = true
    }
  }

  val firstSpx = local(down.position)
  // The draft is captured at the first down, so each drag frame offsets from this start rather
  // than adding up; a finger 30 px right of firstSpx moves it 30 px from where it began.
  val loose = draft.value
  val editPts = mutableListOf<PointF>()
  var draw = PointF()
  var moved = false
  var dragging = false
  var pinched = false
  var tip: PointF? = null
  try {
    while (true) {
      val frame = awaitPointerEvent(PointerEventPass.Main)
      val downs = frame.changes.filter { it.pressed }
      if (downs.isEmpty()) {
        if (grabbed && moved) cutToDraft()
        // A plain tap in outline mode puts the current draft away.
        if (active == CutMode.OUTLINE && !grabbed && !pinched && !dragging) {
          val current = draft.value
          if (current != null) {
            others.value = others.value + current
            draft.value = null
          }
        }
        // Lift: a drawn outline becomes the new draft and cuts.
        if (moved && active == CutMode.OUTLINE && editPts.size >= 3) {
          // For the shape kinds editPts already holds the polygon from cutShapePolygon, so the
          // three-point test applies to them too.
          val made = if (kind == CutShape.FREEHAND) {
            CutAlign.of(editPts)
          } else {
            CutAlign.of(kind, draw, tip ?: draw)
          }
          if (made != null) {
            // The first outline committed while runBase is empty snapshots the mask: a checkpoint,
            // then outlineBase is the current mask if picked or an all-zero one, and its cutout is
            // rendered into runBase.
            if (runBase.value == null) {
              mask.checkpoint()
              val base = if (mask.picked) mask.mask.copyOf() else ByteArray(mask.mask.size)
              mask.outlineBase = base
              val bitmap = Bitmap.createBitmap(
                mask.cutout(base),
                mask.width,
                mask.height,
                Bitmap.Config.ARGB_8888,
              )
              runBase.value = bitmap.asImageBitmap()
            }
            others.value = others.value + listOfNotNull(draft.value)
            draft.value = made
            cutToDraft()
          }
        }
        // A drag past slop sets dragging and a second finger sets pinched, so either one cancels
        // the pick.
        if (onImage && !pinched && !dragging) {
          if (active == CutMode.AUTO) {
            autoTapped.value = true
            model.pickAuto(image(down.position), edge.floatValue)
          } else if (active == CutMode.WAND) {
            wandTapped.value = true
            model.pickWand(image(down.position), tolerance.floatValue)
          }
        }
        return
      }

      if (downs.size > 1) {
        // A second finger turns the gesture into a pinch: take back the stroke already made.
        if (moved && active != CutMode.OUTLINE) {
          mask.version++
          if (mask.history.isNotEmpty()) {
            val step = mask.history.removeLast()
            mask.mask = step.mask
            mask.picked = step.picked
          }
          model.changed()
        }
        if (grabbed && moved) cutToDraft()
        outline.value = emptyList()
        cursor.value = null
        val centroid = frame.calculateCentroid(useCurrent = true)
        val centroid1 = frame.calculateCentroid(useCurrent = false)
        val rect = fitted()
        // Zoom stays within 1 to 8; zoom 7 with a pinch factor of 1.5 gives 8.
        val scale = (zoom.floatValue * frame.calculateZoom()).coerceIn(1f, 8f)
        val before = angle.value
        twist.floatValue += frame.calculateRotation()
        // The turn is read back from angle after twist changes, so the step applied to the pan is
        // the one angle actually took.
        val pitch = angle.value - before
        val middle = Offset(layout.width / 2f, layout.height / 2f)
        val ratio = scale / zoom.floatValue
        // The previous centroid, relative to the view centre and pan, is passed through turned
        // with that step and scaled by the zoom ratio, so the content under the fingers stays
        // under the new centroid.
        val anchor = centroid - middle - turned(pitch, centroid1 - middle - pan.value) * ratio
        // Pan is limited by half the fitted rect's diagonal times the extra zoom: a 1000 px
        // diagonal at scale 3 allows 1000 px, and at scale 1 the pan is forced to zero.
        val bound = (scale - 1f) * hypot(rect.right - rect.left, rect.bottom - rect.top) / 2f
        zoom.floatValue = scale
        pan.value = Offset(
          anchor.x.coerceIn(-bound, bound),
          anchor.y.coerceIn(-bound, bound),
        )
        frame.changes.forEach { it.consume() }
        // pinched stays true until every finger is up, so no single-finger handling resumes in
        // this gesture.
        moved = false
        pinched = true
        continue
      }

      if (pinched || !onImage || active == null) continue
      val change = downs.first()

      if (grabbed) {
        if (!moved && (change.position - down.position).getDistance() < viewConfiguration.touchSlop) {
          continue
        }
        val spx = local(change.position)
        val shifted = loose?.moved(spx.x - firstSpx.x, spx.y - firstSpx.y)
        if (shifted != null) {
          // Snap the dragged draft to the other drafts and show the alignment guides.
          val rect = shown()
          // Screen pixels per image pixel: a 500 px wide rect over a 1000 px image gives 0.5, so
          // the pull distance in pixels doubles in image units.
          val scale = (rect.right - rect.left) / mask.original.width
          val pull = CutAlign.pull(shifted, others.value, ALIGN_PULL.toPx() / scale)
          draft.value = shifted.moved(pull.dx, pull.dy)
          guides.value = pull.guides
        }
        change.consume()
        moved = true
        dragging = true
        continue
      }

      val from: PointF?
      if (!moved) {
        if ((change.position - down.position).getDistance() < viewConfiguration.touchSlop) continue
        // Auto and wand only act on a tap; a drag cancels it.
        if (active == CutMode.AUTO || active == CutMode.WAND) {
          dragging = true
          continue
        }
        from = image(down.position)
        // Shape kinds keep the down point only in draw, as the fixed corner.
        if (kind == CutShape.FREEHAND) editPts += from
        outline.value = listOf(down.position)
        // Painting takes a checkpoint before its first dab, so the stroke can be undone as one
        // step.
        if (active != CutMode.OUTLINE) mask.checkpoint()
        draw = from
        moved = true
        dragging = true
      } else {
        // Each paint segment runs from the previous frame's point to the current one.
        from = tip
      }

      val at = image(change.position)
      tip = at
      if (active == CutMode.OUTLINE && kind == CutShape.FREEHAND) {
        editPts += at
        outline.value = outline.value + change.position
      } else if (active == CutMode.OUTLINE) {
        val corner = PointF(draw.x, draw.y)
        editPts.clear()
        editPts.addAll(CutAlign.cutShapePolygon(kind, corner, at))
        val screen = editPts.map { toScreen(it) }
        // The first point is repeated to close the drawn polygon.
        outline.value = if (screen.isNotEmpty()) screen + screen.first() else screen
      } else {
        mask.paint(
          from ?: at,
          at,
          brush.floatValue * mask.original.width / zoom.floatValue,
          active == CutMode.RESTORE,
        )
        cursor.value = change.position
        model.changed()
      }
      change.consume()
    }
  } finally {
    outline.value = emptyList()
    cursor.value = null
    guides.value = CutGuides()
  }
}
