/*
 * Asks Credential Manager for a Sign in with Google credential and turns every outcome into a
 * GooglePick, so callers branch on a closed set of cases instead of catching exceptions. It also
 * defines a lazily built vector image of the multicolour Google mark.
 */
package app.pritanix.feature.invitations

import android.content.Context

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

/**
 * Chooses a Google account via Credential Manager (Identity Services). Returns the ID token,
 * a cancel, a "no account on device" signal, or a failure.
 */
internal suspend fun pickGoogleAccount(activity: Context, webClientId: String): GooglePick {
    // The request holds this single option, so the system sheet offers only Sign in with Google
    // for the given web client id.
    val option = GetSignInWithGoogleOption.Builder(webClientId).build()
    val request = GetCredentialRequest.Builder().addCredentialOption(option).build()
    return try {
        // getCredential suspends while the system picker is shown, and the context passed in both
        // creates the manager and hosts that UI.
        val response = CredentialManager.create(activity).getCredential(activity, request)
        val credential = response.credential
        // A response of any other credential type is reported as Failed instead of as a token.
        if (credential is CustomCredential &&
            credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        ) {
            // createFrom reads the token out of the credential's data bundle and throws
            // GoogleIdTokenParsingException if it can't, which the last catch turns into Failed.
            GooglePick.Token(GoogleIdTokenCredential.createFrom(credential.data).idToken)
        } else {
            GooglePick.Failed
        }
    } catch (_: GetCredentialCancellationException) {
        GooglePick.Cancelled
    } catch (_: NoCredentialException) {
        GooglePick.NoAccount
    } catch (_: GetCredentialException) {
        // This catch must stay after the cancellation and no-credential catches, because both are
        // subclasses of GetCredentialException and would otherwise be reported as Failed.
        GooglePick.Failed
    } catch (_: GoogleIdTokenParsingException) {
        GooglePick.Failed
    }
}

/** Full-colour Google "G" mark. */
val GoogleLogo: ImageVector by lazy {
    // Built once, on first access; the 24 by 24 viewport matches the 24dp default size, so path
    // coordinates map one to one onto dp.
    ImageVector.Builder(
        name = "GoogleLogo",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).apply {
        // Four filled paths, each in its own solid colour, are drawn in order and together form
        // the mark.
        path(fill = SolidColor(Color(0xFF4285F4))) {
            moveTo(22.56f, 12.25f); curveTo(22.56f, 11.47f, 22.49f, 10.72f, 22.36f, 10f)
            horizontalLineTo(12f); verticalLineToRelative(4.26f)
            horizontalLineToRelative(5.92f); curveToRelative(-0.26f, 1.37f, -1.04f, 2.53f, -2.21f, 3.31f)
            verticalLineToRelative(2.77f); horizontalLineToRelative(3.57f); curveTo(20.42f, 18.62f, 22.56f, 15.71f, 22.56f, 12.25f)
            close()
        }
        path(fill = SolidColor(Color(0xFF34A853))) {
            moveTo(12f, 23f); curveToRelative(3.24f, 0f, 5.95f, -1.07f, 7.93f, -2.91f); lineToRelative(-3.57f, -2.77f)
            curveToRelative(-1.08f, 0.72f, -2.45f, 1.16f, -3.99f, 1.16f); curveToRelative(-3.07f, 0f, -5.67f, -2.07f, -6.6f, -4.85f)
            horizontalLineTo(-2.04f); verticalLineToRelative(2.93f); curveTo(-0.05f, 20.47f, 3.69f, 23f, 12f, 23f)
            close()
        }
        path(fill = SolidColor(Color(0xFFFBBC04))) {
            moveTo(5.4f, 13.71f); curveToRelative(-0.23f, -0.72f, -0.37f, -1.48f, -0.37f, -2.26f); reflectiveCurveToRelative(0.13f, -1.55f, 0.37f, -2.26f)
            verticalLineTo(7.26f); horizontalLineTo(2.76f); curveTo(2.1f, 8.48f, 1.7f, 10.39f, 1.7f, 12f)
            reflectiveCurveToRelative(0.4f, 3.52f, 1.06f, 4.74f); lineToRelative(3.64f, -2.03f)
            close()
        }
        path(fill = SolidColor(Color(0xFFEA4335))) {
            moveTo(12f, 5.38f); curveToRelative(1.63f, 0f, 3.1f, 0.56f, 4.25f, 1.66f); lineToRelative(3.19f, -3.19f)
            curveTo(17.45f, 2.07f, 14.75f, 1f, 12f, 1f); curveTo(3.69f, 1f, -0.05f, 3.53f, -2.04f, 7.26f)
            lineToRelative(3.64f, 2.03f); curveTo(6.35f, 7.59f, 8.95f, 5.38f, 12f, 5.38f)
            close()
        }
    }.build()
}
