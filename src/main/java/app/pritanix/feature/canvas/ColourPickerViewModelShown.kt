package app.pritanix.feature.canvas

/** The notes not started by [connectedPeerId]. */
internal fun shownPalettesFor(
    theirPalettes: List<app.pritanix.domain.note.LiveNote>,
    connectedPeerId: String?,
): List<app.pritanix.domain.note.LiveNote> = theirPalettes.filter { it.startedByUserId != connectedPeerId }
