/*
 * Draws QR codes and provides small shared UI helpers: a swipe-to-reveal row, colour conversion
 * and parsing, and short time and expiry labels. A QR matrix is built per data string by
 * rememberQrMatrix, which returns null until it is ready, so callers show a fallback until then.
 * Drawing rounds each dark module's corners from its four neighbours, skips the three 7×7 corner
 * squares and then paints those as nested rounded squares. The swipe row keeps a pixel offset that
 * drags, settle animations and the reveal passed in by the caller all write. Negative offsets
 * uncover the trailing delete action and positive ones uncover the leading secondary action.
 */
@file:JvmName("QrCodeKt")
@file:JvmMultifileClass

package app.pritanix.core.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.staging.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * Width of each revealed action button, and also the furthest a row can be dragged either way.
 */
private val ActionWidth = 148.dp

@Composable
fun rememberQrMatrix(data: String): QrEncoder.Matrix? =
    produceState<QrEncoder.Matrix?>(initialValue = null, key1 = data) {
        // Runs again whenever data changes, clearing the previous matrix first.
        value = null
        // Callers read null as not ready yet, both on first composition and while a new data
        // string is being built.
        value = buildQrMatrix(data)
    }.value

@Composable
fun QrCode(
    data: String,
    modifier: Modifier = Modifier,
    fallback: @Composable () -> Unit = { QrWait() },
) {
    // The early return composes only the fallback, and the modifier is not applied to it.
    val matrix = rememberQrMatrix(data) ?: return fallback()
    QrCode(matrix = matrix, modifier = modifier)
}

@Composable
fun NibiQr(
    data: String,
    waiting: Boolean,
    modifier: Modifier = Modifier,
    contentDescription: String = stringResource(R.string.common_qr_description),
) {
    val matrix = rememberQrMatrix(data)
    Box(
        modifier = modifier
            .size(240.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .border(3.dp, NibiColors.Moss, RoundedCornerShape(20.dp))
            .padding(8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // A spinner shows only while the matrix is still missing and the caller is not waiting.
        androidx.compose.animation.AnimatedVisibility(
            visible = matrix == null && !waiting,
            enter = androidx.compose.animation.fadeIn(),
            exit = androidx.compose.animation.fadeOut(),
        ) { QrWait() }
        androidx.compose.animation.AnimatedVisibility(
            visible = matrix != null,
            enter = androidx.compose.animation.fadeIn(),
            exit = androidx.compose.animation.fadeOut(),
        ) {
            // When the matrix goes back to null, this content can still be fading out, so the let
            // then draws nothing.
            matrix?.let { QrCode(it, Modifier.semantics { this.contentDescription = contentDescription }) }
        }
        // Declared last, so Box draws it above the spinner or the code; while waiting with no
        // matrix, it is the only thing shown.
        if (waiting) Icon(NibiIcons.Link, null, Modifier.size(48.dp), Color.Gray)
    }
}

@Composable
fun QrCode(
    matrix: QrEncoder.Matrix,
    modifier: Modifier,
    light: Color = Color.White,
    dark: Color = Color.Black,
) {
    // The Canvas body is empty because all drawing happens in drawWithCache. The background is
    // applied before the padding, so the 12dp margin is filled with the light colour. The draw
    // area is the square left inside that margin.
    Canvas(
        modifier = modifier
            .aspectRatio(1f)
            .background(light)
            .padding(12.dp)
            .drawWithCache {
                val style: DrawStyle = Fill
                onDrawBehind { drawQrMatrix(matrix, dark, style) }
            },
    ) {}
}

/**
 * Coordinates outside the grid read as light, so modules on the outer edge get rounded outer
 * corners. The grid is square and stored row by row, with size as the side length.
 */
private fun QrEncoder.Matrix.isDark(x: Int, y: Int): Boolean = x in 0 until size && y in 0 until size && bits[y * size + x]

/**
 * True inside the 7×7 squares at the top-left, top-right and bottom-left; the bottom-right corner
 * has none. With size 21, these cover x or y in 0..6 or 14..20.
 */
private fun QrEncoder.Matrix.isFinder(x: Int, y: Int): Boolean =
    x < 7 && y < 7 || x >= size - 7 && y < 7 || x < 7 && y >= size - 7

// Rounds a module corner only where both adjoining neighbours are light.
private fun DrawScope.drawQrModule(
    x: Float,
    y: Float,
    cell: Float,
    left: Boolean,
    top: Boolean,
    right: Boolean,
    bottom: Boolean,
    dark: Color,
    style: DrawStyle,
) {
    // An isolated module has all four sides light, so all four corners round by 0.42 of a cell and
    // it draws almost as a circle. Modules in a run keep square corners where they join.
    val radius = cell * 0.42f
    val path = Path().apply {
        addRoundRect(
            RoundRect(
                left = x,
                top = y,
                right = x + cell,
                bottom = y + cell,
                topLeftCornerRadius = CornerRadius(if (top && left) radius else 0f),
                topRightCornerRadius = CornerRadius(if (top && right) radius else 0f),
                bottomRightCornerRadius = CornerRadius(if (bottom && right) radius else 0f),
                bottomLeftCornerRadius = CornerRadius(if (bottom && left) radius else 0f),
            ),
        )
    }
    drawPath(path = path, color = dark, style = style)
}

/**
 * Takes the cell from the shorter side so the whole grid fits. For example, a 216 px square with
 * 21 modules gives cells of about 10.29 px.
 */
private fun DrawScope.drawQrMatrix(
    matrix: QrEncoder.Matrix,
    dark: Color,
    style: DrawStyle,
) {
    val size = matrix.size
    val cell = this.size.minDimension / size
    var y = 0
    while (y < size) {
        var x = 0
        while (x < size) {
            // Finder cells are skipped here because drawQrFinder repaints those squares in one
            // piece. Neighbour tests past the edge read light through isDark.
            if (matrix.isDark(x, y) && !matrix.isFinder(x, y)) {
                val drawX = x * cell
                val drawY = y * cell
                drawQrModule(
                    x = drawX,
                    y = drawY,
                    cell = cell,
                    left = !matrix.isDark(x - 1, y),
                    top = !matrix.isDark(x, y - 1),
                    right = !matrix.isDark(x + 1, y),
                    bottom = !matrix.isDark(x, y + 1),
                    dark = dark,
                    style = style,
                )
            }
            x++
        }
        y++
    }
    // Drawn after the modules, at the top-left, top-right and bottom-left corners, matching
    // isFinder.
    drawQrFinder(0f, 0f, cell, dark, style)
    drawQrFinder((size - 7) * cell, 0f, cell, dark, style)
    drawQrFinder(0f, (size - 7) * cell, cell, dark, style)
}

/**
 * Paints three rounded squares in order, each covering the last: dark 7 cells wide, white 5 cells
 * inset by one, dark 3 cells inset by two. The corner radius shrinks with each square.
 */
private fun DrawScope.drawQrFinder(ox: Float, oy: Float, cell: Float, dark: Color, style: DrawStyle) {
    drawRoundRect(color = dark, topLeft = Offset(ox, oy), size = androidx.compose.ui.geometry.Size(cell * 7, cell * 7), cornerRadius = CornerRadius(cell * 1.7f), style = style)
    drawRoundRect(color = Color.White, topLeft = Offset(ox + cell, oy + cell), size = androidx.compose.ui.geometry.Size(cell * 5, cell * 5), cornerRadius = CornerRadius(cell * 1.2f), style = style)
    drawRoundRect(color = dark, topLeft = Offset(ox + cell * 2f, oy + cell * 2f), size = androidx.compose.ui.geometry.Size(cell * 3, cell * 3), cornerRadius = CornerRadius(cell * 0.9f), style = style)
}

@Composable
fun QrWait() = CircularProgressIndicator(color = NibiColors.Moss)

@Composable
fun RevealAction(
    width: Dp,
    alignment: Alignment,
    label: String,
    onClick: () -> Unit,
    destructive: Boolean = false,
) {
    // The outer box has the revealed width, and clipToBounds cuts off the fixed 148dp button until
    // the row is dragged far enough. The alignment pins the button to the edge being uncovered.
    Box(
        modifier = Modifier
            .width(width)
            .fillMaxHeight()
            .clipToBounds(),
        contentAlignment = alignment,
    ) {
        Column(
            modifier = Modifier
                .width(ActionWidth)
                .fillMaxHeight()
                .clip(RoundedCornerShape(16.dp))
                .background(if (destructive) NibiColors.Danger else NibiColors.Moss)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Destructive actions get a trash icon and white on the danger colour; other actions
            // get a heart on moss.
            val icon: ImageVector = if (destructive) NibiIcons.Trash2 else NibiIcons.Heart
            Icon(icon, null, Modifier.size(22.dp), if (destructive) Color.White else NibiColors.OnMoss)
            Text(
                text = label,
                modifier = Modifier.padding(top = 4.dp),
                color = if (destructive) Color.White else NibiColors.OnMoss,
                textAlign = TextAlign.Center,
                maxLines = 2,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Composable
fun SwipeToRevealRow(
    key: String,
    reveal: RowReveal,
    deleteLabel: String,
    onRevealChange: (RowReveal) -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
    deleteEnabled: Boolean = true,
    secondaryLabel: String?,
    secondaryEnabled: Boolean = true,
    onSecondary: (() -> Unit)?,
    content: @Composable () -> Unit,
) {
    val actionWidthPx = with(LocalDensity.current) { ActionWidth.toPx() }
    val canSecondary = secondaryLabel != null && onSecondary != null && secondaryEnabled
    // Keyed on key, so when this slot shows a different item, the offset and any running settle
    // start fresh instead of carrying over.
    var offset by remember(key) { mutableStateOf(0f) }
    var settleJob by remember(key) { mutableStateOf<Job?>(null) }
    val scope = rememberCoroutineScope()

    // Animates the row to the given offset, replacing any settle still running.
    fun settleTo(target: Float) {
        // Cancelling first stops two animations from writing offset at the same time.
        settleJob?.cancel()
        settleJob = scope.launch {
            animate(initialValue = offset, targetValue = target) { value, _ -> offset = value }
        }
    }

    // Brings the row in line with a reveal set from outside, for example when the caller closes
    // it. This fires on every change of reveal, including the one this row reports itself.
    LaunchedEffect(reveal) {
        settleTo(
            when (reveal) {
                RowReveal.TRAILING -> -actionWidthPx
                RowReveal.LEADING -> actionWidthPx
                else -> 0f
            },
        )
    }

    // The action's width follows the drag. It is clamped so overshoot during the settle animation
    // does not widen it past the button.
    val revealPx = abs(offset).coerceIn(0f, actionWidthPx)
    val revealWidth = with(LocalDensity.current) { revealPx.toDp() }
    // The half-pixel margin keeps rounding noise at rest from showing an action.
    val showDelete = deleteEnabled && offset < -0.5f
    val showSecondary = canSecondary && offset > 0.5f
    val leadingWidth = with(LocalDensity.current) { (if (offset < 0f) 0f else offset).toDp() }

    Box(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.matchParentSize(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 1dp placeholders keep two children in the SpaceBetween row, so a lone delete
            // action stays at the end instead of moving to the start.
            if (showSecondary) {
                RevealAction(revealWidth, Alignment.CenterStart, secondaryLabel!!, onSecondary!!)
            } else {
                Box(Modifier.width(1.dp))
            }
            if (showDelete) {
                RevealAction(revealWidth, Alignment.CenterEnd, deleteLabel, onDelete, destructive = true)
            } else {
                Box(Modifier.width(1.dp))
            }
        }
        // Declared after the action row, so it draws on top and slides aside to uncover whichever
        // action is behind it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(offset.roundToInt(), 0) }
                .pointerInput(key, canSecondary, deleteEnabled) {
                    // Starting a drag cancels any settle, so the finger takes over from wherever
                    // the row is.
                    detectHorizontalDragGestures(
                        onDragStart = { settleJob?.cancel() },
                        onDragEnd = {
                            val target = when {
                                // The row snaps open only past half the action width. At density
                                // 2, 148dp is 296 px: ending at -160 snaps to -296 and reports
                                // TRAILING, while ending at -100 returns to 0 and reports NONE.
                                deleteEnabled && offset < -actionWidthPx / 2f -> -actionWidthPx
                                canSecondary && offset > actionWidthPx / 2f -> actionWidthPx
                                else -> 0f
                            }
                            settleTo(target)
                            onRevealChange(
                                when {
                                    target < 0f -> RowReveal.TRAILING
                                    target > 0f -> RowReveal.LEADING
                                    else -> RowReveal.NONE
                                },
                            )
                        },
                    ) { change, dragAmount ->
                        change.consume()
                        // A disabled side is clamped to 0, so the row cannot move that way at all.
                        val min = if (deleteEnabled) -actionWidthPx else 0f
                        val max = if (canSecondary) actionWidthPx else 0f
                        offset = (offset + dragAmount).coerceIn(min, max)
                    }
                },
        ) {
            content()
        }
    }
}

/**
 * Returns hue in degrees 0..360, with saturation and value in 0..1; alpha is ignored. Pure blue
 * gives (240, 1, 1). When red is the maximum and blue exceeds green, the hue is negative before
 * the final wrap. For example, r=1, g=0, b=0.5 gives -30, which wraps to 330.
 */
fun argbToHsv(argb: Int): Triple<Float, Float, Float> {
    val r = (argb shr 16 and 0xFF) / 255f
    val g = (argb shr 8 and 0xFF) / 255f
    val b = (argb and 0xFF) / 255f
    val max = maxOf(r, g, b)
    val delta = max - minOf(r, g, b)
    val hue = when {
        // Greys have no hue, so they report 0.
        delta == 0f -> 0f
        max == r -> (g - b) / delta % 6f * 60f
        max == g -> ((b - r) / delta + 2f) * 60f
        else -> ((r - g) / delta + 4f) * 60f
    }
    // Black has max 0, so saturation is 0 rather than dividing by zero.
    val saturation = if (max != 0f) delta / max else 0f
    return Triple((hue + 360f) % 360f, saturation, max)
}

@Composable
fun UiText.asString(): String = resolve(LocalResources.current)

fun expiryInWords(expiresAt: Long, now: Long = System.currentTimeMillis()): UiText {
    val remaining = expiresAt - now
    if (remaining <= 0L) return UiText.Res(R.string.link_expired)
    // A day is 86,400,000 ms. Anything from one day up reports whole days, so 36 hours reads as 1
    // day.
    val days = remaining / 86_400_000L
    if (days >= 1L) return UiText.Plural(R.plurals.link_works_for_days, days.toInt())
    // Under one day, hours are floored but never below 1, so 20 minutes left still reads as 1
    // hour.
    val hours = (remaining / 3_600_000L).coerceAtLeast(1L)
    return UiText.Plural(R.plurals.link_works_for_hours, hours.toInt())
}

// Checks the top row and the left column for any pixel that is not fully opaque.
fun ImageBitmap.hasSeeThroughEdge(): Boolean {
    val bitmap = asAndroidBitmap()
    // A bitmap without alpha is opaque everywhere, so the pixels are not read.
    if (!bitmap.hasAlpha()) return false
    val topRow = IntArray(bitmap.width)
    readPixels(topRow, width = bitmap.width, height = 1)
    val leftColumn = IntArray(bitmap.height)
    readPixels(leftColumn, width = 1, height = bitmap.height)
    // The alpha byte is the top 8 bits of each ARGB pixel, and any value below 255 counts as
    // see-through.
    return sequenceOf(topRow.asSequence(), leftColumn.asSequence()).flatten().any { it ushr 24 < 255 }
}

fun hsvToArgb(hue: Float, saturation: Float, value: Float): Int {
    // Hue is wrapped into 0..360 first, so -30 behaves as 330, in sector 5.5. The sector is then
    // split into six 60-degree sectors.
    val sector = (hue % 360f + 360f) % 360f / 60f
    val s = saturation.coerceIn(0f, 1f)
    val v = value.coerceIn(0f, 1f)
    val chroma = s * v
    // x is the second-largest channel before adding m. At hue 240, sector is 4, so x is 0 and the
    // result is (0, 0, chroma), which is pure blue.
    val x = (1f - abs(sector % 2f - 1f)) * chroma
    val (r, g, b) = when {
        sector < 1f -> Triple(chroma, x, 0f)
        sector < 2f -> Triple(x, chroma, 0f)
        sector < 3f -> Triple(0f, chroma, x)
        sector < 4f -> Triple(0f, x, chroma)
        sector < 5f -> Triple(x, 0f, chroma)
        else -> Triple(chroma, 0f, x)
    }
    val m = v - chroma
    val red = ((r + m).coerceIn(0f, 1f) * 255f).roundToInt()
    val green = ((g + m).coerceIn(0f, 1f) * 255f).roundToInt()
    val blue = ((b + m).coerceIn(0f, 1f) * 255f).roundToInt()
    // The result is always fully opaque, whatever colour was converted.
    return 0xFF000000.toInt() or (red shl 16) or (green shl 8) or blue
}

// Relative luminance of an ARGB colour.
fun luminance(argb: Int): Double {
    // Channel values at or below 0.03928 use the linear segment, and higher values use the power
    // curve. White gives 1.0 and black gives 0.0.
    fun channel(shift: Int): Double {
        val c = (argb shr shift and 0xFF) / 255.0
        if (c <= 0.03928) return c / 12.92
        return ((c + 0.055) / 1.055).pow(2.4)
    }
    return 0.2126 * channel(16) + 0.7152 * channel(8) + 0.0722 * channel(0)
}

/**
 * Strings of only whitespace also count as blank and get the unnamed label.
 */
@Composable
fun String.orUnnamed(): String =
    if (isBlank()) stringResource(R.string.conversation_unnamed) else this

// Accepts RRGGBB (made opaque) or AARRGGBB, with an optional leading '#'.
fun parseHex(input: String): Int? {
    val hex = input.trim().removePrefix("#")
    if (hex.isEmpty()) return null
    for (i in hex.indices) {
        // Checked by hand because toLongOrNull also accepts a leading sign, which would let inputs
        // like "+FFFFF" through.
        if (hex[i] !in "0123456789abcdefABCDEF") return null
    }
    return when (hex.length) {
        // Six digits get an alpha byte of FF. "FF8800" becomes 0xFFFF8800.
        6 -> hex.toLongOrNull(16)?.let { (it or 0xFF000000L).toInt() }
        // Eight digits fit in a Long. toInt keeps the low 32 bits, so "80FF0000" keeps alpha 0x80
        // in the sign bit. Other lengths, such as three, return null.
        8 -> hex.toLongOrNull(16)?.toInt()
        else -> null
    }
}

@Composable
fun rememberPulseAlpha(min: Float = 0.3f, max: Float = 0.75f): Float {
    val transition = rememberInfiniteTransition(label = "pulse")
    // Moves from min to max over 900 ms and then back, so one full pulse takes 1.8 s. Callers
    // recompose on every frame that reads it.
    val alpha by transition.animateFloat(
        initialValue = min,
        targetValue = max,
        animationSpec = infiniteRepeatable(tween(durationMillis = 900), RepeatMode.Reverse),
        label = "pulseAlpha",
    )
    return alpha
}

fun shortAge(timestamp: Long, now: Long): UiText.Res {
    // A timestamp in the future is clamped to zero, so it reads as now.
    val minutes = (now - timestamp).coerceAtLeast(0L) / 60_000L
    return when {
        minutes < 1L -> UiText.Res(R.string.age_now)
        minutes < 60L -> UiText.Res(R.string.age_minutes, minutes)
        // Months count as 30 days and years as 365. Each count is floored, so 90 minutes shows as
        // 1 hour and 13 days shows as 1 week.
        minutes < 1_440L -> UiText.Res(R.string.age_hours, minutes / 60L)
        minutes < 10_080L -> UiText.Res(R.string.age_days, minutes / 1_440L)
        minutes < 43_200L -> UiText.Res(R.string.age_weeks, minutes / 10_080L)
        minutes < 525_600L -> UiText.Res(R.string.age_months, minutes / 43_200L)
        else -> UiText.Res(R.string.age_years, minutes / 525_600L)
    }
}

// Maps a tone in 0..1 to (saturation, value): the lower half raises value, the upper half lowers saturation.
fun toneToSaturationValue(tone: Float): Pair<Float, Float> {
    // Tone 0.25 gives (1, 0.5), 0.5 gives (1, 1) and 0.75 gives (0.5, 1). Values outside 0..1 are
    // clamped first.
    val t = tone.coerceIn(0f, 1f)
    if (t <= 0.5f) return Pair(1f, t * 2f)
    return Pair(1f - (t - 0.5f) * 2f, 1f)
}
