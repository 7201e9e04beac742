package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.graphics.RectF
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.drawing.FramedImagePainter
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.staging.R
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Distance between the centres of neighbouring choices on a tool wheel. */
val WheelSpacing = 72.dp

/**
 * The photo's frame wheel: "no frame" and the frame styles, each drawn as a small framed picture.
 * Folded, it shows the turn button, the frame in use (a tap opens the wheel: [onToggle]) and the
 * confirm button, live only while [onConfirm] is given; open, a drag or a tap turns the wheel and
 * the choice it rests on goes to [onSelect], and a tap on the choice in the middle folds it again.
 * [styleOpen] marks the styles held back (a crown); choosing one is still handed to [onSelect].
 */
@Composable
internal fun FrameWheel(
    styles: List<FrameStyle?>,
    selected: FrameStyle?,
    enabled: Boolean,
    expanded: Boolean,
    choosingEnabled: Boolean,
    onSelect: (FrameStyle?) -> Unit,
    onToggle: () -> Unit,
    onTurn: () -> Unit,
    turnLabel: String,
    onConfirm: (() -> Unit)?,
    confirmLabel: String,
    styleOpen: (FrameStyle?) -> Boolean = { true },
) {
    ToolWheel(
        styles,
        selected,
        choosingEnabled,
        expanded,
        itemLabel = { frameStyleLabel(it) },
        itemContent = { style, size -> FrameGlyph(style, size) },
        onSelect = onSelect,
        onBack = onToggle,
        compactStartContent = { SideToolButton(NibiIcons.RotateCcw, turnLabel, onTurn, enabled) },
        compactEndContent = { SideToolButton(NibiIcons.Check, confirmLabel, { onConfirm?.invoke() }, enabled && onConfirm != null) },
        isItemEnabled = styleOpen,
    )
}

/**
 * A wheel of [items] along the bottom band, [selected] in the middle. Folded ([expanded] false) it
 * shows [compactStartContent], the selected item and [compactEndContent]; a tap on the item calls
 * [onBack]. Open, the items sit on an arc; dragging turns it and the item it settles on, or the one
 * tapped, goes to [onSelect]; when the selection does not follow, the wheel turns back to it.
 */
@Composable
internal fun <T> ToolWheel(
    items: List<T>,
    selected: T,
    enabled: Boolean,
    expanded: Boolean,
    itemLabel: @Composable (T) -> String,
    itemContent: @Composable BoxScope.(T, Dp) -> Unit,
    onSelect: (T) -> Unit,
    onBack: () -> Unit,
    compactStartContent: (@Composable () -> Unit)? = null,
    compactEndContent: (@Composable () -> Unit)? = null,
    isItemEnabled: (T) -> Boolean = { true },
) {
    if (items.isEmpty()) return
    val selectedIndex = items.indexOf(selected).coerceAtLeast(0)
    // Each choice goes round the wheel with its place, so a choice that is null can be tapped too.
    val choices = remember(items) { items.withIndex().toList() }
    val scroll = remember { Animatable(selectedIndex.toFloat()) }
    val scope = rememberCoroutineScope()
    val settling = remember { mutableStateOf(false) }
    val pendingIndex = remember { mutableStateOf(selectedIndex) }
    val hoverPressedIndex = remember { mutableStateOf<Int?>(null) }
    val dragStartScroll = remember { mutableStateOf(0f) }
    val dragLastOffsetX = remember { mutableStateOf(0f) }
    val tappedItem = remember { mutableStateOf<IndexedValue<T>?>(null) }
    val select by rememberUpdatedState(onSelect)
    val onToolSelected = { index: Int -> select(items[index]) }

    // Rests on the selection whenever nothing is turning the wheel: also after a choice refused.
    LaunchedEffect(selectedIndex, settling.value, items.size) {
        if (!settling.value) scroll.animateTo(nearestTurn(scroll.value, selectedIndex, items.size))
    }
    // A tapped choice is turned to the middle, then chosen.
    LaunchedEffect(tappedItem.value) {
        val tapped = tappedItem.value ?: return@LaunchedEffect
        settling.value = true
        try {
            scroll.animateTo(nearestTurn(scroll.value, tapped.index, items.size))
            onToolSelected(tapped.index)
        } finally {
            tappedItem.value = null
            settling.value = false
        }
    }

    BoxWithConstraints(Modifier.fillMaxWidth().height(BottomBandHeight)) {
        frameWheelContent(
            LocalDensity.current,
            expanded,
            choices,
            selectedIndex,
            scroll,
            scope,
            settling,
            pendingIndex,
            hoverPressedIndex,
            dragStartScroll,
            dragLastOffsetX,
            tappedItem,
            onToolSelected,
            itemLabel(selected),
            onBack,
            { itemLabel(it.value) },
            { isItemEnabled(it.value) },
            enabled,
            compactStartContent,
            compactEndContent,
            choices[selectedIndex],
            { choice, size -> itemContent(choice.value, size) },
        )
    }
}

/**
 * The choices of a wheel turned to [value] that show, as (index, offset from the middle in
 * choices), [visible] of them about the nearest, wrapping round the [count] choices.
 */
internal fun toolWindow(value: Float, count: Int, visible: Int): List<Pair<Int, Float>> {
    if (count <= 0) return emptyList()
    val centre = value.roundToInt()
    val half = visible / 2
    return (-half..half).map { step -> Math.floorMod(centre + step, count) to (centre + step - value) }
}

/**
 * The wheel's drag: past the touch slop the wheel follows the finger, [spacing] pixels a choice;
 * on release it settles on the nearest choice, which goes to [onToolSelected]. A press that does
 * not drag is left to the item under it (a tap).
 */
internal suspend fun <T> PointerInputScope.toolWheelDrag(
    items: List<T>,
    wheel: Animatable<Float, *>,
    spacing: Float,
    scope: CoroutineScope,
    onToolSelected: (Int) -> Unit,
    settling: MutableState<Boolean>,
    pendingIndex: MutableState<Int>,
    hoverPressedIndex: MutableState<Int?>,
    dragStartScroll: MutableState<Float>,
    dragLastOffsetX: MutableState<Float>,
    tappedItem: MutableState<T?>,
) = awaitEachGesture {
    // The Initial pass sees the press before the items do, so a drag can be kept from them.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    if (items.isEmpty() || tappedItem.value != null) return@awaitEachGesture
    dragStartScroll.value = wheel.value
    dragLastOffsetX.value = down.position.x
    hoverPressedIndex.value = CutAlign.settledTool(items.size, wheel.value)
    var dragging = false
    while (true) {
        val event = awaitPointerEvent(PointerEventPass.Initial)
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        if (change.changedToUp()) {
            if (dragging) change.consume()
            break
        }
        dragLastOffsetX.value = change.position.x
        val moved = change.position.x - down.position.x
        if (!dragging && abs(moved) > viewConfiguration.touchSlop) {
            dragging = true
            settling.value = true
            hoverPressedIndex.value = null
        }
        if (dragging) {
            change.consume()
            // A drag to the right brings the choices on the left to the middle.
            val target = dragStartScroll.value - moved / spacing
            scope.launch { wheel.snapTo(target) }
        }
    }
    hoverPressedIndex.value = null
    if (!dragging) return@awaitEachGesture
    val rest = (dragStartScroll.value - (dragLastOffsetX.value - down.position.x) / spacing).roundToInt().toFloat()
    val index = CutAlign.settledTool(items.size, rest)
    pendingIndex.value = index
    scope.launch {
        try {
            wheel.animateTo(rest)
            onToolSelected(index)
        } finally {
            settling.value = false
        }
    }
}

/**
 * The tools of the bottom band: [startContent] and [endContent] either side of [centerContent],
 * [SideToolGap] plus [gap] apart.
 */
@Composable
internal fun SideTools(
    startContent: (@Composable () -> Unit)?,
    endContent: (@Composable () -> Unit)?,
    centerContent: @Composable () -> Unit,
    gap: Dp = 0.dp,
) {
    Row(
        Modifier.fillMaxWidth().height(BottomBandHeight),
        horizontalArrangement = Arrangement.spacedBy(SideToolGap + gap, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (startContent != null) startContent() else Spacer(Modifier.size(SideToolSize))
        centerContent()
        if (endContent != null) endContent() else Spacer(Modifier.size(SideToolSize))
    }
}

/** A round side tool showing [icon], named [label]; without [onClick] or while not [enabled] it is dimmed. */
@Composable
internal fun SideToolButton(icon: ImageVector, label: String, onClick: (() -> Unit)?, enabled: Boolean, tint: Color = NibiColors.Moss) {
    val live = enabled && onClick != null
    Box(
        Modifier
            .size(SideToolSize)
            .clip(CircleShape)
            .background(NibiColors.Surface)
            .alpha(if (live) 1f else 0.4f)
            .clickable(enabled = live, onClickLabel = label) { onClick?.invoke() }
            .semantics { contentDescription = label },
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(22.dp))
    }
}

/** A frame choice's picture [size] across: the "no frame" mark, or a small picture in [style]'s frame. */
@Composable
internal fun BoxScope.FrameGlyph(style: FrameStyle?, size: Dp) {
    val inner = size * 0.56f
    Box(Modifier.align(Alignment.Center).size(inner), contentAlignment = Alignment.Center) {
        if (style == null) {
            NoBorderMark(inner)
        } else {
            Canvas(Modifier.fillMaxSize()) { drawFrameSample(ImageFrame(width = 0.22f, style = style)) }
        }
    }
}

/** "No frame": a white disc with a dashed ring just inside its edge. */
@Composable
internal fun NoBorderMark(size: Dp = 28.dp) {
    Canvas(Modifier.size(size)) {
        drawCircle(Color.White)
        drawCircle(
            color = Color(0x66000000),
            radius = this.size.minDimension / 2f - 1.dp.toPx(),
            style = Stroke(
                width = 1.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.dp.toPx()), 0f),
            ),
        )
    }
}

/** A sample picture inside [frame], fitted to the draw area; a frame without a colour takes the glyph's. */
internal fun DrawScope.drawFrameSample(frame: ImageFrame) {
    val side = min(size.width, size.height)
    if (side <= 0f) return
    // A polaroid's deeper bottom band stays inside the area.
    val reach = frame.width * (frame.copy(argb = SampleBand).bottomReach - 1f)
    val height = side / (1f + reach)
    val left = (size.width - side) / 2f
    val top = (size.height - height * (1f + reach)) / 2f
    val picture = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(NibiColors.Moss.copy(alpha = 0.5f).toArgb()) }
    val ring = side * frame.width
    val target = RectF(left + ring, top + ring, left + side - ring, top + height - ring)
    drawIntoCanvas { canvas ->
        val framed = frame.copy(argb = frame.argb ?: SampleBand, width = frame.width)
        if (framed.style.isMuseum) {
            FramedImagePainter.paint(canvas.nativeCanvas, picture, target, null, null)
            FramedImagePainter.drawMuseum(canvas.nativeCanvas, framed.style, target, ring, framed.argb!!)
        } else {
            FramedImagePainter.paint(canvas.nativeCanvas, picture, RectF(left, top, left + side, top + height), framed, null)
        }
    }
    picture.recycle()
}

/** The band colour of a frame sample drawn without one. */
private val SampleBand = NibiColors.TextSecondary.toArgb()

/** A frame choice's name: "No frame", or the style's. */
@Composable
internal fun frameStyleLabel(style: FrameStyle?): String =
    if (style == null) stringResource(R.string.crop_no_frame)
    else style.name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() }
