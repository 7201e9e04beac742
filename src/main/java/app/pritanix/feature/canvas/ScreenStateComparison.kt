package app.pritanix.feature.canvas

/**
 * Treats two screen states as equal when they differ only in the placement of the
 * active sticker and the shape draft.
 */
val ScreenStateComparison = { old: CanvasUiState, new: CanvasUiState ->
  old == new.copy(
    activeSticker = new.activeSticker.placedLike(old.activeSticker),
    shapeDraft = new.shapeDraft.placedLike(old.shapeDraft),
  )
}
