/*
 * Lays out a row of tool items along a downward arc, scaling and restyling each by its distance
 * from the centre slot, or, when collapsed, shows a single centre button between optional side
 * contents. Every item's horizontal position comes from the current value of scrollAnimatable,
 * which toolWindow turns into pairs of item index and fractional offset from centre. Drags are
 * delegated to toolWheelDrag, which receives the same MutableState holders that the item click
 * handlers write, so taps and drags share state. Selection is reported through onToolSelected and
 * closing through onBack.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiIcons
import kotlinx.coroutines.CoroutineScope
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * A horizontal carousel: offset by arc height, focus scale, click/drag handling,
 * and settling animation.
 */
@Composable
internal fun <T> BoxWithConstraintsScope.frameWheelContent(
    density: Density,
    expanded: Boolean,
    items: List<T>,
    selectedIndex: Int,
    scrollAnimatable: Animatable<Float, *>,
    scope: CoroutineScope,
    settling: MutableState<Boolean>,
    pendingIndex: MutableState<Int>,
    hoverPressedIndex: MutableState<Int?>,
    dragStartScroll: MutableState<Float>,
    dragLastOffsetX: MutableState<Float>,
    tappedItem: MutableState<T?>,
    onToolSelected: (Int) -> Unit,
    title: String,
    onBack: () -> Unit,
    itemLabel: @Composable (T) -> String,
    isItemEnabled: (T) -> Boolean,
    enabled: Boolean,
    compactStartContent: (@Composable () -> Unit)?,
    compactEndContent: (@Composable () -> Unit)?,
    settingsInfo: T,
    itemContent: @Composable BoxScope.(T, Dp) -> Unit) {
    val iconSizeFocused = 64.dp
    val iconSizeMin = 52.dp

    val maxWidthPx = with(density) { maxWidth.toPx() }
    val itemSpacingPx = with(density) { WheelSpacing.toPx() }
    // The arc is a circle whose radius is 1.3 times the available width, so at 400 px wide the
    // radius is 520 px.
    val radius = maxWidthPx * 1.3f

    val centerXPx = maxWidthPx / 2f
    // Both operands are centerXPx, so dc is zero and centerArcHeight evaluates to radius minus
    // √(radius²), which is 0; item heights below are therefore measured from a centre height of
    // zero.
    val dc = abs(centerXPx - centerXPx)
    val centerArcHeight =
        if (dc >= radius) dc - radius + (0f + radius)
        else 0f + radius - sqrt(radius * radius - dc * dc)

    // Shifts the whole wheel up by half of CenterToolRaise.
    val centerToolLift = -(CenterToolRaise / 2f)

    // When collapsed, settingsInfo is drawn at the focused 64 dp size as the centre button, and
    // its click calls onBack with title as the click label; returning early keeps the wheel and
    // its gesture handler out of composition.
    if (!expanded) {
        SideTools(
            startContent = compactStartContent,
            endContent = compactEndContent,
            centerContent = {
                Box(
                    modifier = Modifier.clickable(onClickLabel = title, onClick = onBack),
                    contentAlignment = Alignment.Center
                ) {
                    itemContent(settingsInfo, 64.dp)
                }
            },
            0.dp
        )
        return
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .offset(y = centerToolLift)
            .pointerInput(items.size) { toolWheelDrag(
                items,
                scrollAnimatable,
                itemSpacingPx,
                scope,
                onToolSelected,
                settling,
                pendingIndex,
                hoverPressedIndex,
                dragStartScroll,
                dragLastOffsetX,
                tappedItem,
            ) },
        contentAlignment = Alignment.TopStart
    ) {
        val visibleCount = minOf(5, items.size)
        // Forces an odd count so the centre slot has equal neighbours on each side: 4 items give 3
        // visible, and 5 or more give 5.
        val visibleCountFinal = if (visibleCount % 2 == 0) visibleCount - 1 else visibleCount

        toolWindow(
            scrollAnimatable.value,
            items.size,
            visibleCountFinal
        ).forEach { (index, offsetFromCenter) ->
            val item = items[index]
            // Read here because itemLabel is composable and cannot be called inside the
            // non-composable semantics block below.
            val label = itemLabel(item)
            val absOffset = abs(offsetFromCenter)
            // Shrinks by 12 dp per slot of distance, capped at two slots, then adds back 4 dp per
            // slot beyond the first: offset 0 gives 64 dp, 1 gives 52 dp, 1.5 gives 48 dp, and 2
            // gives 44 dp.
            val iconSizeDp = iconSizeFocused - (iconSizeFocused - iconSizeMin) * absOffset.coerceAtMost(2f) + (if (absOffset > 1f) (absOffset - 1f) * 4f else 0f).dp
            // Only the item within half a slot of centre gets the focused background and the
            // thicker moss border.
            val isCenter = absOffset < 0.5f

            val xOffsetPx = offsetFromCenter * itemSpacingPx
            val icCenterX = xOffsetPx
            val icDx = abs(centerXPx + icCenterX - centerXPx)
            // Inside the circle the drop is the sagitta radius − √(radius² − dx²); for a radius of
            // 520 px and dx of 200 px that is 520 − 480 = 40 px. At or beyond the radius the
            // expression reduces to dx itself.
            val icArcH = if (icDx >= radius) {
                icDx - radius + (0f + radius)
            } else {
                0f + radius - sqrt(radius * radius - icDx * icDx)
            }
            // Positive values move the item down, so items sink the further they sit from centre.
            val yOffsetPx = icArcH - centerArcHeight

            val itemEnabled = isItemEnabled(item)
            // The crown marks a disabled item, except when that item is the current selection.
            val showCrown = !itemEnabled && index != selectedIndex

            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .offset { IntOffset(xOffsetPx.roundToInt(), yOffsetPx.roundToInt()) }
                    .size(iconSizeDp)
            ) {
                // Clicks follow the wheel-wide enabled flag; isItemEnabled affects only the crown,
                // not whether the item can be tapped.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape)
                        .background(
                            if (isCenter) NibiColors.Background else NibiColors.Surface
                        )
                        .border(
                            width = if (isCenter) 3.dp else 1.dp,
                            color = if (isCenter) NibiColors.Moss else NibiColors.Border,
                            shape = CircleShape
                        )
                        .clickable(
                            enabled = enabled,
                            role = Role.RadioButton,
                            onClick = {
                                if (isCenter && index == selectedIndex) {
                                    // A tap on the already-selected item sitting in the centre
                                    // calls onBack instead of selecting it again.
                                    onBack()
                                } else {
                                    // A tap hands the item to the wheel's gesture handling
                                    tappedItem.value = item
                                    // The index is stored as a Float beside tappedItem, for the
                                    // gesture handler that holds both states.
                                    dragStartScroll.value = index.toFloat()
                                }
                            }
                        )
                        .semantics {
                            contentDescription = label
                            // Together with the RadioButton role, this tells accessibility
                            // services which item is chosen.
                            selected = index == selectedIndex
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // itemContent receives the same interpolated size as its slot.
                    itemContent(item, iconSizeDp)
                }
                if (showCrown) {
                    // The crown is drawn after the circle and outside its clip, so it overlaps the
                    // top-end corner.
                    Icon(
                        imageVector = NibiIcons.Crown,
                        contentDescription = null,
                        tint = NibiColors.Gold,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .size(16.dp)
                    )
                }
            }
        }
    }
}
