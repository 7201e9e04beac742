package app.pritanix.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.unit.dp
import app.pritanix.domain.analytics.UsageDay
import app.pritanix.domain.analytics.UsageHistogram

/** Branded QR code for [data], built from [rememberNibiQrMatrix]. */
@Composable
public fun NibiQr(
    data: String,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    val matrix = rememberNibiQrMatrix(data, enabled)
    NibiQrCode(matrix, modifier = modifier, contentDescription = contentDescription)
}

/** Draws [matrix] as square modules scaled to the smaller side of the layout. */
@Composable
public fun QrCode(
    matrix: QrEncoder.Matrix,
    modifier: Modifier = Modifier,
    foreground: Color = Color.Unspecified,
    background: Color = Color.Unspecified,
) {
    // Scanners expect dark modules on a light background.
    val dark = if (foreground.isSpecified) foreground else Color.Black
    val light = if (background.isSpecified) background else Color.White
    Spacer(
        modifier.background(light).drawWithCache {
            // Cells follow the smaller side so the code stays square. For example, 300 px over 25
            // modules gives 12 px cells.
            val cell = size.minDimension / matrix.size
            val path = Path()
            val modules = matrix.size
            for (row in 0 until modules) {
                for (column in 0 until modules) {
                    // Bits are stored row by row, so module (row, column) sits at row * size +
                    // column.
                    if (matrix.bits[row * modules + column]) {
                        // Overlapping by half a pixel seals the anti-aliased seams that would otherwise separate adjacent modules.
                        path.addRect(Rect(Offset(column * cell, row * cell), Size(cell + 0.5f, cell + 0.5f)))
                    }
                }
            }
            // The path is built in the cache block and rebuilt only when the size or read state
            // changes. Each frame just draws it over the light background.
            onDrawWithContent { drawPath(path, dark) }
        },
    )
}

/** Square framed panel with padding around a QR code. */
@Composable
private fun QrQuietZone(modifier: Modifier, content: @Composable () -> Unit) {
    // The outer padding sits outside the clip. The inner padding inside the surface colour forms
    // the quiet zone that scanners need around the modules. The aspect ratio comes first so the
    // frame stays square.
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier.aspectRatio(1f).padding(24.dp).clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerLowest).padding(16.dp),
        content = { content() },
    )
}

/** QR code for [text] in a framed quiet zone, with [content] drawn over it. */
@Composable
public fun QrCode(
    text: String,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // The QR code fills the padded frame.
    QrQuietZone(modifier) {
        QrCode(
            matrix = remember(text) { QrEncoder.encode(text) },
            foreground = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.fillMaxSize(),
        )
        // Content is emitted after the QR code, so it draws on top, centred by the Box.
        content()
    }
}

/** Fills the draw area with [color] at the opacity held by [alpha], clamped to 0..1. */
internal fun drawTint(color: Color, alpha: State<Float>): DrawScope.() -> Unit = {
    drawRect(color, alpha = alpha.value.coerceIn(0F, 1F))
}

/** Counts [value] into the last bucket of [histogram] whose edge it reaches; values below every edge go to the first bucket. */
internal fun countInto(histogram: UsageHistogram, value: Long): (UsageDay) -> UsageDay = { day ->
    val edges = histogram.edges
    val currentCounts = day.histograms[histogram.wireName]
        ?: List(edges.size) { 0L }
    val updated = currentCounts.toMutableList()
    val bucket = edges.indexOfLast { value >= it }.coerceAtLeast(0)
    updated[bucket] = updated[bucket] + 1
    day.copy(histograms = day.histograms + (histogram.wireName to updated))
}
