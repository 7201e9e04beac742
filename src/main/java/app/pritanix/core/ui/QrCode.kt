/*
 * Provides a square panel that frames QR content, a draw callback that tints its area, and a
 * histogram-counting update for a UsageDay. drawTint reads alpha.value when the returned lambda
 * runs, so each draw uses the latest State value. countInto returns a UsageDay -> UsageDay
 * function that copies the day with one bucket incremented, starting from all zeros when the
 * histogram has no stored counts. The bucket is the last edge not above the value: with edges [0,
 * 10, 100], 50 lands in bucket 1 and 100 in bucket 2, while -5 gives index -1, which is coerced to
 * bucket 0.
 */
@file:JvmName("QrCodeKt")
@file:JvmMultifileClass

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

/** Square framed panel with padding around a QR code. */
@Composable
private fun QrQuietZone(modifier: Modifier, content: @Composable () -> Unit) {
    // The 24dp padding sits outside the clipped background and the 16dp padding inside it, so a
    // 300dp square gives a 252dp rounded panel and leaves 220dp for the content.
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier.aspectRatio(1f).padding(24.dp).clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerLowest).padding(16.dp),
        content = { content() },
    )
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
