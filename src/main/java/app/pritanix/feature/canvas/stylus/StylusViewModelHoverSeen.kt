package app.pritanix.feature.canvas.stylus

/** Marks hovering as seen. */
suspend fun StylusViewModel.hoverSeen() {
    // Suspending, so call from a coroutine such as viewModelScope.
    preferences.markHoverSeen()
}

/** Marks the button as seen. */
suspend fun StylusViewModel.buttonSeen() {
    preferences.markButtonSeen()
}

/** Marks the stylus as seen. */
suspend fun StylusViewModel.stylusSeen() {
    preferences.markStylusSeen()
}
