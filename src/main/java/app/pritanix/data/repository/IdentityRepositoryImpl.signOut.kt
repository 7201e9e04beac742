package app.pritanix.data.repository

suspend fun IdentityRepositoryImpl.currentFcmToken(): String? {
    // Only read from the signed-in Firebase user while nothing is enrolled.
    if (sessionStore.enrollment() != null) return null
    // Null also when no user is signed in, the user fails the check below, or reading throws.
    return runCatching {
        val user = firebase.auth.currentUser?.takeUnless { it.zzb.zzh }
        user?.zzb?.zzf
    }.getOrNull()
}
