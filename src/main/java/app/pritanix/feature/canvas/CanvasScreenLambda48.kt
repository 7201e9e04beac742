/*
 * One callable object stores up to six captured values in untyped fields and, on each call, runs
 * one of four bodies picked by classId. Those bodies handle a colour choice from a picker, place
 * box children during layout, draw a hover cursor with an optional tool badge over the canvas, or
 * build a lazy list of group members and pending removals. The constructors fill the fields, and
 * invoke casts them back to the types its branch expects. If classId does not match what the
 * fields hold, the casts throw ClassCastException when invoke runs.
 */
package app.pritanix.feature.canvas

import android.content.Context
import androidx.compose.foundation.layout.BoxMeasurePolicy
import androidx.compose.foundation.layout.placeInBox
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlendModeColorFilter
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.vector.VectorPainter
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import app.pritanix.`MainActivity$$ExternalSyntheticLambda5`
import app.pritanix.core.ui.nibi.`NibiOverlaysKt$$ExternalSyntheticLambda3`
import app.pritanix.domain.drawing.BrushCap
import app.pritanix.domain.drawing.Brushes
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.drawing.`MarkOrder$sorted$$inlined$sortedBy$1`
import app.pritanix.domain.drawing.StampSpec
import app.pritanix.domain.drawing.StampTip
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.group.GroupDetail
import app.pritanix.feature.canvas.stylus.HoverPreview
import app.pritanix.feature.canvas.stylus.luminance
import app.pritanix.feature.conversations.`GroupScreenKt$MembersPane$lambda$61$lambda$60$lambda$59$$inlined$items$default$4`
import app.pritanix.feature.conversations.GroupUiState
import app.pritanix.feature.conversations.GroupViewModel
import app.pritanix.feature.conversations.HomeChatKt
import app.pritanix.feature.conversations.`HomeViewModel$orderedBy$$inlined$compareByDescending$1`
import app.pritanix.settings.`AdminScreenKt$$ExternalSyntheticLambda13`
import app.pritanix.settings.`AdminScreenKt$PeopleTab$lambda$43$lambda$42$$inlined$items$default$3`
import app.pritanix.settings.`AdminScreenKt$PeopleTab$lambda$43$lambda$42$$inlined$items$default$4`
import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * Several merged lambdas sharing one class; [classId] selects which body [invoke] runs.
 */
class CanvasScreenLambda48 : (Any?) -> Unit {
  /**
   * Only 0, 1 and 2 have their own branches; every other value, including the 3 set below, runs
   * the group-list body.
   */
  @JvmField val classId: Byte
  /**
   * What each of these six fields means depends on classId; the casts at the top of each branch in
   * invoke are the only record of which slot holds what.
   */
  @JvmField val first: Any?
  @JvmField val second: Any?
  @JvmField val third: Any?
  @JvmField val fourth: Any?
  @JvmField val fifth: Any?
  @JvmField val sixth: Any?

  constructor(state: MutableState<ColourTarget?>, model: CanvasViewModel, requester: FocusRequester, controller: SoftwareKeyboardController?, state1: MutableState<*>, state2: MutableState<*>) {
    // This is the colour-picker form: classId 0, with the fields stored in parameter order.
    classId = 0
    first = state
    second = model
    third = requester
    fourth = controller
    fifth = state1
    sixth = state2
  }

  /**
   * Fields are assigned out of parameter order here, for example detail into fifth and state1 into
   * first, to match the casts in the else branch of invoke.
   */
  constructor(detail: GroupDetail?, state: GroupUiState, function: () -> Unit, model: GroupViewModel, state1: MutableState<*>, context: Context) {
    classId = 3
    fifth = detail
    sixth = state
    second = function
    third = model
    first = state1
    fourth = context
  }

  /**
   * The parameter order is first, fifth, sixth, second, third, fourth, not field order. No typed
   * constructor here sets ids 1 or 2, so those branches are built only through this one.
   */
  constructor(first: Any?, fifth: Any?, sixth: Any?, second: Any?, third: Any?, fourth: Any?, classId: Byte) {
    this.classId = classId
    this.first = first
    this.fifth = fifth
    this.sixth = sixth
    this.second = second
    this.third = third
    this.fourth = fourth
  }

  /**
   * The argument's type depends on the branch: an Int index, a PlacementScope, a DrawScope, or a
   * LazyListIntervalContent.
   */
  override fun invoke(arg: Any?) {
    when (classId.toInt()) {
      0 -> {
        @Suppress("UNCHECKED_CAST")
        val state = first as MutableState<ColourTarget?>
        val model = second as CanvasViewModel
        val requester = third as FocusRequester
        val controller = fourth as SoftwareKeyboardController?
        val state1 = fifth as MutableState<*>
        val state2 = sixth as MutableState<*>
        // Unboxing to Int throws if the argument is null or not an Int.
        val index = arg as Int
        val value = state.value
        // With no current colour target the choice is skipped, but the close call below still
        // runs.
        if (value != null) {
          CutAlign.`CanvasScreen$choose`(model, value, index)
        }
        CutAlign.`CanvasScreen$closePicker`(requester, controller, state1, state, state2)
      }
      1 -> {
        @Suppress("UNCHECKED_CAST")
        val placeables = first as Array<Placeable>
        @Suppress("UNCHECKED_CAST")
        val measurables = fifth as List<Measurable>
        val measureScope = sixth as MeasureScope
        val boxWidth = second as Ref.IntRef
        val boxHeight = third as Ref.IntRef
        val policy = fourth as BoxMeasurePolicy
        val placementScope = arg as Placeable.PlacementScope
        var i = 0
        for (placeable in placeables) {
          // The IntRefs are read at placement time, so this uses whatever width and height were
          // written into them after this object was built.
          placementScope.placeInBox(placeable, measurables[i], measureScope.layoutDirection, boxWidth.element, boxHeight.element, policy.alignment)
          i += 1
        }
      }
      2 -> {
        @Suppress("UNCHECKED_CAST")
        val state = first as State<Offset?>
        val ratio = fifth as CanvasAspectRatio
        val hover = sixth as HoverPreview
        val painter = second as VectorPainter?
        val zoom = third as CanvasZoom
        val panZoom = fourth as CanvasZoom
        val scope = arg as DrawScope
        // Nothing is drawn while there is no hover position.
        val loc = state.value
        if (loc != null) with(scope) {
          val position = loc
          // The canvas box is fitted to the draw size with the aspect ratio, then scaled by
          // zoom.scale and shifted by panZoom.pan. Only the resulting width is used below.
          val viewed = CanvasGeometry.viewed(CanvasGeometry.box(size.width, size.height, ratio), zoom.scale, panZoom.pan.x, panZoom.pan.y)
          // Brush sizes are hover.width times this viewed width. For example, width 0.02 on an 800
          // px view gives 16 px.
          val pressure = viewed.width
          val dotFilled = hover.width
          val stroke = 1.dp.toPx()
          val halo = 3.dp.toPx()
          val casing: Color
          val offset = Brushes.current(hover.tool)
          val ink = Color(hover.argb)
          // The centre mark contrasts with the ink: dark for light ink (luminance above 0.5),
          // light otherwise. The casing is the opposite shade at lower alpha, so each outline
          // shows two tones on any background.
          val centreMark: Color = if (luminance(hover.argb) > 0.5f) Color(0xCC000000) else Color(0xCCFFFFFF)
          casing = if (centreMark.red > 0.5f) Color(0x66000000) else Color(0x66FFFFFF)
          // Tools at ordinals 3 and 4 have their own cursors; every other tool previews its brush tip
          when (hover.tool.ordinal) {
            3 -> {
              val armLength = 7.dp.toPx()
              // The wide casing strokes go down first and the thinner centre strokes on top, so
              // each arm has a contrasting border.
              drawLine(casing, position - Offset(armLength, 0.0f), position + Offset(armLength, 0.0f), strokeWidth = 3.dp.toPx())
              drawLine(casing, position - Offset(0.0f, armLength), position + Offset(0.0f, armLength), strokeWidth = 3.dp.toPx())
              drawLine(centreMark, position - Offset(armLength, 0.0f), position + Offset(armLength, 0.0f), strokeWidth = 1.5f * stroke)
              drawLine(centreMark, position - Offset(0.0f, armLength), position + Offset(0.0f, armLength), strokeWidth = 1.5f * stroke)
              // The centre dot uses the ink at full alpha, so even translucent ink shows its
              // colour.
              drawCircle(ink.copy(alpha = 1.0f), 2.5.dp.toPx(), position)
            }
            4 -> {
              // The radius never drops below halo (3dp). For example, 0.02 × 800 = 16 px wins over
              // a 3 px halo at density 1.
              val reticle = max(dotFilled * pressure, halo)
              drawCircle(Color(0x33FFFFFF), radius = reticle, center = position)
              drawCircle(casing, radius = reticle, center = position, style = Stroke(3.0f * stroke))
              drawCircle(centreMark, radius = reticle, center = position, style = Stroke(stroke))
            }
            else -> {
              // This is the half-width of the brush tip, scaled by widthFactor and floored at
              // halo. For example, factor 1.5, width 0.02 and an 800 px view give 12 px.
              val aperture = max(offset.widthFactor * dotFilled * pressure / 2.0f, halo)
              // The tip fill is drawn at 45% of the ink's own alpha.
              val fill = ink.copy(alpha = ink.alpha * 0.45f)
              val stampSpec = offset.stamp as? StampSpec.Procedural
              // A procedural stamp with a square tip or roundness below 1 previews its own shape.
              // Other brushes fall back to their cap.
              val sideForm = stampSpec != null && (stampSpec.tip == StampTip.SQUARE || stampSpec.roundness < 1.0f)
              if (sideForm) {
                val bodySquare = stampSpec!!.tip == StampTip.SQUARE
                // The height is scaled by roundness. For example, aperture 12 and roundness 0.5
                // give a 24 × 12 shape centred on the cursor.
                val span = Size(2.0f * aperture, 2.0f * aperture * stampSpec.roundness)
                val corner = Offset(position.x - span.width / 2.0f, position.y - span.height / 2.0f)
                // The shape rotates around the cursor position, so the preview turns in place.
                rotate(stampSpec.angleDegrees, pivot = position) {
                  if (bodySquare) {
                    drawRect(fill, corner, span)
                    drawRect(casing, corner, span, style = Stroke(width = stroke * 3.0f))
                    drawRect(centreMark, corner, span, style = Stroke(width = stroke))
                  } else {
                    drawOval(fill, corner, span)
                    drawOval(casing, corner, span, style = Stroke(width = stroke * 3.0f))
                    drawOval(centreMark, corner, span, style = Stroke(width = stroke))
                  }
                }
              } else {
                val diameter = aperture * 2.0f
                // This cap choice is used when the stamp is not procedural, or is procedural with
                // a non-square tip and roundness of at least 1.
                if (offset.cap == BrushCap.SQUARE) {
                  val corner = Offset(position.x - aperture, position.y - aperture)
                  drawRect(fill, corner, Size(diameter, diameter))
                  drawRect(casing, corner, Size(diameter, diameter), style = Stroke(width = stroke * 3.0f))
                  drawRect(centreMark, corner, Size(diameter, diameter), style = Stroke(width = stroke))
                } else {
                  drawCircle(fill, radius = aperture, center = position)
                  drawCircle(casing, radius = aperture, center = position, style = Stroke(width = stroke * 3.0f))
                  drawCircle(centreMark, radius = aperture, center = position, style = Stroke(width = stroke))
                }
              }
              // Every brush-tip preview gets a 1dp centre dot.
              drawCircle(centreMark, 1.dp.toPx(), position)
            }
          }
          // The badge is drawn only when a painter was captured.
          if (painter != null) {
            val strip = 3.dp.toPx()
            // This repeats each cursor's outer extent from above, floored at 3dp, so the badge is
            // placed clear of whichever cursor was drawn.
            val stampLegDb = when (hover.tool.ordinal) {
              3 -> 7.dp.toPx()
              4 -> max(dotFilled * pressure, strip)
              else -> max(Brushes.current(hover.tool).widthFactor * dotFilled * pressure / 2.0f, strip)
            }
            val stampHexDb = if (hover.tool == Tool.ERASER) null else hover.argb
            val discDb = 11.dp.toPx()
            // Badge sits diagonally up and to the right of the cursor
            val legDb = 0.7071f * discDb + (stampLegDb * 0.7071f + 6.dp.toPx())
            val badgePosDb = Offset(position.x + legDb, position.y - legDb)
            // The eraser gets a white glyph. Other tools use their colour, forced opaque by OR-ing
            // in a full alpha byte.
            val fillDb = if (stampHexDb != null) Color(0xFF000000.toInt() or stampHexDb) else Color.White
            // A light glyph (or the eraser's white) sits on a dark disc, and a darker glyph on a
            // light disc; 0.25 is the luminance cutoff.
            val fillIsLightDb = stampHexDb == null || luminance(stampHexDb) > 0.25f
            drawCircle(if (fillIsLightDb) Color(0xE61B1B1F) else Color(0xE6F2F0EA), discDb, badgePosDb)
            drawCircle(if (fillIsLightDb) Color(0x66FFFFFF) else Color(0x66000000), discDb, badgePosDb, style = Stroke(1.dp.toPx()))
            val glyphPxDb = 14.dp.toPx()
            // The translation puts the 14dp glyph square centred on the badge disc.
            translate(badgePosDb.x - glyphPxDb / 2.0f, badgePosDb.y - glyphPxDb / 2.0f) {
              with(painter) {
                // SrcIn keeps only the glyph's shape and paints it in fillDb.
                draw(Size(glyphPxDb, glyphPxDb), 1.0f, BlendModeColorFilter(fillDb, BlendMode.SrcIn))
              }
            }
          }
        }
      }
      else -> {
        val detail = fifth as GroupDetail?
        val uiState = sixth as GroupUiState
        @Suppress("UNCHECKED_CAST")
        val action = second as () -> Unit
        val model = third as GroupViewModel
        val state = first as MutableState<*>
        val context = fourth as Context
        val content = arg as LazyListIntervalContent
        // Without a group detail, the list holds a single item and nothing else.
        if (detail == null) {
          content.item(null, null, ComposableLambdaImpl(655936198, true, `AdminScreenKt$$ExternalSyntheticLambda13`(uiState, 12.toByte())))
        } else {
          val canManage = uiState.canManage
          val removals = uiState.removals
          // The management item comes first, above the member rows, only when uiState allows
          // managing.
          if (canManage) {
            content.item(null, null, ComposableLambdaImpl(-1388294531, true, `NibiOverlaysKt$$ExternalSyntheticLambda3`(action, 5.toByte())))
          }
          val members = uiState.members
          val currentUserId = uiState.currentUserId
          val byCurrentUser = `HomeViewModel$orderedBy$$inlined$compareByDescending$1`(currentUserId, 1.toByte())
          val thenFirst = `MarkOrder$sorted$$inlined$sortedBy$1`(byCurrentUser, 11.toByte())
          // sortedWith returns a new list, so uiState.members keeps its order. The comparator
          // chain is built around the current user's id.
          val sorted = members.sortedWith(`MarkOrder$sorted$$inlined$sortedBy$1`(thenFirst, 12.toByte()))
          val memberKey = `FrameWheelKt$$ExternalSyntheticLambda6`(22.toByte())
          val size = sorted.size
          // The count, key, content-type and row lambdas all read the same sorted list, so their
          // indices line up.
          content.items(
            size,
            `Latch$await$2$2`(memberKey, sorted, 19.toByte()),
            `AdminScreenKt$PeopleTab$lambda$43$lambda$42$$inlined$items$default$3`(sorted, 4.toByte()),
            ComposableLambdaImpl(802480018, true, `GroupScreenKt$MembersPane$lambda$61$lambda$60$lambda$59$$inlined$items$default$4`(sorted, uiState, detail, model, state))
          )
          val error = uiState.error
          // The error row, if any, follows the member rows.
          if (error != null) {
            content.item(null, null, ComposableLambdaImpl(-1362704421, true, `AdminScreenKt$$ExternalSyntheticLambda13`(error, 13.toByte())))
          }
          if (uiState.canManage) {
            // A second management-only item follows the error row and also captures the view model
            // and Android context.
            content.item(null, null, ComposableLambdaImpl(-1946278594, true, `MainActivity$$ExternalSyntheticLambda5`(uiState, model, context, 2.toByte())))
          }
          // The removals header and rows are added only when there is at least one removal; an
          // empty list adds neither.
          if (removals.isNotEmpty()) {
            content.item(null, null, HomeChatKt.`lambda$1790704639`)
            val removalKey = `FrameWheelKt$$ExternalSyntheticLambda6`(23.toByte())
            val removalCount = removals.size
            // As with the members, every lambda here reads the same removals list that supplies
            // the count.
            content.items(
              removalCount,
              `Latch$await$2$2`(removalKey, removals, 20.toByte()),
              `AdminScreenKt$PeopleTab$lambda$43$lambda$42$$inlined$items$default$3`(removals, 5.toByte()),
              ComposableLambdaImpl(802480018, true, `AdminScreenKt$PeopleTab$lambda$43$lambda$42$$inlined$items$default$4`(removals, uiState, model, 2.toByte()))
            )
          }
        }
      }
    }
  }
}
