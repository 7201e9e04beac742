package app.pritanix.feature.canvas

import app.pritanix.domain.feedback.Cue

/** The opacity of the box behind the words, kept clear of fully see-through. */
fun CanvasViewModel.selectBoxOpacity(opacity: Float) = restyleWords { it.copy(boxOpacity = opacity.coerceIn(OpacityDeadZone, 1f)) }

/** How far the box reaches past the words, in the range RevisionCodec keeps. */
fun CanvasViewModel.selectBoxSize(padding: Float) = restyleWords { it.copy(boxPadding = padding.coerceIn(0.25f, 2.5f)) }

/** How round the box's corners are: 0 square, 1 fully round. */
fun CanvasViewModel.selectBoxRoundness(roundness: Float) = restyleWords { it.copy(boxRoundness = roundness.coerceIn(0f, 1f)) }

/** The wheel turned past an entry: a light tick. */
fun CanvasViewModel.wheelPassed() = feedback.play(Cue.WHEEL_PASSED)
