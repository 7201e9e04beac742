package app.pritanix.feature.invitations

/** Outcome of the Google account picker. A token, or the reason it didn't happen. */
internal sealed interface GooglePick {
    data class Token(val idToken: String) : GooglePick
    data object Cancelled : GooglePick
    /** No Google account available on this device. */
    data object NoAccount : GooglePick
    /**
     * Covers request errors, unreadable tokens and credentials of another type.
     */
    data object Failed : GooglePick
}
