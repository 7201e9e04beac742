/*
 * Animates the fan rows and panel height toward the layout given by rows. Each row animation is
 * started with launch in the receiver scope, so rows animate concurrently and the height animation
 * begins without waiting for them.
 */
package app.pritanix.feature.canvas

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 按 [rows] 驱动各行的顶点与透明度动效：新出现的行（透明度近零）先跳到 `cutAlign − 22`，再滑向其顶点并淡入；
 * 不再出现、仍可见或仍在动的行淡出并滑走。
 * 最后把面板高度动向 [BottomBandHeight]（[closed] 时）或 [CutAlign.fanHeight]。
 */
internal suspend fun CoroutineScope.animateFanRows(
    rows: List<FanRow>,
    closed: Boolean,
    motion: FanRowMotion,
) {
    // Any row with no entry in this map is treated as leaving.
    val apexAligns = CutAlign.fanRowApexes(rows)
    FanRow.entries.forEach { row ->
        val slide = motion.apexes.getValue(row)
        val alpha = motion.alphas.getValue(row)
        val target = apexAligns[row]
        if (target != null) {
            // Only a near-invisible row is snapped 22 short of its apex first, so a row that is
            // already visible slides on from where it is instead of jumping.
            if (alpha.value <= 0.01f) slide.snapTo(target - 22f)
            launch { slide.animateTo(target, RowRise) }
            launch { alpha.animateTo(1f, RowFade) }
        } else if (alpha.value > 0f || alpha.isRunning) {
            launch { alpha.animateTo(0f, RowHide) }
            launch { slide.animateTo(-SlideDp, RowHideMove) }
        }
    }
    val targetHeight = if (closed) BottomBandHeight else CutAlign.fanHeight(rows)
    launch { animateFanHeight(motion, targetHeight) }
}
