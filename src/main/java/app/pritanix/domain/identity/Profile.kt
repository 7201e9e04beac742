package app.pritanix.domain.identity

/**
 * Equality covers every field, so avatarVersion alone can make two Profiles differ.
 */
data class Profile(
    val userId: String,
    val displayName: String,
    val deviceId: String,
    // Whether this device currently holds an FCM token.
    val hasFcmToken: Boolean,
    // Media id of the current avatar, or null if the user has none.
    val avatarMediaId: String?,
    val avatarVersion: Int,
)
