package app.pritanix.data.identity

/** The server's record of this install: the Firebase account, the user and the device it enrolled as. */
data class Enrollment(
    val firebaseUid: String,
    val userId: String,
    val deviceId: String,
)
