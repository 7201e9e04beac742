/*
 * Builds the content of an animated panel: each time it runs, it reads the current CanvasUiState
 * and palette, then calls RadialFan with those values and a long list of callbacks. Each callback
 * is a method reference on ColourPickerViewModel or CanvasViewModel, or a small action object
 * wrapping a state holder or the keyboard controller. Each one is cached in the composer's
 * remembered slots and rebuilt only when the object it wraps changes. The slots are read strictly
 * in call order, so the sequence of changed/changedInstance and rememberedValue calls must stay
 * the same on every run.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.SoftwareKeyboardController
import app.pritanix.domain.drawing.BrushPreset
import app.pritanix.domain.drawing.FramePreset
import app.pritanix.domain.drawing.FrameStyle
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.Tool

/**
 * Holds everything the panel body needs between recompositions. colourModel supplies only the step
 * callback, and canvasModel supplies every other view-model reference. panelState is both read for
 * display values and handed to one action object. keyboardController and keyboardPanelState feed
 * the four keyboard actions, fanPanelState feeds the fan action, and paletteState is only read. As
 * a Function3 over scope, composer and flags, an instance can be passed wherever animated content
 * of that shape is expected.
 */
private class RadialFanContent(
    private val colourModel: ColourPickerViewModel,
    private val canvasModel: CanvasViewModel,
    private val panelState: MutableState<CanvasUiState>,
    private val keyboardController: SoftwareKeyboardController,
    private val fanPanelState: MutableState<CanvasUiState>,
    private val paletteState: State<ShownPalette>,
    private val keyboardPanelState: MutableState<CanvasUiState>
) : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {

    /**
     * Runs as composable content with an explicit Composer. Every cached callback depends on the
     * composer returning slots in the same order as the previous run. Inserting, removing or
     * reordering any changed, changedInstance or rememberedValue call shifts later slots, so a
     * cached reference of one type could be cast to another and fail at the cast.
     */
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer, flags: Int) {
        val state = panelState
        // Each read goes through state.value, so the panel observes panelState and reruns when a
        // new CanvasUiState is set. Plain value reads like this one use no composer slots, so they
        // can sit anywhere between the cache blocks.
        val wheelItem = (state.value).wheelItem
        val tool = (state.value).tool
        val colorArgb = (state.value).colorArgb
        val width = (state.value).width
        val opacity = (state.value).opacity
        // The palette comes from a separate State, so a palette change also reruns this body
        // without touching panelState.
        val palette = paletteState.value
        val model = colourModel
        // changedInstance compares by identity and stores the model in its own slot. It reports
        // true on the first run and whenever a different ColourPickerViewModel instance arrives,
        // but not when the same instance returns.
        val stepChanged = composer.changedInstance(model)
        var rememberedStep = composer.rememberedValue()
        // Composer.Empty is the sentinel rememberedValue returns for a slot never written, which
        // is how the first run is told apart from a cached one.
        val empty: Any? = Composer.Empty
        // Example: on the first run stepChanged is true and the slot is Empty, so model::step is
        // built and stored. On a later run with the same model, both tests fail and the stored
        // reference is reused, so RadialFan receives an identical lambda and need not treat it as
        // changed.
        if (stepChanged || rememberedStep === empty) {
            rememberedStep = model::step
            composer.updateRememberedValue(rememberedStep)
        }
        // The unchecked cast holds only while this slot is always written with model::step, which
        // the fixed slot order guarantees.
        val stepRef = rememberedStep as Function1<Int, Unit>
        val viewModel = canvasModel
        // The same viewModel is checked again before each of its method references. Each check
        // consumes its own slot, paired with the reference cached right after it, so the checks
        // cannot be merged without changing the slot layout.
        val selectToolChanged = composer.changedInstance(viewModel)
        var rememberedSelectTool = composer.rememberedValue()
        if (selectToolChanged || rememberedSelectTool === empty) {
            rememberedSelectTool = viewModel::selectTool
            composer.updateRememberedValue(rememberedSelectTool)
        }
        val selectToolRef = rememberedSelectTool as Function1<Tool, Unit>
        val startWritingChanged = composer.changedInstance(viewModel)
        var rememberedStartWriting = composer.rememberedValue()
        if (startWritingChanged || rememberedStartWriting === empty) {
            rememberedStartWriting = viewModel::startWriting
            composer.updateRememberedValue(rememberedStartWriting)
        }
        val startWritingRef = rememberedStartWriting as Function0<Unit>
        val startImageChanged = composer.changedInstance(viewModel)
        var rememberedStartImage = composer.rememberedValue()
        if (startImageChanged || rememberedStartImage === empty) {
            rememberedStartImage = viewModel::startImage
            composer.updateRememberedValue(rememberedStartImage)
        }
        val startImageRef = rememberedStartImage as Function0<Unit>
        val startShapeChanged = composer.changedInstance(viewModel)
        var rememberedStartShape = composer.rememberedValue()
        if (startShapeChanged || rememberedStartShape === empty) {
            rememberedStartShape = viewModel::startShape
            composer.updateRememberedValue(rememberedStartShape)
        }
        val startShapeRef = rememberedStartShape as Function0<Unit>
        // Shape kind is read between cache blocks, and that is harmless because value reads never
        // advance the slot cursor.
        val shapeKind = (state.value).shapeKind
        val selectShapeChanged = composer.changedInstance(viewModel)
        var rememberedSelectShape = composer.rememberedValue()
        if (selectShapeChanged || rememberedSelectShape === empty) {
            rememberedSelectShape = viewModel::selectShape
            composer.updateRememberedValue(rememberedSelectShape)
        }
        val selectShapeRef = rememberedSelectShape as Function1<ShapeKind, Unit>
        val shapeCorner = (state.value).shapeCorner
        val setShapeCornerChanged = composer.changedInstance(viewModel)
        var rememberedSetShapeCorner = composer.rememberedValue()
        if (setShapeCornerChanged || rememberedSetShapeCorner === empty) {
            rememberedSetShapeCorner = viewModel::setShapeCorner
            composer.updateRememberedValue(rememberedSetShapeCorner)
        }
        val setShapeCornerRef = rememberedSetShapeCorner as Function1<Float, Unit>
        val selectSizeChanged = composer.changedInstance(viewModel)
        var rememberedSelectSize = composer.rememberedValue()
        if (selectSizeChanged || rememberedSelectSize === empty) {
            rememberedSelectSize = viewModel::selectSize
            composer.updateRememberedValue(rememberedSelectSize)
        }
        val selectSizeRef = rememberedSelectSize as Function1<Float, Unit>
        val selectOpacityChanged = composer.changedInstance(viewModel)
        var rememberedSelectOpacity = composer.rememberedValue()
        if (selectOpacityChanged || rememberedSelectOpacity === empty) {
            rememberedSelectOpacity = viewModel::selectOpacity
            composer.updateRememberedValue(rememberedSelectOpacity)
        }
        val selectOpacityRef = rememberedSelectOpacity as Function1<Float, Unit>
        // glitterColors and textLook are passed to RadialFan unchanged, with no callback tied to
        // them in this body.
        val glitterColors = (state.value).glitterColors
        val textLook = (state.value).textLook
        val selectFontChanged = composer.changedInstance(viewModel)
        var rememberedSelectFont = composer.rememberedValue()
        if (selectFontChanged || rememberedSelectFont === empty) {
            rememberedSelectFont = viewModel::selectFont
            composer.updateRememberedValue(rememberedSelectFont)
        }
        val selectFontRef = rememberedSelectFont as Function1<TextFont, Unit>
        val selectTextColorChanged = composer.changedInstance(viewModel)
        var rememberedSelectTextColor = composer.rememberedValue()
        if (selectTextColorChanged || rememberedSelectTextColor === empty) {
            rememberedSelectTextColor = viewModel::selectTextColor
            composer.updateRememberedValue(rememberedSelectTextColor)
        }
        val selectTextColorRef = rememberedSelectTextColor as Function1<Int, Unit>
        val selectTextBackgroundChanged = composer.changedInstance(viewModel)
        var rememberedSelectTextBackground = composer.rememberedValue()
        if (selectTextBackgroundChanged || rememberedSelectTextBackground === empty) {
            rememberedSelectTextBackground = viewModel::selectTextBackground
            composer.updateRememberedValue(rememberedSelectTextBackground)
        }
        val selectTextBackgroundRef = rememberedSelectTextBackground as Function1<Int?, Unit>
        val tapWordsColourChanged = composer.changedInstance(viewModel)
        var rememberedTapWordsColour = composer.rememberedValue()
        if (tapWordsColourChanged || rememberedTapWordsColour === empty) {
            rememberedTapWordsColour = viewModel::tapWordsColour
            composer.updateRememberedValue(rememberedTapWordsColour)
        }
        val tapWordsColourRef = rememberedTapWordsColour as Function1<Int, Unit>
        val wordsNext = (state.value).wordsNext
        val selectBoxOpacityChanged = composer.changedInstance(viewModel)
        var rememberedSelectBoxOpacity = composer.rememberedValue()
        if (selectBoxOpacityChanged || rememberedSelectBoxOpacity === empty) {
            rememberedSelectBoxOpacity = viewModel::selectBoxOpacity
            composer.updateRememberedValue(rememberedSelectBoxOpacity)
        }
        val selectBoxOpacityRef = rememberedSelectBoxOpacity as Function1<Float, Unit>
        val selectBoxSizeChanged = composer.changedInstance(viewModel)
        var rememberedSelectBoxSize = composer.rememberedValue()
        if (selectBoxSizeChanged || rememberedSelectBoxSize === empty) {
            rememberedSelectBoxSize = viewModel::selectBoxSize
            composer.updateRememberedValue(rememberedSelectBoxSize)
        }
        val selectBoxSizeRef = rememberedSelectBoxSize as Function1<Float, Unit>
        val selectBoxRoundnessChanged = composer.changedInstance(viewModel)
        var rememberedSelectBoxRoundness = composer.rememberedValue()
        if (selectBoxRoundnessChanged || rememberedSelectBoxRoundness === empty) {
            rememberedSelectBoxRoundness = viewModel::selectBoxRoundness
            composer.updateRememberedValue(rememberedSelectBoxRoundness)
        }
        val selectBoxRoundnessRef = rememberedSelectBoxRoundness as Function1<Float, Unit>
        val frameLook = (state.value).frameLook
        val selectFrameColourChanged = composer.changedInstance(viewModel)
        var rememberedSelectFrameColour = composer.rememberedValue()
        if (selectFrameColourChanged || rememberedSelectFrameColour === empty) {
            rememberedSelectFrameColour = viewModel::selectFrameColour
            composer.updateRememberedValue(rememberedSelectFrameColour)
        }
        val selectFrameColourRef = rememberedSelectFrameColour as Function1<Int?, Unit>
        val selectFrameWidthChanged = composer.changedInstance(viewModel)
        var rememberedSelectFrameWidth = composer.rememberedValue()
        if (selectFrameWidthChanged || rememberedSelectFrameWidth === empty) {
            rememberedSelectFrameWidth = viewModel::selectFrameWidth
            composer.updateRememberedValue(rememberedSelectFrameWidth)
        }
        val selectFrameWidthRef = rememberedSelectFrameWidth as Function1<Float, Unit>
        val selectFrameCornerChanged = composer.changedInstance(viewModel)
        var rememberedSelectFrameCorner = composer.rememberedValue()
        if (selectFrameCornerChanged || rememberedSelectFrameCorner === empty) {
            rememberedSelectFrameCorner = viewModel::selectFrameCorner
            composer.updateRememberedValue(rememberedSelectFrameCorner)
        }
        val selectFrameCornerRef = rememberedSelectFrameCorner as Function1<Float, Unit>
        val selectFrameStyleChanged = composer.changedInstance(viewModel)
        var rememberedSelectFrameStyle = composer.rememberedValue()
        if (selectFrameStyleChanged || rememberedSelectFrameStyle === empty) {
            rememberedSelectFrameStyle = viewModel::selectFrameStyle
            composer.updateRememberedValue(rememberedSelectFrameStyle)
        }
        val selectFrameStyleRef = rememberedSelectFrameStyle as Function1<FrameStyle, Unit>
        // artist, availableItems and framePresets are read here and passed straight through,
        // alongside the sticker, brush-preset, wheel and artist-tools callbacks.
        val artist = (state.value).artist
        val availableItems = (state.value).availableItems
        val startStickerChanged = composer.changedInstance(viewModel)
        var rememberedStartSticker = composer.rememberedValue()
        if (startStickerChanged || rememberedStartSticker === empty) {
            rememberedStartSticker = viewModel::startSticker
            composer.updateRememberedValue(rememberedStartSticker)
        }
        val startStickerRef = rememberedStartSticker as Function0<Unit>
        val selectBrushPresetChanged = composer.changedInstance(viewModel)
        var rememberedSelectBrushPreset = composer.rememberedValue()
        if (selectBrushPresetChanged || rememberedSelectBrushPreset === empty) {
            rememberedSelectBrushPreset = viewModel::selectBrushPreset
            composer.updateRememberedValue(rememberedSelectBrushPreset)
        }
        val selectBrushPresetRef = rememberedSelectBrushPreset as Function1<BrushPreset, Unit>
        val wheelPassedChanged = composer.changedInstance(viewModel)
        var rememberedWheelPassed = composer.rememberedValue()
        if (wheelPassedChanged || rememberedWheelPassed === empty) {
            rememberedWheelPassed = viewModel::wheelPassed
            composer.updateRememberedValue(rememberedWheelPassed)
        }
        val wheelPassedRef = rememberedWheelPassed as Function0<Unit>
        val framePresets = (state.value).framePresets
        val selectFramePresetChanged = composer.changedInstance(viewModel)
        var rememberedSelectFramePreset = composer.rememberedValue()
        if (selectFramePresetChanged || rememberedSelectFramePreset === empty) {
            rememberedSelectFramePreset = viewModel::selectFramePreset
            composer.updateRememberedValue(rememberedSelectFramePreset)
        }
        val selectFramePresetRef = rememberedSelectFramePreset as Function1<FramePreset, Unit>
        val showArtistToolsChanged = composer.changedInstance(viewModel)
        var rememberedShowArtistTools = composer.rememberedValue()
        if (showArtistToolsChanged || rememberedShowArtistTools === empty) {
            rememberedShowArtistTools = viewModel::showArtistTools
            composer.updateRememberedValue(rememberedShowArtistTools)
        }
        val showArtistToolsRef = rememberedShowArtistTools as Function0<Unit>
        // These aliases only rename the cached references for the RadialFan call and add no slot
        // reads.
        val onStep = stepRef
        val onSelectTool = selectToolRef
        val onStartWriting = startWritingRef
        val onStartImage = startImageRef
        val onStartShape = startShapeRef
        val onSelectShape = selectShapeRef
        val onSetShapeCorner = setShapeCornerRef
        val onSelectSize = selectSizeRef
        val onSelectOpacity = selectOpacityRef
        // The infix or is evaluated eagerly, unlike ||, so both changed(state) and
        // changedInstance(viewModel) run every time. Both slots are therefore always consumed, and
        // the layout stays fixed even when the first check is already true.
        val uiChanged = composer.changed(state) or composer.changedInstance(viewModel)
        var rememberedStateCallback = composer.rememberedValue()
        if (uiChanged || rememberedStateCallback === empty) {
            // Unlike the plain method references, this action object captures the state holder
            // itself as well as the view model. It is rebuilt when either the MutableState
            // instance or the view model changes, but not when only the state's value changes.
            rememberedStateCallback = CanvasScreenLambda1(viewModel, state, 3.toByte())
            composer.updateRememberedValue(rememberedStateCallback)
        }
        val stateCallback = rememberedStateCallback as Function1<Int, Unit>
        val controller = keyboardController
        // changed uses equality, not identity, so a controller equal to the previous one keeps the
        // cached action.
        val keyboardChanged = composer.changed(controller)
        var rememberedKeyboardAction = composer.rememberedValue()
        // keyboardState is not part of the change test. The action is rebuilt only when the
        // controller changes, and otherwise keeps the keyboardPanelState captured when it was
        // first built.
        val keyboardState = keyboardPanelState
        if (keyboardChanged || rememberedKeyboardAction === empty) {
            // All four keyboard actions wrap the same controller and keyboardState and differ only
            // by the byte passed last. Each is cached in its own slot pair.
            rememberedKeyboardAction = CanvasScreenLambda88(controller, keyboardState, 0.toByte())
            composer.updateRememberedValue(rememberedKeyboardAction)
        }
        val keyboardAction = rememberedKeyboardAction as Function0<Unit>
        val fanState = fanPanelState
        // Only the fanPanelState holder is compared, so the fan action is rebuilt when a different
        // holder is passed, not when that holder's value changes.
        val fanChanged = composer.changed(fanState)
        var rememberedFanAction = composer.rememberedValue()
        if (fanChanged || rememberedFanAction === empty) {
            rememberedFanAction = FanPanelLambda21(fanState, 26.toByte())
            composer.updateRememberedValue(rememberedFanAction)
        }
        val fanStateAction = rememberedFanAction as Function0<Unit>
        val onSelectFont = selectFontRef
        val onSelectTextColor = selectTextColorRef
        val onSelectTextBackground = selectTextBackgroundRef
        val onTapWordsColour = tapWordsColourRef
        val onSelectBoxOpacity = selectBoxOpacityRef
        val onSelectBoxSize = selectBoxSizeRef
        val onSelectBoxRoundness = selectBoxRoundnessRef
        // Each box keyboard action repeats the controller check instead of reusing
        // keyboardChanged, because every cached value needs its own preceding change slot.
        val firstBoxKeyboardChanged = composer.changed(controller)
        var rememberedFirstBoxKeyboardAction = composer.rememberedValue()
        if (firstBoxKeyboardChanged || rememberedFirstBoxKeyboardAction === empty) {
            rememberedFirstBoxKeyboardAction = CanvasScreenLambda88(controller, keyboardState, 1.toByte())
            composer.updateRememberedValue(rememberedFirstBoxKeyboardAction)
        }
        val firstBoxKeyboardAction = rememberedFirstBoxKeyboardAction as Function0<Unit>
        val secondBoxKeyboardChanged = composer.changed(controller)
        var rememberedSecondBoxKeyboardAction = composer.rememberedValue()
        if (secondBoxKeyboardChanged || rememberedSecondBoxKeyboardAction === empty) {
            rememberedSecondBoxKeyboardAction = CanvasScreenLambda88(controller, keyboardState, 2.toByte())
            composer.updateRememberedValue(rememberedSecondBoxKeyboardAction)
        }
        val secondBoxKeyboardAction = rememberedSecondBoxKeyboardAction as Function0<Unit>
        val onSelectFrameColour = selectFrameColourRef
        val onSelectFrameWidth = selectFrameWidthRef
        val onSelectFrameCorner = selectFrameCornerRef
        // The frame keyboard action's slots are read here, but its cache decision is made inline
        // in the RadialFan argument list below. Arguments are evaluated before RadialFan runs, so
        // the remembered value is written before RadialFan reads any slot of its own.
        val frameKeyboardChanged = composer.changed(controller)
        val rememberedFrameKeyboardAction = composer.rememberedValue()

        // Arguments are positional, so their order must match RadialFan's parameter list exactly.
        // The null fills one parameter with no value from this panel. The trailing 0 is the change
        // mask, so no argument is marked as already known to be unchanged. The frame keyboard
        // argument builds a new action and stores it via also when the controller changed or the
        // slot is empty, and otherwise casts the remembered one.
        RadialFan(
            wheelItem,
            tool,
            colorArgb,
            width,
            opacity,
            palette,
            onStep,
            onSelectTool,
            onStartWriting,
            onStartImage,
            onStartShape,
            shapeKind,
            onSelectShape,
            shapeCorner,
            onSetShapeCorner,
            onSelectSize,
            onSelectOpacity,
            stateCallback,
            glitterColors,
            keyboardAction,
            fanStateAction,
            null,
            textLook,
            onSelectFont,
            onSelectTextColor,
            onSelectTextBackground,
            onTapWordsColour,
            wordsNext,
            onSelectBoxOpacity,
            onSelectBoxSize,
            onSelectBoxRoundness,
            firstBoxKeyboardAction,
            secondBoxKeyboardAction,
            frameLook,
            onSelectFrameColour,
            onSelectFrameWidth,
            onSelectFrameCorner,
            if (frameKeyboardChanged || rememberedFrameKeyboardAction === empty) CanvasScreenLambda88(
                controller,
                keyboardState,
                3.toByte()
            ).also { composer.updateRememberedValue(it) } else rememberedFrameKeyboardAction as Function0<Unit>,
            selectFrameStyleRef,
            artist,
            availableItems,
            showArtistToolsRef,
            startStickerRef,
            selectBrushPresetRef,
            framePresets,
            selectFramePresetRef,
            wheelPassedRef,
            composer,
            0
        )
    }
}
