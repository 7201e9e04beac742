package app.pritanix.domain.identity

// Another user's profile.
data class PeerProfile(
    val userId: String,
    val displayName: String,
    val avatarMediaId: String?,
    val avatarVersion: Int,
)
