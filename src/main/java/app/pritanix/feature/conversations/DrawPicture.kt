/*
 * Lets the user draw a picture with taps and drags on a square white canvas and hands the finished
 * strokes back through a callback. Finished strokes live in a state list, while the stroke being
 * dragged lives in its own state holder until the drag ends, so the canvas draws both together.
 * Each point is divided by the canvas width before it is stored and multiplied by the current
 * width when drawn, so a picture keeps its shape at any size. The ink, width, undo and clear
 * controls edit the same state that the gesture handlers read.
 */
package app.pritanix.feature.conversations

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.domain.drawing.BuiltInPalettes
import app.pritanix.staging.R

// Stroke widths as fractions of the paper's width.
val PictureWidths = listOf(0.012f, 0.03f, 0.07f)

/**
 * Builds the whole screen. Close and system back both call onBack, and Done passes the finished
 * strokes to onResult together with the context.
 */
@Composable
internal fun DrawPictureScreen(
  onResult: (NibiPicture) -> Unit,
  onBack: () -> Unit,
  modifier: Modifier,
) {
  val context = LocalContext.current
  // Committed strokes in drawing order; undo and clear edit this list and the canvas redraws from
  // it. Because it is held with remember, it lasts across recompositions but not across a
  // configuration change.
  val ops = remember { mutableStateListOf<NibiDrawOp.Path>() }
  // The stroke of an ongoing drag, or null; it joins ops only when the drag ends.
  val activeOp = remember { mutableStateOf<NibiDrawOp.Path?>(null) }
  // Selectable inks are the non-null slots of the first built-in palette.
  val palette = BuiltInPalettes.all.first().slots.filterNotNull()
  // Starts on the first palette colour; first() throws if the palette has no non-null slots.
  val ink = remember { mutableIntStateOf(palette.first()) }
  // A fraction of the paper width, starting at the middle entry of PictureWidths.
  val width = remember { mutableStateOf(PictureWidths[1]) }
  // System back closes the screen the same way as the Close button.
  BackHandler(onBack = onBack)

  val paper =
    stringResource(R.string.picture_paper)
  val widthLabels = listOf(
    stringResource(id = R.string.picture_thin),
    stringResource(id = R.string.picture_medium),
    stringResource(id = R.string.picture_thick),
  )
  val undo =
    stringResource(R.string.common_undo)
  val clear =
    stringResource(R.string.picture_clear)
  val cardShape = RoundedCornerShape(20.dp)

  Column(
    modifier =
    modifier
      .fillMaxSize()
      .background(NibiColors.Background)
      .statusBarsPadding()
      .navigationBarsPadding()
      .padding(horizontal = 16.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .height(56.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      TextButton(onClick = onBack) { Text(stringResource(id = R.string.common_close)) }
      Spacer(modifier = Modifier.weight(1f))
      Text(
        text = stringResource(id = R.string.picture_title),
        style = MaterialTheme.typography.titleMedium,
      )
      Spacer(modifier = Modifier.weight(1f))
      // Done stays disabled until a stroke exists. Its click passes ops.toList(), a separate list,
      // so later edits here don't change what onResult received.
      val doneEnabled = ops.isNotEmpty()
      TextButton(
        onClick = { onResult(NibiPicture(context, ops.toList())) },
        enabled = doneEnabled,
      ) { Text(stringResource(id = R.string.common_done)) }
    }

    Spacer(modifier = Modifier.height(12.dp))

    // Square drawing paper; points are stored relative to its width.
    Canvas(
      modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(1f)
        .clip(cardShape)
        .background(Color.White)
        .semantics { contentDescription = paper }
        .pointerInput(Unit) {
          // The detectors are keyed on Unit, so they never restart. They still pick up new
          // selections because ink and width are read from their state holders at the moment of
          // each gesture. A tap adds a one-point stroke; for example, a tap at (250, 500) on a
          // 1000 px wide canvas stores (0.25, 0.5).
          detectTapGestures { offset ->
            ops.add(
              NibiDrawOp.Path(
                color = ink.intValue,
                width = width.value,
                points = listOf(normalized(size.width, offset)),
              )
            )
          }
        }
        .pointerInput(Unit) {
          // Each move replaces activeOp with a copy that holds one more point, and setting the
          // state is what redraws the canvas. onDragEnd commits the stroke to ops, while
          // onDragCancel drops it.
          detectDragGestures(
            onDragStart = { offset ->
              activeOp.value = NibiDrawOp.Path(
                color = ink.intValue,
                width = width.value,
                points = listOf(normalized(size.width, offset)),
              )
            },
            onDrag = { change, _ ->
              val current = activeOp.value ?: return@detectDragGestures
              activeOp.value = current.copy(points = current.points + normalized(size.width, change.position))
            },
            onDragEnd = {
              activeOp.value?.let { ops.add(it) }
              activeOp.value = null
            },
            onDragCancel = { activeOp.value = null },
          )
        },
    ) {
      // Stored points are fractions of the width, so scaling both axes by the width restores
      // pixels. On a 1000 px canvas, the medium width 0.03 gives a 30 px stroke.
      val scale = size.width
      (ops + listOfNotNull(activeOp.value)).forEach { op ->
        val strokeWidth = op.width * scale
        // A single point has no segment to stroke, so a tap is drawn as a dot whose diameter
        // equals the stroke width: a 15 px radius in the example above.
        if (op.points.size == 1) {
          drawCircle(Color(op.color), radius = strokeWidth / 2, center = op.points.first() * scale)
        } else {
          // The first point starts the path and each later point adds a straight segment; round
          // caps and joins soften the ends and the corners between segments.
          val path = Path()
          op.points.forEachIndexed { index, point ->
            if (index == 0) path.moveTo(point.x * scale, point.y * scale) else path.lineTo(point.x * scale, point.y * scale)
          }
          drawPath(
            path,
            Color(op.color),
            style = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round),
          )
        }
      }
    }

    Spacer(modifier = Modifier.height(20.dp))

    // Ink palette.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Each swatch acts as a radio button: the chosen colour gets a larger circle and a thicker
      // Moss border, and tapping it sets ink for the next strokes.
      palette.forEach { color ->
        val active = color == ink.intValue
        // The label carries the colour's RGB as hex with the alpha masked off. Leading zeros are
        // not padded, so pure green (00FF00) gives "ff00".
        val inkLabel =
          stringResource(
            id = R.string.picture_ink,
            Integer.toHexString(color and 0xFFFFFF),
          )
        Box(
          modifier = Modifier
            .size(if (active) 30.dp else 26.dp)
            .clip(CircleShape)
            .background(Color(color))
            .border(
              width = if (active) 3.dp else 1.dp,
              color = if (active) NibiColors.Moss else NibiColors.Border,
              shape = CircleShape,
            )
            .clickable(role = Role.RadioButton, onClick = { ink.intValue = color })
            .semantics {
              contentDescription = inkLabel
              selected = active
            },
        )
      }
    }

    Spacer(modifier = Modifier.height(16.dp))

    // Stroke width, then undo and clear.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // The active width is matched by exact float equality with a PictureWidths entry; this works
      // because width only ever takes values from that list.
      PictureWidths.forEachIndexed { index, value ->
        val active = value == width.value
        Box(
          modifier = Modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(if (active) NibiColors.SurfaceElevated else NibiColors.Surface)
            .border(
              width = if (active) 2.dp else 0.dp,
              color = NibiColors.Moss,
              shape = CircleShape,
            )
            .clickable(role = Role.RadioButton, onClick = { width.value = value })
            .semantics {
              contentDescription = widthLabels[index]
              selected = active
            },
          contentAlignment = Alignment.Center,
        ) {
          // The preview dot grows with the index: 6, 13 and 20 dp for thin, medium and thick.
          Box(
            modifier = Modifier
              .size((index * 7 + 6).dp)
              .clip(CircleShape)
              .background(NibiColors.TextPrimary),
          )
        }
      }

      // The weighted spacer pushes undo and clear to the end of the row.
      Spacer(modifier = Modifier.weight(1f))

      // Undo is enabled only while ops holds a stroke, so removeAt always gets a valid last index.
      // It removes the most recent committed stroke, not the one being dragged.
      val undoEnabled = ops.isNotEmpty()
      Box(
        modifier = Modifier
          .size(44.dp)
          .clip(CircleShape)
          .background(NibiColors.Surface)
          .clickable(enabled = undoEnabled, role = Role.Button) { ops.removeAt(ops.lastIndex) }
          .semantics { contentDescription = undo },
        contentAlignment = Alignment.Center,
      ) {
        // The icon has no description because the surrounding Box already carries the undo label.
        Icon(imageVector = NibiIcons.Undo2, contentDescription = null, tint = NibiColors.TextPrimary)
      }
      // Clear empties all committed strokes at once, and undo cannot bring them back.
      val clearEnabled = ops.isNotEmpty()
      Box(
        modifier = Modifier
          .size(44.dp)
          .clip(CircleShape)
          .background(NibiColors.Surface)
          .clickable(enabled = clearEnabled, role = Role.Button) { ops.clear() }
          .semantics { contentDescription = clear },
        contentAlignment = Alignment.Center,
      ) {
        Icon(imageVector = NibiIcons.Trash2, contentDescription = null, tint = NibiColors.TextPrimary)
      }
    }
  }
}

// Divides both coordinates of the point by the given size.
fun normalized(size: Int, point: Offset): Offset = Offset(point.x / size, point.y / size)
