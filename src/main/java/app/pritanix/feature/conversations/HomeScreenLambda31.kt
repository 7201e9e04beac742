/*
 * Composes one page of the home pager by keeping the placements on that page and passing them, the
 * remembered callbacks and the captured tile data to HomePage. Callbacks that capture only state
 * holders are remembered once. The move, pager and resize callbacks are rebuilt when what they
 * capture changes. Remembered slots are read in a fixed order on every composition, so adding,
 * removing or reordering one shifts every later lookup.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.pager.DefaultPagerState
import androidx.compose.foundation.pager.PagerScopeImpl
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.`PagerState$$ExternalSyntheticLambda1`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import app.pritanix.core.ui.nibi.NibiOverlaysLambda10
import app.pritanix.domain.home.TilePlacement
import app.pritanix.feature.canvas.CameraCaptureLambda13
import app.pritanix.feature.canvas.CameraCaptureLambda4
import app.pritanix.settings.AdminScreenLambda35
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function4
import kotlinx.coroutines.CoroutineScope

/** Content of one pager page: shows the tiles placed on that page. */
class HomeScreenLambda31(
    private val placements: List<*>,
    private val tileMap: Map<*, *>,
    private val color: Long,
    private val currentId: String?,
    private val actions: TileActions,
    private val label: String?,
    private val onSelect: Function1<Any?, Any?>,
    private val layoutPlacements: List<*>,
    private val onMove: Function4<Any?, Any?, Any?, Any?, Any?>,
    private val coroutineScope: CoroutineScope,
    pagerState: DefaultPagerState,
    private val selectedIdState: MutableState<Any?>,
    private val indexState: ParcelableSnapshotMutableIntState,
    private val targetPageState: MutableState<Any?>,
    private val previewState: MutableState<Any?>,
    private val previewVisibleState: MutableState<Any?>,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    /**
     * The DefaultPagerState passed in, typed as PagerState for the changed checks and the lambdas
     * built from it.
     */
    private val pagerState: PagerState = pagerState

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        p1 as PagerScopeImpl
        val page = p2 as Int
        val composer = p3 as GapComposer
        val changed = p4 as Int
        // Built fresh on every composition. If no placement matches the page it stays empty, and
        // HomePage still runs.
        val pagePlacements = ArrayList<Any?>()
        for (item in placements as Iterable<*>) {
            if ((item as TilePlacement).page == page) {
                pagePlacements.add(item)
            }
        }
        // Read from state during composition, so the page follows later selection changes.
        val selectedId = selectedIdState.value as String?

        var onSelectTile = composer.rememberedValue()
        // Captures only state holders, so it is built once and never replaced.
        if (onSelectTile === Composer.Empty) {
            onSelectTile = CameraCaptureLambda4(selectedIdState, indexState)
            composer.updateRememberedValue(onSelectTile)
        }

        // Decides whether the page may have changed. Changed 0 gives 0x30, above 32, so
        // composer.changed(page) decides. 0x10 gives 32 and counts as unchanged. 0x20 gives 16 but
        // passes the second test and forces a rebuild.
        val pageDirty = (changed and 0x70) xor 0x30
        // The non-short-circuit or runs every changed and changedInstance call each time, so the
        // composer sees the same checks on every composition.
        val moveInvalid = composer.changedInstance(layoutPlacements) or
            composer.changedInstance(actions) or
            composer.changed(onMove) or
            (pageDirty > 32 && composer.changed(page) || (changed and 0x30) == 32) or
            composer.changedInstance(coroutineScope) or
            composer.changed(pagerState)
        var onMoveTile = composer.rememberedValue()
        // The move handler captures the page, so it is rebuilt whenever the page or any other
        // captured input may have changed.
        if (moveInvalid || onMoveTile === Composer.Empty) {
            onMoveTile = HomeScreenLambda38(
                layoutPlacements,
                onMove,
                page,
                coroutineScope,
                targetPageState,
                actions,
                previewState,
                previewVisibleState,
                pagerState,
            )
            composer.updateRememberedValue(onMoveTile)
        }

        var onIndexChange = composer.rememberedValue()
        if (onIndexChange === Composer.Empty) {
            onIndexChange = NibiOverlaysLambda10(indexState, 3)
            composer.updateRememberedValue(onIndexChange)
        }

        // The two pager actions differ only in the id given to the pager lambda, and each is
        // rebuilt whenever pagerState changes.
        val pagerChanged = composer.changed(pagerState)
        var firstPagerAction = composer.rememberedValue()
        if (pagerChanged || firstPagerAction === Composer.Empty) {
            firstPagerAction = `PagerState$$ExternalSyntheticLambda1`(pagerState, 4)
            composer.updateRememberedValue(firstPagerAction)
        }

        val pagerChangedAgain = composer.changed(pagerState)
        var secondPagerAction = composer.rememberedValue()
        if (pagerChangedAgain || secondPagerAction === Composer.Empty) {
            secondPagerAction = `PagerState$$ExternalSyntheticLambda1`(pagerState, 5)
            composer.updateRememberedValue(secondPagerAction)
        }

        // Depends only on actions and the page, using the same page test as the move handler.
        val resizeInvalid = composer.changedInstance(actions) or
            (pageDirty > 32 && composer.changed(page) || (changed and 0x30) == 32)
        var onResize = composer.rememberedValue()
        if (resizeInvalid || onResize === Composer.Empty) {
            onResize = AdminScreenLambda35(actions, page, previewState, 13)
            composer.updateRememberedValue(onResize)
        }

        var onPreviewChange = composer.rememberedValue()
        if (onPreviewChange === Composer.Empty) {
            onPreviewChange = CameraCaptureLambda13(previewVisibleState, previewState, 3)
            composer.updateRememberedValue(onPreviewChange)
        }

        // The last argument comes from the incoming bits, e.g. changed 0x30 gives (0x30 shr 3) and
        // 0xe = 6, with 0xc00000 always added.
        HomePage(
            page,
            pagePlacements,
            tileMap,
            color,
            currentId,
            actions,
            selectedId,
            onSelectTile as Function1<Any?, Any?>,
            label,
            onSelect,
            onMoveTile as Function4<Any?, Any?, Any?, Any?, Any?>,
            onIndexChange as Function1<Any?, Any?>,
            firstPagerAction as Function0<Any?>,
            secondPagerAction as Function0<Any?>,
            onResize as Function2<Any?, Any?, Any?>,
            onPreviewChange as Function1<Any?, Any?>,
            composer,
            ((changed shr 3) and 0xe) or 0xc00000,
        )
        return Unit
    }
}
