/*
 * Supplies the content of two panels on the canvas screen, chosen by which constructor ran. The
 * first role (classId 0) draws the camera rows inside a FanPanelLayout scope whenever the step is
 * not Review, and wires the tab and filter-tab callbacks to the shared states. The second role
 * (classId 1) draws the cut-mode tool wheel over every CutMode value, with two labelled side
 * buttons. Both roles use enabled, expanded and action. Each other field is nullable and set by
 * only one constructor, so each branch reads just its own fields with !!.
 */
package app.pritanix.feature.canvas

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.draw.`CacheDrawScope$$ExternalSyntheticLambda0`
import androidx.work.impl.`WorkerWrapper$$ExternalSyntheticLambda1`
import app.pritanix.core.ui.SwipeToRevealRowCallbackLambda
import app.pritanix.domain.photo.CameraFilter
import kotlin.enums.EnumEntries
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

/**
 * Camera rows while shooting (nothing in Review), or the cut-mode tool wheel with its two side buttons.
 */
class CameraCaptureLambda3 private constructor(
    private val classId: Byte,
    private val enabled: Boolean,
    private val expanded: Boolean,
    private val action: Function0<Unit>
) : Function3<Any, Composer, Int, Any> {
    /**
     * Only the first constructor sets the fields from here through filterState; they are null when
     * classId is 1.
     */
    private var step: CameraStep? = null
    private var controls: ViewfinderControls? = null
    private var filter: CameraFilter? = null
    private var tabState: MutableState<Boolean>? = null
    private var indexState: MutableIntState? = null
    private var filterState: MutableState<Boolean>? = null
    /**
     * Only the second constructor sets the fields from here to the end; they are null when classId
     * is 0.
     */
    private var mode: CutMode? = null
    private var onModeChange: Function1<Any, Any>? = null
    private var firstLabel: String? = null
    private var onFirst: Function0<Unit>? = null
    private var secondLabel: String? = null
    private var onSecond: Function0<Unit>? = null

    constructor(
        step: CameraStep,
        controls: ViewfinderControls,
        filter: CameraFilter,
        enabled: Boolean,
        expanded: Boolean,
        tabState: MutableState<Boolean>,
        action: Function0<Unit>,
        indexState: MutableIntState,
        filterState: MutableState<Boolean>
    ) : this(0, enabled, expanded, action) {
        this.step = step
        this.controls = controls
        this.filter = filter
        this.tabState = tabState
        this.indexState = indexState
        this.filterState = filterState
    }

    constructor(
        mode: CutMode,
        enabled: Boolean,
        expanded: Boolean,
        onModeChange: Function1<Any, Any>,
        action: Function0<Unit>,
        firstLabel: String,
        onFirst: Function0<Unit>,
        secondLabel: String,
        onSecond: Function0<Unit>
    ) : this(1, enabled, expanded, action) {
        this.mode = mode
        this.onModeChange = onModeChange
        this.firstLabel = firstLabel
        this.onFirst = onFirst
        this.secondLabel = secondLabel
        this.onSecond = onSecond
    }

    override fun invoke(
        scope: Any,
        composer: Composer,
        i: Int
    ): Any {
        when (classId.toInt()) {
            0 -> {
                // In this role the scope must be a FanPanelLayout, and any other scope throws
                // ClassCastException. Unlike the wheel branch, this branch has no skip check and
                // always runs its body.
                val fanPanelLayout = scope as FanPanelLayout
                val tabState = this.tabState!!
                // In Review only an empty group is opened, so nothing is drawn.
                if (step !is CameraStep.Review) {
                    composer.startReplaceGroup(1785360581)
                    // Reading intValue here ties this content to indexState, so a change of index
                    // recomposes it.
                    val intValue: Int = indexState!!.intValue
                    val changed: Boolean = composer.changed(tabState)
                    var rememberedValue: Any? =
                        composer.rememberedValue()
                    // The tab callback captures tabState and is rebuilt only when that state
                    // instance changes.
                    if (changed || rememberedValue === Composer.Empty) {
                        rememberedValue = SwipeToRevealRowCallbackLambda(
                            tabState,
                            13
                        )
                        composer.updateRememberedValue(rememberedValue)
                    }
                    val enabled = enabled
                    val changed2: Boolean = composer.changed(enabled)
                    val changed3: Boolean = composer.changed(action)
                    val changed4: Boolean = composer.changed(tabState)
                    var rememberedValue2: Any? =
                        composer.rememberedValue()
                    // The filter-tab callback is rebuilt on first composition or when enabled,
                    // action or tabState changes; it also captures filterState.
                    if (changed2 or changed3 or changed4 || rememberedValue2 === Composer.Empty) {
                        rememberedValue2 = `WorkerWrapper$$ExternalSyntheticLambda1`(
                            enabled,
                            action,
                            tabState,
                            filterState!!,
                            3
                        )
                        composer.updateRememberedValue(rememberedValue2)
                    }
                    // Only the low changed bits of i are passed on to CameraRows. The two
                    // remembered callbacks are cast to typed handlers, one for camera tabs and one
                    // for filter tabs.
                    CutAlign.CameraRows(
                        fanPanelLayout,
                        controls!!,
                        filter!!,
                        intValue,
                        enabled,
                        expanded,
                        rememberedValue as Function1<CameraCapture.CameraTab, Unit?>,
                        rememberedValue2 as Function1<CameraCapture.CameraFilterTab, Unit?>,
                        composer,
                        i and 14
                    )
                } else {
                    composer.startReplaceGroup(1765616433)
                }
                // This single end call closes whichever group the branch above opened, so each
                // path must open exactly one group.
                composer.endReplaceGroup()
            }
            else -> {
                // The wheel body runs only when the changed bits in i require it; otherwise the
                // group is skipped.
                if (composer.shouldExecute(i and 1, (i and 17) != 16)) {
                    val onModeChange = this.onModeChange!!
                    // The wheel offers every CutMode value in declaration order and shows mode as
                    // the current one.
                    val list: EnumEntries<CutMode> = CutMode.entries
                    val itemLambda = FrameWheelItemLambda(13)
                    val impl: ComposableLambda = CutAlign.`lambda$2121620263`
                    val changed: Boolean = composer.changed(onModeChange)
                    var rememberedValue: Any? = composer.rememberedValue()
                    // The selection callback wraps onModeChange and is rebuilt when a different
                    // onModeChange is passed.
                    if (changed || rememberedValue === Composer.Empty) {
                        rememberedValue = `CacheDrawScope$$ExternalSyntheticLambda0`(onModeChange, 13)
                        composer.updateRememberedValue(rememberedValue)
                    }
                    val onModeSelected = rememberedValue as Function1<*, *>
                    val expanded = expanded
                    // The two side buttons share expanded with the wheel, and each one pairs a
                    // label with its own click action.
                    val impl1: ComposableLambda = rememberComposableLambda(
                        -2020156568,
                        FrameWheelButtonLambda(firstLabel!!, onFirst!!, expanded, 2),
                        composer
                    )
                    val impl2: ComposableLambda = rememberComposableLambda(
                        272499399,
                        FrameWheelButtonLambda(secondLabel!!, onSecond!!, expanded, 3),
                        composer
                    )
                    CutAlign.ToolWheel(
                        list,
                        mode!!,
                        enabled,
                        expanded,
                        itemLambda,
                        impl,
                        onModeSelected,
                        action,
                        impl1,
                        impl2,
                        null,
                        composer,
                        906166272,
                        1024
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
