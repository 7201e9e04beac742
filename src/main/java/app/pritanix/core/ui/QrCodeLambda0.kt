/*
 * Runs one of many bodies behind a single three-argument function object. The byte classId picks
 * the body, and each body reads the captured values first and second plus the call's three
 * arguments. Most bodies are composable content: they take a GapComposer as the second argument,
 * remember callbacks in composer slots keyed on the inputs they close over, and emit a QR code, a
 * context menu, a diagnostic panel, admin analytics rows or settings sections. Others compute a
 * pager's settling target, attach a typeface span, or decide whether a palette move is accepted.
 * Each branch casts its arguments without checks, so callers must pass the types that branch
 * expects.
 */
package app.pritanix.core.ui

import android.graphics.Typeface
import android.text.Spannable
import androidx.camera.camera2.adapter.`ZslControlImpl$$ExternalSyntheticLambda1`
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxWithConstraintsScopeImpl
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.foundation.text.selection.SelectionMagnifierKt
import androidx.compose.material3.ChipKt
import androidx.compose.material3.`MenuKt$$ExternalSyntheticLambda0`
import androidx.compose.material3.SwitchKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SnapshotStateKt__DerivedStateKt
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.`ZIndexNode$$ExternalSyntheticLambda0`
import androidx.compose.ui.draw.BlurKt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.AndroidParagraphIntrinsics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.android.style.TypefaceSpan
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.TypefaceResult
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DensityImpl
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.core.util.AtomicFile
import androidx.datastore.core.`DataStoreImpl$updateData$2`
import androidx.glance.session.`TimeSource$Companion$$ExternalSyntheticLambda0`
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.`NavHostKt$$ExternalSyntheticLambda8`
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.guide.GuideHost
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiIconsKt
import app.pritanix.domain.admin.AdminSummary
import app.pritanix.domain.admin.Dashboard
import app.pritanix.domain.admin.DashboardSeries
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.guide.Guide
import app.pritanix.feature.canvas.ColourPickerViewModel
import app.pritanix.feature.canvas.`ColourPickerViewModel$move$1`
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.MaskEdge
import app.pritanix.feature.canvas.NewNoteChoice
import app.pritanix.feature.canvas.`NewNoteScreenKt$$ExternalSyntheticLambda16`
import app.pritanix.feature.canvas.`NewNoteScreenKt$$ExternalSyntheticLambda17`
import app.pritanix.feature.canvas.`NewNoteScreenKt$$ExternalSyntheticLambda33`
import app.pritanix.feature.canvas.`NewNoteScreenKt$$ExternalSyntheticLambda6`
import app.pritanix.feature.conversations.`HomeScreenKt$$ExternalSyntheticLambda25`
import app.pritanix.feature.conversations.`HomeScreenKt$GalleryTile$11$1`
import app.pritanix.feature.live.`LiveDiagnosticScreenKt$$ExternalSyntheticLambda6`
import app.pritanix.feature.live.LiveDiagnosticUiState
import app.pritanix.feature.live.LiveDiagnosticViewModel
import app.pritanix.navigation.`NibiNavHostKt$$ExternalSyntheticLambda7`
import app.pritanix.settings.AdminAnalyticsTabKt
import app.pritanix.settings.AdminAnalyticsViewModel
import app.pritanix.settings.`AdminLogTabKt$AdminLogTab$2$1$4$1$1`
import app.pritanix.settings.AdminLogUiState
import app.pritanix.settings.AdminViewModel
import app.pritanix.settings.AppInfoKt
import app.pritanix.settings.`AppInfoKt$$ExternalSyntheticLambda16`
import app.pritanix.settings.`AppInfoKt$$ExternalSyntheticLambda17`
import app.pritanix.settings.`AppInfoKt$$ExternalSyntheticLambda22`
import app.pritanix.settings.DashboardFormat
import app.pritanix.settings.SettingsUiState
import app.pritanix.settings.SettingsViewModel
import app.pritanix.settings.StylusSupport
import app.pritanix.spen.`SPenLifecycle$$ExternalSyntheticLambda0`
import app.pritanix.spen.`SPenModule$lifecycle$1`
import app.pritanix.staging.R
import com.google.android.gms.internal.mlkit_vision_common.zzhm
import com.revenuecat.purchases.`PurchasesOrchestrator$4`
import kotlin.coroutines.CoroutineContext
import kotlin.io.ByteStreamsKt
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.InlineList
import kotlinx.coroutines.launch

/**
 * Shared three-argument body for several composables and callbacks; [classId] selects the body,
 * [first] and [second] are the values it captured.
 */
class QrCodeLambda0(
    val first: Any?,
    val second: Any?,
    val classId: Byte
) : Function3<Any?, Any?, Any?, Any?> {
    /**
     * invoke runs the branch for classId and returns its value. That value is Unit for content
     * that only emits, a Float target for the pager branch, a Modifier for branches 3 and 4, a
     * Boolean for the palette branch, and null when the guide branch meets an unmapped ordinal. In
     * the composable branches, each start call below is paired with an end call on its normal
     * path.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // The node setters and LayoutNode.Constructor are read once here because the column and
        // row branches apply them to every node they build. They are applied in the order measure
        // policy, composition locals, key hash, modifier.
        val setModifier = ComposeUiNode.Companion.SetModifier
        val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
        val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
        val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
        val nodeConstructor = LayoutNode.Constructor
        // Composer.Empty is what rememberedValue returns for a slot that was never written. Every
        // remember step below compares against it by identity, and only then builds and stores a
        // new value.
        val empty = Composer.Companion.Empty
        when (classId.toInt()) {
            // Branch 0 shows the QR matrix in first, filling the available space, with an
            // accessibility semantics block built from the text in second; p1 and p3 are not read.
            0 -> {
                val matrix = first as QrEncoder.Matrix?
                val data = second as String
                val cmp = p2 as GapComposer
                // A null matrix still opens and closes its own replace group. This keeps separate
                // group keys for the null and non-null cases, so switching between them replaces
                // the content instead of reusing its slots.
                if (matrix == null) {
                    cmp.startReplaceGroup(-584088384)
                    cmp.end(false)
                } else {
                    cmp.startReplaceGroup(-584088383)
                    val modifier = SizeKt.fillMaxSize(Modifier, 1.0f)
                    // The semantics lambda depends only on data. It is rebuilt on first
                    // composition or when data changes; otherwise the remembered instance is
                    // reused, so the semantics modifier keeps the same block.
                    val changed = cmp.changed(data)
                    var semanticsBlock = cmp.rememberedValue()
                    if (changed || semanticsBlock === empty) {
                        semanticsBlock = `QrCodeKt$$ExternalSyntheticLambda2`(data, 0.toByte())
                        cmp.updateRememberedValue(semanticsBlock)
                    }
                    // Color.White and Color.Black are passed in that order as the two colours of
                    // the code, and the modifier carries both the full-size layout and the
                    // semantics.
                    QrCodeKt.QrCode_eaDK9VM(
                        matrix,
                        SemanticsModifierKt.semantics(modifier, false, semanticsBlock as Function1<*, *>),
                        Color.White, Color.Black, cmp, 3456, 0
                    )
                    cmp.end(false)
                }
                return Unit
            }
            // Branch 1 renders a context menu. first is the builder that adds items to a
            // ContextMenuScope, second holds the item colours, p2 is the composer and p3 its
            // change flags.
            1 -> {
                val push = first as (ContextMenuScope) -> Unit
                val itemColors = second as ContextMenuColors
                val cmp = p2 as GapComposer
                val changedFlags = p3 as Int
                // shouldExecute decides from bits of the change flags whether the body must run.
                // When it returns false, skipToGroupEnd keeps what the previous composition
                // emitted; the later branches use the same pattern.
                if (cmp.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    // The ContextMenuScope is created once for this slot and kept across
                    // recompositions, so the same scope object receives the items on every pass.
                    var remembered = cmp.rememberedValue()
                    if (remembered === empty) {
                        remembered = ContextMenuScope()
                        cmp.updateRememberedValue(remembered)
                    }
                    val scope = remembered as ContextMenuScope
                    // Clearing first matters because the scope is reused: without it, each
                    // recomposition would append the builder's items again after the ones already
                    // collected.
                    scope.composables.clear()
                    push.invoke(scope)
                    // Content draws whatever the builder has just pushed, so the builder must run
                    // before this call.
                    scope.`Content$foundation`(itemColors, cmp, 0)
                } else {
                    cmp.skipToGroupEnd()
                }
                return Unit
            }
            2 -> {
                // Picks the page to settle on from the fling velocity and the current drag offset.
                val pagerState = first as PagerState
                // p1 is the fling velocity, compared below against a pixel threshold. p2 is the
                // target used by default and p3 the settling target. The branch returns either p2
                // unchanged or p3.
                val layoutDirection = second as LayoutDirection
                val velocity = p1 as Float
                var currentTarget = p2 as Float
                val settlingTarget = p3 as Float
                // The forward flag from the helper is flipped only for horizontal pagers whose
                // layout direction is not Ltr; vertical pagers keep the value as returned.
                var isScrollingForward = zzhm.isScrollingForward(pagerState, velocity)
                if (pagerState.layoutInfo.orientation != Orientation.Vertical && layoutDirection != LayoutDirection.Ltr) {
                    isScrollingForward = !isScrollingForward
                }
                val pageSize = pagerState.layoutInfo.pageSize
                // The drag delta divided by the page size gives the drag in pages. A zero page
                // size yields 0 rather than a float division that would give Infinity or NaN.
                val absPageOffset = if (pageSize == 0) 0.0f else zzhm.dragGestureDelta(pagerState) / pageSize
                // offset keeps only the fractional part of the page offset. Because toInt
                // truncates toward zero, the sign is kept: 1.3 pages gives 0.3, and -1.7 gives
                // about -0.7.
                val offset = absPageOffset - absPageOffset.toInt()
                // 400 dp is converted to pixels with the pager's density, for example 1100 px at
                // density 2.75. Slower flings get direction 0, faster ones get 1 when positive and
                // 2 when negative.
                val direction = if (abs(velocity) < pagerState.density.toPx_0680j_4(400.0f)) {
                    0
                } else if (velocity > 0.0f) {
                    1
                } else {
                    2
                }
                if (direction == 0) {
                    // For a slow fling that ends past half a page, such as offset 0.6 or -0.6, the
                    // settling target wins only when the gesture is scrolling forward; otherwise
                    // p2 is kept.
                    if (abs(offset) > 0.5f) {
                        if (isScrollingForward) {
                            currentTarget = settlingTarget
                        }
                    } else {
                        // threshold is the smaller of 56 dp and half a page, as a fraction of the
                        // page. With a 1000 px page at density 2.75, 56 dp is 154 px and the
                        // threshold is 0.154; with a 200 px page it is 100 / 200 = 0.5.
                        val threshold = abs(
                            min(
                                pagerState.density.toPx_0680j_4(56.0f),
                                pagerState.`getPageSize$foundation`() / 2.0f
                            ) / pagerState.`getPageSize$foundation`()
                        )
                        // Once the drag reaches the threshold, the settling target is used only
                        // when not scrolling forward. Below it, the settling target is used when
                        // its magnitude is not larger than p2's: p2 of -300 and p3 of 120 picks
                        // 120.
                        if (if (abs(absPageOffset) >= threshold) !isScrollingForward
                            else !(abs(currentTarget) < abs(settlingTarget))
                        ) {
                            currentTarget = settlingTarget
                        }
                    }
                } else if (direction != 1) {
                    // A fast negative fling (direction 2) passes through this branch and returns
                    // p2 unchanged.
                    if (direction != 2) {
                        currentTarget = 0.0f
                    }
                } else {
                    // A fast positive fling returns the settling target regardless of offset or
                    // scroll direction.
                    currentTarget = settlingTarget
                }
                return currentTarget
            }
            // Branch 3 builds and returns a pointer-input Modifier. first is the click callback,
            // and second is the interaction source that both the dispose effect and the pointer
            // handler receive.
            3 -> {
                val lambdaClickOne = first as `MenuKt$$ExternalSyntheticLambda0`
                val interactionSource = second as MutableInteractionSourceImpl
                val composer = p2 as GapComposer
                composer.startReplaceGroup(-102778667)
                var slotData = composer.rememberedValue()
                if (slotData === empty) {
                    // The coroutine scope is created once and tied to this composition, so work
                    // the pointer handler launches in it is cancelled when the composition leaves.
                    slotData = Updater.createCompositionCoroutineScope(composer)
                    composer.updateRememberedValue(slotData)
                }
                val coroutineScope = slotData as CoroutineScope
                var pressSlot = composer.rememberedValue()
                if (pressSlot === empty) {
                    // currentPress starts as null and is the same MutableState object for the
                    // dispose block and the pointer handler, so both work on one shared press
                    // value.
                    pressSlot = Updater.`mutableStateOf$default`(null)
                    composer.updateRememberedValue(pressSlot)
                }
                val currentPress = pressSlot as MutableState<*>
                // rememberUpdatedState returns the same State object on every recomposition and
                // only updates its value. The handler below therefore reads the newest click
                // callback without being rebuilt.
                val currentOnClick = Updater.rememberUpdatedState(lambdaClickOne, composer)
                val sourceChanged = composer.changed(interactionSource)
                var disposeBlock = composer.rememberedValue()
                // The dispose block is keyed on the interaction source. DisposableEffect restarts
                // with a fresh block whenever the source instance changes, disposing the earlier
                // effect first.
                if (sourceChanged || disposeBlock === empty) {
                    disposeBlock = `ZIndexNode$$ExternalSyntheticLambda0`(currentPress, interactionSource, 6.toByte())
                    composer.updateRememberedValue(disposeBlock)
                }
                Updater.DisposableEffect(interactionSource, disposeBlock as Function1<*, *>, composer)
                val handlerChanged = composer.changedInstance(coroutineScope) or
                    composer.changed(interactionSource) or composer.changed(currentOnClick)
                var pointerHandler = composer.rememberedValue()
                // The handler is rebuilt only when the scope, the source or the updated-state
                // holder changes. The holder stays the same instance, which is why a new click
                // callback alone does not rebuild it.
                if (handlerChanged || pointerHandler === empty) {
                    pointerHandler = `HomeScreenKt$GalleryTile$11$1`(coroutineScope, currentPress, interactionSource, currentOnClick)
                    composer.updateRememberedValue(pointerHandler)
                }
                // The returned Modifier is keyed on the interaction source and is not attached to
                // any node here; the caller chains it onto its own modifier.
                val combined = SuspendingPointerInputFilterKt.pointerInput(
                    Modifier, interactionSource, pointerHandler as PointerInputEventHandler
                )
                composer.end(false)
                return combined
            }
            // Branch 4 returns a Modifier driven by an animated Offset. first computes the target
            // offset, and second turns a reader of the animated value into a Modifier.
            4 -> {
                val function0 = first as Function0<*>
                val scrollDelta = second as Function1<Any?, Any?>
                val composer = p2 as GapComposer
                composer.startReplaceGroup(759876635)
                var targetSlot = composer.rememberedValue()
                if (targetSlot === empty) {
                    // derivedStateOf wraps the function only on first composition. A later
                    // function0 passed to this branch is ignored because this slot is never
                    // re-keyed.
                    targetSlot = SnapshotStateKt__DerivedStateKt.derivedStateOf(function0)
                    composer.updateRememberedValue(targetSlot)
                }
                val target = targetSlot as State<*>
                var animatableSlot = composer.rememberedValue()
                if (animatableSlot === empty) {
                    val initialValue = target.value as Offset
                    // The Animatable starts at the target's value at creation time, so it begins
                    // at the target rather than moving in from elsewhere. Its converter and
                    // visibility threshold come from SelectionMagnifierKt.
                    animatableSlot = Animatable(
                        initialValue,
                        SelectionMagnifierKt.UnspecifiedSafeOffsetVectorConverter,
                        Offset(SelectionMagnifierKt.OffsetDisplacementThreshold)
                    )
                    composer.updateRememberedValue(animatableSlot)
                }
                val animatable = animatableSlot as Animatable<*, *>
                val animatableChanged = composer.changedInstance(animatable)
                var effect = composer.rememberedValue()
                if (animatableChanged || effect === empty) {
                    effect = `DataStoreImpl$updateData$2`(target, animatable, null, 21.toByte())
                    composer.updateRememberedValue(effect)
                }
                // The effect is launched with Unit as its key, so it starts once when this content
                // enters composition and is not restarted by recompositions.
                Updater.LaunchedEffect(composer, Unit, effect as Function2<*, *, *>)
                val internalState = animatable.internalState
                val stateChanged = composer.changed(internalState)
                var animatedValue = composer.rememberedValue()
                // The value reader is rebuilt only when the Animatable's internal state object
                // changes. Passing a reader rather than the current Offset lets the Modifier from
                // second read the animated value when it needs it, not at composition time.
                if (stateChanged || animatedValue === empty) {
                    animatedValue = `NavHostKt$$ExternalSyntheticLambda8`(internalState, 1.toByte())
                    composer.updateRememberedValue(animatedValue)
                }
                val scrollDeltaModifier = scrollDelta.invoke(animatedValue as Function0<*>) as Modifier
                composer.end(false)
                return scrollDeltaModifier
            }
            // Branch 5 adds a typeface span for a SpanStyle to the range start to end of the
            // Spannable in first. The font is resolved through the paragraph intrinsics held by
            // the lambda in second.
            5 -> {
                val spannable = first as Spannable
                val lambdaApply = second as `HomeScreenKt$$ExternalSyntheticLambda25`
                val spanStyle = p1 as SpanStyle
                val start = p2 as Int
                val end = p3 as Int
                val fontFamily = spanStyle.fontFamily
                // A missing weight falls back to FontWeight.Normal, and a missing style or
                // synthesis falls back to fixed integer defaults, so the resolver always receives
                // four concrete values.
                val fontWeight = spanStyle.fontWeight ?: FontWeight.Normal
                val fontStyle = spanStyle.fontStyle?.value ?: 0
                val fontSynthesis = spanStyle.fontSynthesis?.value ?: 65535
                val intrinsics = lambdaApply.first as AndroidParagraphIntrinsics
                // The resolver is cast to FontFamilyResolverImpl, so intrinsics holding any other
                // resolver type fail here with ClassCastException.
                val result = (intrinsics.fontFamilyResolver as FontFamilyResolverImpl)
                    .resolve_DPcqOEQ(fontFamily, fontWeight, fontStyle, fontSynthesis)
                val typeface: Typeface
                if (result !is TypefaceResult.Immutable) {
                    // Keeps the mutable result so the paragraph can track when the typeface changes.
                    val tracked = AtomicFile(result, intrinsics.resolvedTypefaces)
                    // The new holder is built with the previous resolvedTypefaces value, so
                    // earlier entries stay reachable from the one stored here.
                    intrinsics.resolvedTypefaces = tracked
                    typeface = tracked.mLegacyBackupName as Typeface
                } else {
                    // An immutable result already carries the final Typeface, so no holder is
                    // added to resolvedTypefaces for it.
                    typeface = result.value as Typeface
                }
                // setSpan treats start as inclusive and end as exclusive. A range outside the
                // Spannable's length makes the platform call throw.
                spannable.setSpan(TypefaceSpan(typeface, 0.toByte()), start, end, 33)
                return Unit
            }
            // Branch 6 handles a palette move and returns whether it was accepted. p1 is the
            // palette id, p2 the target slot, and p3 whether the palette should be active
            // afterwards.
            6 -> {
                val viewModel = first as ColourPickerViewModel
                val block = second as Function0<*>
                val paletteId = p1 as String
                val slot = p2 as Int
                val activate = p3 as Boolean
                val palettes = viewModel.palettes.value
                // An id that is not in the current palette list is reported as accepted, but
                // nothing is launched for it.
                val target = palettes.firstOrNull { it.id == paletteId }
                val accepted: Boolean
                if (target != null) {
                    // others counts active custom palettes other than the one being moved.
                    // Re-activating the only active custom palette therefore counts 0 and is
                    // allowed.
                    val others = palettes.count { it.active && !it.builtIn && it.id != paletteId }
                    // Without the artist tier only one custom palette may be active.
                    if (activate && !target.builtIn && !viewModel.artist.value && others >= 1) {
                        // Example: activating custom palette B while custom palette A is active
                        // and artist is false gives others of 1 and rejects the move. Deactivating
                        // B, or moving any built-in palette, passes this check.
                        accepted = false
                    } else {
                        // The move runs asynchronously in viewModelScope, so true is returned
                        // before the palettes flow reflects the change.
                        viewModel.viewModelScope.launch(
                            block = `ColourPickerViewModel$move$1`(viewModel, paletteId, slot, activate, null, 0.toByte())
                                as suspend CoroutineScope.() -> Unit
                        )
                        accepted = true
                    }
                } else {
                    accepted = true
                }
                if (!accepted) {
                    // The captured callback runs only on rejection, before false is returned.
                    block.invoke()
                }
                return accepted
            }
            // Branch 7 lays out the new-note chooser inside a BoxWithConstraints. first is the
            // list of cut entries, second the choice state, and p1 the box scope.
            7 -> {
                val cuts = first as List<*>
                val state = second as NewNoteChoice
                val boxScope = p1 as BoxWithConstraintsScopeImpl
                val cmp = p2 as GapComposer
                var mask = p3 as Int
                // When the incoming flags do not yet carry the box scope's change bits, they are
                // filled in from cmp.changed(boxScope), so shouldExecute can tell whether the
                // scope changed.
                if ((mask and 6) == 0) mask = mask or if (cmp.changed(boxScope)) 4 else 2
                if (cmp.shouldExecute(mask and 1, (mask and 0x13) != 18)) {
                    // Each cut gets an equal share of the height left after subtracting 60. For
                    // example, a 600 dp box with 3 cuts gives rows of 180.
                    val rowHeight = (boxScope.getMaxHeight_D9Ej5fM() - 60.0f) / cuts.size
                    val localDensity = CompositionLocalsKt.LocalDensity
                    val currentDensity = cmp.consume(localDensity) as Density
                    val typography = cmp.consume(TypographyKt.LocalTypography) as Typography
                    val maxFontScale = currentDensity.fontScale
                    val headlineHeight = TextUnit.getValue_impl(typography.titleMedium.paragraphStyle.lineHeight)
                    // fitScale is how far text may grow for one title line plus one body line to
                    // fit in a row minus 18. With line heights of 24 and 20 and a 180 row, that is
                    // (180 - 18) / 44, about 3.7.
                    val fitScale = (rowHeight - 18.0f) /
                        (TextUnit.getValue_impl(typography.bodyMedium.paragraphStyle.lineHeight) + headlineHeight)
                    // The scale is clamped to at least 0.5 and at most the device font scale. With
                    // the numbers above and a device scale of 1.0 it becomes 1.0; a 30 row gives
                    // (30 - 18) / 44, about 0.27, which is raised to 0.5.
                    val fontScale = min(maxFontScale, if (fitScale < 0.5f) 0.5f else fitScale)
                    // While a style is being picked, the paper style grid replaces the cut list.
                    // Both of its callbacks capture the whole choice state and are rebuilt
                    // whenever that state changes.
                    if (state.pickingStyle) {
                        cmp.startReplaceGroup(2063272684)
                        val paper = state.paper
                        val style = state.style
                        val styleChanged = cmp.changed(state)
                        var onStyle = cmp.rememberedValue()
                        if (styleChanged || onStyle === empty) {
                            onStyle = `NewNoteScreenKt$$ExternalSyntheticLambda16`(state, 2.toByte())
                            cmp.updateRememberedValue(onStyle)
                        }
                        val dismissChanged = cmp.changed(state)
                        var onDismiss = cmp.rememberedValue()
                        if (dismissChanged || onDismiss === empty) {
                            onDismiss = `NewNoteScreenKt$$ExternalSyntheticLambda17`(state, 4.toByte())
                            cmp.updateRememberedValue(onDismiss)
                        }
                        CutAlign.PaperStyleGrid(
                            paper, style, onStyle as Function1<*, *>, onDismiss as Function0<*>,
                            SizeKt.fillMaxSize(Modifier, 1.0f), null, cmp, 24576
                        )
                        cmp.end(false)
                    } else {
                        // This empty replace group only marks the position of the list branch. The
                        // cut list itself is emitted through the provider after the group closes.
                        cmp.startReplaceGroup(2052200631)
                        cmp.end(false)
                        val maxThumb = Dp(48.0f)
                        val fittedThumb = Dp(rowHeight - 16.0f)
                        val minThumb = Dp(16.0f)
                        // Thumb size is rowHeight - 16 clamped to between 16 and 48 dp. A 180 row
                        // gives 48, a 40 row gives 24, and a 20 row gives 16.
                        val thumbDp = minOf(maxThumb, if (fittedThumb < minThumb) minThumb else fittedThumb).value
                        val densityValue = currentDensity.density
                        // LocalDensity is replaced with the same pixel density but the fitted font
                        // scale, so text inside the cut list is sized by fontScale instead of the
                        // device setting.
                        Updater.CompositionLocalProvider(
                            localDensity.`defaultProvidedValue$runtime`(DensityImpl(densityValue, fontScale)),
                            Expect_jvmKt.rememberComposableLambda(
                                -175022741,
                                `NewNoteScreenKt$$ExternalSyntheticLambda33`(cuts, state, thumbDp, typography),
                                cmp
                            ),
                            cmp, 56
                        )
                    }
                } else cmp.skipToGroupEnd()
                return Unit
            }
            // Branch 8 draws the live diagnostic controls in a column padded by 12 dp. It shows a
            // conversation chip row with an empty-state hint, then four full-width toggle rows,
            // all read from the UI state held in second.
            8 -> {
                val viewModel = first as LiveDiagnosticViewModel
                val uiStateRef = second as MutableState<*>
                val cmp = p2 as GapComposer
                val changedFlags = p3 as Int
                if (cmp.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val columnModifier = OffsetKt.padding_3ABfNKs(Modifier, 12.0f)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
                        Alignment.Start, cmp, 6
                    )
                    // Every node in this branch uses the same emit sequence. It reads the key
                    // hash, locals and materialized modifier, starts a reusable node, creates it
                    // when inserting or reuses the existing one, then sets policy, locals, key
                    // hash and modifier.
                    val columnKeyHash = cmp.compositeKeyHashCode.hashCode()
                    val columnLocals = cmp.currentCompositionLocalScope()
                    val columnMaterialized = ZIndexModifierKt.materializeModifier(cmp, columnModifier)
                    cmp.startReusableNode()
                    if (cmp.inserting) cmp.createNode(nodeConstructor)
                    else cmp.useNode()
                    Updater.set_impl(cmp, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(cmp, columnLocals, setResolvedCompositionLocals)
                    `ClickableKt$$ExternalSyntheticOutline0`.m(columnKeyHash, cmp, setCompositeKeyHash, cmp)
                    Updater.set_impl(cmp, columnMaterialized, setModifier)
                    // The header uses titleSmall from the LocalTypography in effect at this point
                    // of composition.
                    TextKt.Text_Nvy7gAk(
                        "Conversation", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        (cmp.consume(TypographyKt.LocalTypography) as Typography).titleSmall, cmp, 6, 0, 131070
                    )
                    val chipRowPolicy = RowKt.rowMeasurePolicy(
                        Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
                        Alignment.Top, cmp, 6
                    )
                    val chipRowKeyHash = cmp.compositeKeyHashCode.hashCode()
                    val chipRowLocals = cmp.currentCompositionLocalScope()
                    val chipRowMaterialized = ZIndexModifierKt.materializeModifier(cmp, Modifier)
                    cmp.startReusableNode()
                    if (cmp.inserting) cmp.createNode(nodeConstructor)
                    else cmp.useNode()
                    Updater.set_impl(cmp, chipRowPolicy, setMeasurePolicy)
                    Updater.set_impl(cmp, chipRowLocals, setResolvedCompositionLocals)
                    `ClickableKt$$ExternalSyntheticOutline0`.m(chipRowKeyHash, cmp, setCompositeKeyHash, cmp)
                    Updater.set_impl(cmp, chipRowMaterialized, setModifier)
                    cmp.startReplaceGroup(1562858254)
                    // The conversations list is read from uiStateRef on each pass, and each chip
                    // rereads selected from the current value rather than from a copy taken before
                    // the loop.
                    for (conversation in (uiStateRef.value as LiveDiagnosticUiState).conversations as List<Conversation>) {
                        val selected = (uiStateRef.value as LiveDiagnosticUiState).selected
                        // Selection is matched by conversationId rather than by object identity,
                        // so a refreshed Conversation object with the same id stays selected.
                        val isSelected = selected?.conversationId == conversation.conversationId
                        // The select callback is remembered per loop position. It is rebuilt when
                        // the view model or the conversation at that position changes, so
                        // reordering the list rebuilds the callbacks whose positions moved.
                        val selectChanged = cmp.changedInstance(viewModel) or cmp.changedInstance(conversation)
                        var onSelect = cmp.rememberedValue()
                        if (selectChanged || onSelect === empty) {
                            onSelect = `NewNoteScreenKt$$ExternalSyntheticLambda6`(viewModel, conversation, 28.toByte())
                            cmp.updateRememberedValue(onSelect)
                        }
                        ChipKt.FilterChip(
                            isSelected, onSelect as Function0<*>,
                            Expect_jvmKt.rememberComposableLambda(
                                92239806, `AppInfoKt$$ExternalSyntheticLambda16`(conversation, 11.toByte()), cmp
                            ),
                            null, false, null, null, null, null, cmp, 384
                        )
                    }
                    // end(false) closes the loop's replace group, and end(true) then closes the
                    // chip row node; the order must mirror how they were opened.
                    cmp.end(false)
                    cmp.end(true)
                    // The hint shows only for an empty list. Both outcomes open a replace group
                    // with their own key, so the single end call after them is balanced either
                    // way.
                    if ((uiStateRef.value as LiveDiagnosticUiState).conversations.isEmpty()) {
                        cmp.startReplaceGroup(665711198)
                        TextKt.Text_Nvy7gAk(
                            "No conversations yet — pair with another device first.", null, 0L, 0L, null, 0L, null,
                            0L, 0, false, 0, 0,
                            (cmp.consume(TypographyKt.LocalTypography) as Typography).bodySmall, cmp, 6, 0, 131070
                        )
                    } else cmp.startReplaceGroup(662785015)
                    cmp.end(false)

                    val relayArrangement = Arrangement.SpacedAligned(
                        8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())
                    )
                    val centerVertically = Alignment.CenterVertically
                    val relayModifier = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    // Each row's click callback uses one lambda class with selector 0, 1, 2 or 3
                    // for the relay, avoid, logging and signature rows. It is rebuilt when the
                    // view model or the state holder changes.
                    val relayClickChanged = cmp.changedInstance(viewModel) or cmp.changed(uiStateRef)
                    var onRelayClick = cmp.rememberedValue()
                    if (relayClickChanged || onRelayClick === empty) {
                        onRelayClick = `LiveDiagnosticScreenKt$$ExternalSyntheticLambda6`(viewModel, uiStateRef, 0.toByte())
                        cmp.updateRememberedValue(onRelayClick)
                    }
                    // The whole full-width row is clickable, not only the switch, so a tap on the
                    // label runs the row callback too.
                    val relayClickable = ImageKt.`clickable_oSLSa3U$default`(
                        relayModifier, false, null, null, onRelayClick as Function0<*>, 15
                    )
                    val relayPolicy = RowKt.rowMeasurePolicy(relayArrangement, centerVertically, cmp, 54)
                    val relayKeyHash = cmp.compositeKeyHashCode.hashCode()
                    val relayLocals = cmp.currentCompositionLocalScope()
                    val relayMaterialized = ZIndexModifierKt.materializeModifier(cmp, relayClickable)
                    cmp.startReusableNode()
                    if (cmp.inserting) cmp.createNode(nodeConstructor)
                    else cmp.useNode()
                    Updater.set_impl(cmp, relayPolicy, setMeasurePolicy)
                    Updater.set_impl(cmp, relayLocals, setResolvedCompositionLocals)
                    `ClickableKt$$ExternalSyntheticOutline0`.m(relayKeyHash, cmp, setCompositeKeyHash, cmp)
                    Updater.set_impl(cmp, relayMaterialized, setModifier)
                    val relayOnly = (uiStateRef.value as LiveDiagnosticUiState).relayOnly
                    val relayChanged = cmp.changedInstance(viewModel)
                    var onRelayChange = cmp.rememberedValue()
                    if (relayChanged || onRelayChange === empty) {
                        // The switch's change callback is a function reference to the view model's
                        // setRelayOnly with one Boolean argument, rebuilt only when the view model
                        // instance changes.
                        onRelayChange = `PurchasesOrchestrator$4`(
                            1, viewModel, LiveDiagnosticViewModel::class.java, "setRelayOnly",
                            "setRelayOnly(Z)V", 0, 11.toByte()
                        )
                        cmp.updateRememberedValue(onRelayChange)
                    }
                    SwitchKt.Switch(relayOnly, onRelayChange as Function1<*, *>, null, false, null, cmp, 0, 124)
                    // The label is chosen from the same relayOnly value that the switch shows, so
                    // in one pass the switch and its text agree.
                    val relayLabel = if ((uiStateRef.value as LiveDiagnosticUiState).relayOnly) "Force TURN relay: on"
                    else "Force TURN relay: off"
                    val localTypography = TypographyKt.LocalTypography
                    TextKt.Text_Nvy7gAk(
                        relayLabel, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        (cmp.consume(localTypography) as Typography).bodyMedium, cmp, 0, 0, 131070
                    )
                    // end(true) closes the relay row node before the next row starts; the avoid,
                    // logging and signature rows each close the same way.
                    cmp.end(true)

                    val avoidArrangement = Arrangement.SpacedAligned(
                        8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())
                    )
                    val avoidModifier = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    val avoidClickChanged = cmp.changedInstance(viewModel) or cmp.changed(uiStateRef)
                    var onAvoidClick = cmp.rememberedValue()
                    if (avoidClickChanged || onAvoidClick === empty) {
                        onAvoidClick = `LiveDiagnosticScreenKt$$ExternalSyntheticLambda6`(viewModel, uiStateRef, 1.toByte())
                        cmp.updateRememberedValue(onAvoidClick)
                    }
                    val avoidClickable = ImageKt.`clickable_oSLSa3U$default`(
                        avoidModifier, false, null, null, onAvoidClick as Function0<*>, 15
                    )
                    val avoidPolicy = RowKt.rowMeasurePolicy(avoidArrangement, centerVertically, cmp, 54)
                    val avoidKeyHash = cmp.compositeKeyHashCode.hashCode()
                    val avoidLocals = cmp.currentCompositionLocalScope()
                    val avoidMaterialized = ZIndexModifierKt.materializeModifier(cmp, avoidClickable)
                    cmp.startReusableNode()
                    if (cmp.inserting) cmp.createNode(nodeConstructor)
                    else cmp.useNode()
                    Updater.set_impl(cmp, avoidPolicy, setMeasurePolicy)
                    Updater.set_impl(cmp, avoidLocals, setResolvedCompositionLocals)
                    `ClickableKt$$ExternalSyntheticOutline0`.m(avoidKeyHash, cmp, setCompositeKeyHash, cmp)
                    Updater.set_impl(cmp, avoidMaterialized, setModifier)
                    val avoidRelay = (uiStateRef.value as LiveDiagnosticUiState).avoidRelay
                    val avoidChanged = cmp.changedInstance(viewModel)
                    var onAvoidChange = cmp.rememberedValue()
                    if (avoidChanged || onAvoidChange === empty) {
                        onAvoidChange = `PurchasesOrchestrator$4`(
                            1, viewModel, LiveDiagnosticViewModel::class.java, "setAvoidRelay",
                            "setAvoidRelay(Z)V", 0, 12.toByte()
                        )
                        cmp.updateRememberedValue(onAvoidChange)
                    }
                    SwitchKt.Switch(avoidRelay, onAvoidChange as Function1<*, *>, null, false, null, cmp, 0, 124)
                    TextKt.Text_Nvy7gAk(
                        if ((uiStateRef.value as LiveDiagnosticUiState).avoidRelay) "Avoid TURN relay: on"
                        else "Avoid TURN relay: off",
                        null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        (cmp.consume(localTypography) as Typography).bodyMedium, cmp, 0, 0, 131070
                    )
                    cmp.end(true)

                    val loggingArrangement = Arrangement.SpacedAligned(
                        8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())
                    )
                    val loggingModifier = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    val loggingClickChanged = cmp.changedInstance(viewModel) or cmp.changed(uiStateRef)
                    var onLoggingClick = cmp.rememberedValue()
                    if (loggingClickChanged || onLoggingClick === empty) {
                        onLoggingClick = `LiveDiagnosticScreenKt$$ExternalSyntheticLambda6`(viewModel, uiStateRef, 2.toByte())
                        cmp.updateRememberedValue(onLoggingClick)
                    }
                    val loggingClickable = ImageKt.`clickable_oSLSa3U$default`(
                        loggingModifier, false, null, null, onLoggingClick as Function0<*>, 15
                    )
                    val loggingPolicy = RowKt.rowMeasurePolicy(loggingArrangement, centerVertically, cmp, 54)
                    val loggingKeyHash = cmp.compositeKeyHashCode.hashCode()
                    val loggingLocals = cmp.currentCompositionLocalScope()
                    val loggingMaterialized = ZIndexModifierKt.materializeModifier(cmp, loggingClickable)
                    cmp.startReusableNode()
                    if (cmp.inserting) cmp.createNode(nodeConstructor)
                    else cmp.useNode()
                    Updater.set_impl(cmp, loggingPolicy, setMeasurePolicy)
                    Updater.set_impl(cmp, loggingLocals, setResolvedCompositionLocals)
                    `ClickableKt$$ExternalSyntheticOutline0`.m(loggingKeyHash, cmp, setCompositeKeyHash, cmp)
                    Updater.set_impl(cmp, loggingMaterialized, setModifier)
                    val verboseLogging = (uiStateRef.value as LiveDiagnosticUiState).verboseLogging
                    val loggingChanged = cmp.changedInstance(viewModel)
                    var onLoggingChange = cmp.rememberedValue()
                    if (loggingChanged || onLoggingChange === empty) {
                        onLoggingChange = `PurchasesOrchestrator$4`(
                            1, viewModel, LiveDiagnosticViewModel::class.java, "setVerboseLogging",
                            "setVerboseLogging(Z)V", 0, 13.toByte()
                        )
                        cmp.updateRememberedValue(onLoggingChange)
                    }
                    SwitchKt.Switch(verboseLogging, onLoggingChange as Function1<*, *>, null, false, null, cmp, 0, 124)
                    TextKt.Text_Nvy7gAk(
                        if ((uiStateRef.value as LiveDiagnosticUiState).verboseLogging) "WebRTC logging: on"
                        else "WebRTC logging: off",
                        null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        (cmp.consume(localTypography) as Typography).bodyMedium, cmp, 0, 0, 131070
                    )
                    cmp.end(true)

                    val forgeArrangement = Arrangement.SpacedAligned(
                        8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())
                    )
                    val forgeModifier = SizeKt.fillMaxWidth(Modifier, 1.0f)
                    val forgeClickChanged = cmp.changedInstance(viewModel) or cmp.changed(uiStateRef)
                    var onForgeClick = cmp.rememberedValue()
                    if (forgeClickChanged || onForgeClick === empty) {
                        onForgeClick = `LiveDiagnosticScreenKt$$ExternalSyntheticLambda6`(viewModel, uiStateRef, 3.toByte())
                        cmp.updateRememberedValue(onForgeClick)
                    }
                    val forgeClickable = ImageKt.`clickable_oSLSa3U$default`(
                        forgeModifier, false, null, null, onForgeClick as Function0<*>, 15
                    )
                    val forgePolicy = RowKt.rowMeasurePolicy(forgeArrangement, centerVertically, cmp, 54)
                    val forgeKeyHash = cmp.compositeKeyHashCode.hashCode()
                    val forgeLocals = cmp.currentCompositionLocalScope()
                    val forgeMaterialized = ZIndexModifierKt.materializeModifier(cmp, forgeClickable)
                    cmp.startReusableNode()
                    if (cmp.inserting) cmp.createNode(nodeConstructor)
                    else cmp.useNode()
                    Updater.set_impl(cmp, forgePolicy, setMeasurePolicy)
                    Updater.set_impl(cmp, forgeLocals, setResolvedCompositionLocals)
                    `ClickableKt$$ExternalSyntheticOutline0`.m(forgeKeyHash, cmp, setCompositeKeyHash, cmp)
                    Updater.set_impl(cmp, forgeMaterialized, setModifier)
                    // The signature row repeats the toggle pattern with setForgeSignatures and
                    // selector 3, storing the new reference before assigning it.
                    val forgeSignatures = (uiStateRef.value as LiveDiagnosticUiState).forgeSignatures
                    val forgeChanged = cmp.changedInstance(viewModel)
                    var onForgeChange = cmp.rememberedValue()
                    if (forgeChanged || onForgeChange === empty) {
                        val newValue = `PurchasesOrchestrator$4`(
                            1, viewModel, LiveDiagnosticViewModel::class.java, "setForgeSignatures",
                            "setForgeSignatures(Z)V", 0, 14.toByte()
                        )
                        cmp.updateRememberedValue(newValue)
                        onForgeChange = newValue
                    }
                    SwitchKt.Switch(forgeSignatures, onForgeChange as Function1<*, *>, null, false, null, cmp, 0, 124)
                    TextKt.Text_Nvy7gAk(
                        if ((uiStateRef.value as LiveDiagnosticUiState).forgeSignatures) "Forge signature: on"
                        else "Forge signature: off",
                        null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                        (cmp.consume(localTypography) as Typography).bodyMedium, cmp, 0, 0, 131070
                    )
                    cmp.end(true)
                    // This final end(true) closes the padded column opened at the start of the
                    // branch, after the signature row was closed just above.
                    cmp.end(true)
                } else cmp.skipToGroupEnd()
                return Unit
            }
            // Branch 9 shows the new-note options card. first is the NavHostController, second a
            // string captured with it into the option callback, and p1 the caller's modifier.
            9 -> {
                val navController = first as NavHostController
                val colorValue = second as String
                val modifierRef = p1 as Modifier
                val cmp = p2 as GapComposer
                var changed = p3 as Int
                // As in branch 7, the modifier's change bits are filled in from cmp.changed when
                // the caller has not supplied them.
                if ((changed and 6) == 0) changed = changed or if (cmp.changed(modifierRef)) 4 else 2
                if (cmp.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    // The option callback is rebuilt when either the controller instance or the
                    // string changes, so it never holds an outdated pair.
                    val controllerChanged = cmp.changedInstance(navController) or cmp.changed(colorValue)
                    var onOption = cmp.rememberedValue()
                    if (controllerChanged || onOption === empty) {
                        onOption = `NibiNavHostKt$$ExternalSyntheticLambda7`(navController, colorValue, 0.toByte())
                        cmp.updateRememberedValue(onOption)
                    }
                    // The card always receives true as its third argument, and its last argument
                    // is derived from the incoming modifier bits.
                    MaskEdge.NewNoteOptionsCard(
                        onOption as Function1<*, *>, modifierRef, true, cmp,
                        ((changed shl 3) and 0x70) or 0x180
                    )
                } else cmp.skipToGroupEnd()
                return Unit
            }
            // Branch 10 emits one stat cell per dashboard stat, in list order, all sharing the
            // dashboard currency and the given format. An empty stats list emits nothing.
            10 -> {
                val dashboard = first as Dashboard
                val format = second as DashboardFormat
                val cmp = p2 as GapComposer
                val changedFlags = p3 as Int
                if (cmp.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    dashboard.stats.forEach { stat ->
                        AdminAnalyticsTabKt.StatCell(stat, format, dashboard.currency, cmp, 0)
                    }
                } else cmp.skipToGroupEnd()
                return Unit
            }
            // Branch 11 builds a legend with one row per series: a 10 dp coloured circle, a 6 dp
            // gap, then the series label in the secondary text colour.
            11 -> {
                val seriesList = first as ArrayList<*>
                val format = second as DashboardFormat
                val cmp = p2 as GapComposer
                val changedFlags = p3 as Int
                if (cmp.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    seriesList.forEachIndexed { index, item ->
                        val series = item as DashboardSeries
                        val rowPolicy = RowKt.rowMeasurePolicy(OffsetKt.Start_2, Alignment.CenterVertically, cmp, 48)
                        val keyHash = cmp.compositeKeyHashCode.hashCode()
                        val locals = cmp.currentCompositionLocalScope()
                        val materialized = ZIndexModifierKt.materializeModifier(cmp, Modifier)
                        cmp.startReusableNode()
                        if (cmp.inserting) cmp.createNode(nodeConstructor)
                        else cmp.useNode()
                        Updater.set_impl(cmp, rowPolicy, setMeasurePolicy)
                        Updater.set_impl(cmp, locals, setResolvedCompositionLocals)
                        Updater.set_impl(cmp, keyHash, setCompositeKeyHash)
                        Updater.reconcile_impl(cmp)
                        Updater.set_impl(cmp, materialized, setModifier)
                        val dot = BlurKt.clip(SizeKt.size_3ABfNKs(Modifier, 10.0f), RoundedCornerShapeKt.CircleShape)
                        val colours = AdminAnalyticsTabKt.SeriesColours
                        // Colours cycle by index: with 5 series colours, the seventh series (index
                        // 6) reuses the second colour, so any number of series gets a colour.
                        BoxKt.Box(
                            ImageKt.background_bw27NRU(
                                dot, (colours[index % colours.size] as Color).value, ColorKt.RectangleShape
                            ),
                            cmp, 0
                        )
                        OffsetKt.Spacer(cmp, SizeKt.width_3ABfNKs(Modifier, 6.0f))
                        // The label comes from format.label for the series id, so the legend text
                        // follows the chosen dashboard format.
                        val label = format.label(series.id)
                        val labelSmall = (cmp.consume(TypographyKt.LocalTypography) as Typography).labelSmall
                        TextKt.Text_Nvy7gAk(
                            label, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                            labelSmall, cmp, 0, 0, 131066
                        )
                        cmp.end(true)
                    }
                } else cmp.skipToGroupEnd()
                return Unit
            }
            // Branch 12 shows a load-more text action for the admin log; second holds the log UI
            // state.
            12 -> {
                val viewModel = first as AdminAnalyticsViewModel
                val pageRef = second as State<*>
                val cmp = p2 as GapComposer
                val changedFlags = p3 as Int
                if (cmp.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val label = ByteStreamsKt.stringResource(R.string.admin_load_more, cmp)
                    val viewModelChanged = cmp.changedInstance(viewModel)
                    var onLoadMore = cmp.rememberedValue()
                    if (viewModelChanged || onLoadMore === empty) {
                        // The action is a function reference to loadMoreLog on the view model and
                        // is rebuilt only when the view model instance changes.
                        onLoadMore = `AdminLogTabKt$AdminLogTab$2$1$4$1$1`(
                            0, viewModel, AdminAnalyticsViewModel::class.java, "loadMoreLog",
                            "loadMoreLog()V", 0, 0.toByte()
                        )
                        cmp.updateRememberedValue(onLoadMore)
                    }
                    // The action is passed as disabled while loadingMore is true, and enabled
                    // otherwise.
                    NibiIconsKt.NibiTextAction_fWhpE4E(
                        label, onLoadMore as Function0<*>, null, 0L,
                        !(pageRef.value as AdminLogUiState).loadingMore, null, cmp, 0, 44
                    )
                } else cmp.skipToGroupEnd()
                return Unit
            }
            // Branch 13 shows the early adopter card for the admin summary and wires its Boolean
            // answer to askEarlyAdopter on the view model.
            13 -> {
                val dashboard = first as AdminSummary
                val viewModel = second as AdminViewModel
                val cmp = p2 as GapComposer
                val changedFlags = p3 as Int
                if (cmp.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val viewModelChanged = cmp.changedInstance(viewModel)
                    var onAnswer = cmp.rememberedValue()
                    if (viewModelChanged || onAnswer === empty) {
                        val newValue = `PurchasesOrchestrator$4`(
                            1, viewModel, AdminViewModel::class.java, "askEarlyAdopter",
                            "askEarlyAdopter(Z)V", 0, 17.toByte()
                        )
                        cmp.updateRememberedValue(newValue)
                        onAnswer = newValue
                    }
                    AppInfoKt.EarlyAdopterCard(dashboard, onAnswer as Function1<*, *>, cmp, 0)
                } else cmp.skipToGroupEnd()
                return Unit
            }
            // Branch 14 lists a navigation row for each guide in enum order, with icon, title and
            // summary chosen by the guide's ordinal. Each row opens its guide through the guide
            // host.
            14 -> {
                val stylusSupport = first as StylusSupport
                val guideHost = second as GuideHost
                val cmp = p2 as GapComposer
                val changedFlags = p3 as Int
                if (cmp.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val columnModifier = OffsetKt.`padding_qDBjuR0$default`(Modifier, 0.0f, 8.0f, 0.0f, 0.0f, 13)
                    val columnPolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.SpacedAligned(8.0f, true, `ZslControlImpl$$ExternalSyntheticLambda1`(16.toByte())),
                        Alignment.Start, cmp, 6
                    )
                    val keyHash = cmp.compositeKeyHashCode.hashCode()
                    val locals = cmp.currentCompositionLocalScope()
                    val materialized = ZIndexModifierKt.materializeModifier(cmp, columnModifier)
                    cmp.startReusableNode()
                    if (cmp.inserting) cmp.createNode(nodeConstructor)
                    else cmp.useNode()
                    Updater.set_impl(cmp, columnPolicy, setMeasurePolicy)
                    Updater.set_impl(cmp, locals, setResolvedCompositionLocals)
                    Updater.set_impl(cmp, keyHash, setCompositeKeyHash)
                    Updater.reconcile_impl(cmp)
                    Updater.set_impl(cmp, materialized, setModifier)
                    cmp.startReplaceGroup(1444199584)
                    // The stylus guide is only listed when the device supports some stylus feature.
                    val guides = Guide.entries.filter {
                        // For example, a device where only the sPen flag is set keeps STYLUS. A
                        // device with hoverPreview, buttonShortcuts and sPen all false drops it,
                        // while every other guide stays.
                        it != Guide.STYLUS || stylusSupport.hoverPreview || stylusSupport.buttonShortcuts ||
                            stylusSupport.sPen
                    }
                    val guideCount = guides.size
                    var index = 0
                    while (index < guideCount) {
                        // The three mappings below cover ordinals 0 to 7. Any other ordinal calls
                        // the helper and makes invoke return null at once, so a new Guide entry
                        // needs a case in all three mappings.
                        val guide = guides[index]
                        index++
                        val icon = when (guide.ordinal) {
                            0 -> NibiIcons.Smartphone
                            1 -> NibiIcons.Users
                            2 -> NibiIcons.History
                            3 -> NibiIcons.Paintbrush
                            4 -> NibiIcons.Type
                            5 -> NibiIcons.Camera
                            6 -> NibiIcons.Wand
                            7 -> NibiIcons.PenLine
                            else -> {
                                `TimeSource$Companion$$ExternalSyntheticLambda0`.`m$1`()
                                return null
                            }
                        }
                        val titleRes = when (guide.ordinal) {
                            0 -> R.string.guide_home
                            1 -> R.string.guide_chat
                            2 -> R.string.guide_history
                            3 -> R.string.guide_canvas
                            4 -> R.string.guide_write
                            5 -> R.string.guide_photo
                            6 -> R.string.guide_cutter
                            7 -> R.string.guide_stylus
                            else -> {
                                `TimeSource$Companion$$ExternalSyntheticLambda0`.`m$1`()
                                return null
                            }
                        }
                        val title = ByteStreamsKt.stringResource(titleRes, cmp)
                        val summaryRes = when (guide.ordinal) {
                            0 -> R.string.guide_home_summary
                            1 -> R.string.guide_chat_summary
                            2 -> R.string.guide_history_summary
                            3 -> R.string.guide_canvas_summary
                            4 -> R.string.guide_write_summary
                            5 -> R.string.guide_photo_summary
                            6 -> R.string.guide_cutter_summary
                            7 -> R.string.guide_stylus_summary
                            else -> {
                                `TimeSource$Companion$$ExternalSyntheticLambda0`.`m$1`()
                                return null
                            }
                        }
                        val summary = ByteStreamsKt.stringResource(summaryRes, cmp)
                        // The open callback is keyed on the guide host and the guide's ordinal, so
                        // a loop position whose guide changes after filtering gets a fresh
                        // callback.
                        val openChanged = cmp.changedInstance(guideHost) or cmp.changed(guide.ordinal)
                        var onOpen = cmp.rememberedValue()
                        if (openChanged || onOpen === empty) {
                            onOpen = `AppInfoKt$$ExternalSyntheticLambda22`(guideHost, guide, 5.toByte())
                            cmp.updateRememberedValue(onOpen)
                        }
                        AppInfoKt.SettingsNavRow(icon, title, summary, onOpen as Function0<*>, null, cmp, 0, 48)
                    }
                    // end(false) closes the list's replace group before end(true) closes the
                    // column node.
                    cmp.end(false)
                    cmp.end(true)
                } else cmp.skipToGroupEnd()
                return Unit
            }
            // Branch 15 wraps the account content in a full-width card with 8 dp top padding. The
            // settings view model and the sheet visibility state are captured into the card's
            // content lambda.
            15 -> {
                val settings = first as SettingsViewModel
                val accountSheetVisible = second as MutableState<*>
                val cmp = p2 as GapComposer
                val changedFlags = p3 as Int
                if (cmp.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    NibiIconsKt.NibiCard_Y0xEhic(
                        OffsetKt.`padding_qDBjuR0$default`(SizeKt.fillMaxWidth(Modifier, 1.0f), 0.0f, 8.0f, 0.0f, 0.0f, 13),
                        null, 0L, 0L, null,
                        Expect_jvmKt.rememberComposableLambda(
                            663103211,
                            `AppInfoKt$$ExternalSyntheticLambda17`(settings, accountSheetVisible, 17.toByte()),
                            cmp
                        ),
                        cmp, 196614, 30
                    )
                } else cmp.skipToGroupEnd()
                return Unit
            }
            // Branch 16 draws the account and devices sections of settings. The account part,
            // including the password reset note, appears only when the UI state has an email.
            16 -> {
                val uiStateRef = first as SettingsUiState
                val settings = second as SettingsViewModel
                val cmp = p2 as GapComposer
                val changedFlags = p3 as Int
                if (cmp.shouldExecute(changedFlags and 1, (changedFlags and 0x11) != 16)) {
                    val account = uiStateRef.email
                    if (account != null) {
                        cmp.startReplaceGroup(1582227284)
                        NibiIconsKt.NibiSectionHeader(
                            ByteStreamsKt.stringResource(R.string.settings_account, cmp), null, null, cmp, 0, 6
                        )
                        NibiIconsKt.NibiCard_Y0xEhic(
                            SizeKt.fillMaxWidth(Modifier, 1.0f), null, 0L, 0L, null,
                            Expect_jvmKt.rememberComposableLambda(
                                1962114551,
                                `AppInfoKt$$ExternalSyntheticLambda17`(account, settings, 18.toByte()),
                                cmp
                            ),
                            cmp, 196614, 30
                        )
                        // The sent note is a string resource with account.email formatted into it,
                        // and it is shown only while passwordResetSent is true.
                        if (uiStateRef.passwordResetSent) {
                            cmp.startReplaceGroup(1584062484)
                            val sentText = ByteStreamsKt.stringResource(
                                R.string.settings_change_password_sent, arrayOf<Any?>(account.email), cmp
                            )
                            val bodySmall = (cmp.consume(TypographyKt.LocalTypography) as Typography).bodySmall
                            val textColor = NibiColors.TextSecondary
                            val textModifier = OffsetKt.padding_VpY3zN4(Modifier, 4.0f, 8.0f)
                            // This semantics block captures nothing, so it is created once and
                            // never re-keyed.
                            var semanticsBlock = cmp.rememberedValue()
                            if (semanticsBlock === empty) {
                                semanticsBlock = `SPenLifecycle$$ExternalSyntheticLambda0`(26.toByte())
                                cmp.updateRememberedValue(semanticsBlock)
                            }
                            TextKt.Text_Nvy7gAk(
                                sentText,
                                SemanticsModifierKt.semantics(textModifier, false, semanticsBlock as Function1<*, *>),
                                textColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, bodySmall, cmp, 0, 0, 131064
                            )
                        } else cmp.startReplaceGroup(1568033996)
                        // The no-reset path and the missing-email path both open a replace group
                        // with the same key, so each following end(false) is balanced on every
                        // path.
                        cmp.end(false)
                    } else cmp.startReplaceGroup(1568033996)
                    cmp.end(false)
                    NibiIconsKt.NibiSectionHeader(
                        ByteStreamsKt.stringResource(R.string.settings_devices, cmp), null,
                        ByteStreamsKt.stringResource(R.string.settings_devices_supporting, cmp), cmp, 0, 2
                    )
                    // Sign out is a function reference to requestSignOut, handed to the devices
                    // card and rebuilt only when the view model instance changes.
                    val settingsChanged = cmp.changedInstance(settings)
                    var onSignOut = cmp.rememberedValue()
                    if (settingsChanged || onSignOut === empty) {
                        onSignOut = `SPenModule$lifecycle$1`(
                            0, settings, SettingsViewModel::class.java, "requestSignOut",
                            "requestSignOut()V", 0, 7.toByte()
                        )
                        cmp.updateRememberedValue(onSignOut)
                    }
                    AppInfoKt.DevicesCard(uiStateRef, onSignOut as Function0<*>, cmp, 8)
                } else cmp.skipToGroupEnd()
                return Unit
            }
            else -> {
                // Any classId other than 0 to 16 lands here. first is a one-argument handler,
                // second the element, and p3 the coroutine context, all passed to
                // InlineList.callUndeliveredElement; p1 and p2 are ignored.
                val function2 = first as Function1<Any?, Unit>
                InlineList.callUndeliveredElement(function2, second, p3 as CoroutineContext)
                return Unit
            }
        }
    }
}
