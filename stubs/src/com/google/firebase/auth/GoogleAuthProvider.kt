// Part of the Firebase Auth stand-in (see FirebaseAuth.kt): a Google ID token wrapped as a credential for
// FirebaseAuth.signInWithCredential.
package com.google.firebase.auth

open class AuthCredential internal constructor(val provider: String)

class GoogleAuthCredential internal constructor(val idToken: String?, val accessToken: String?) : AuthCredential("google.com")

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken, accessToken)
}
