package androidx.compose.runtime

import androidx.camera.camera2.pipe.compat.CameraState
import androidx.camera.camera2.pipe.compat.CameraStateClosed
import androidx.camera.camera2.pipe.compat.CameraStateClosing
import androidx.camera.camera2.pipe.compat.CameraStateUnopened
import androidx.datastore.core.Final
import androidx.datastore.core.State
import androidx.datastore.preferences.core.MutablePreferences

import app.pritanix.core.ui.nibi.OpeningPicture
import app.pritanix.data.identity.AccountSessionStore
import app.pritanix.data.identity.CredentialStore
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.preferences.AppPreferences

import kotlinx.coroutines.flow.SharingCommand

/** A recomposer that has been shut down. */
internal fun Recomposer.State.isShutDown(): Boolean = this == Recomposer.State.ShutDown

/** True when the camera is closing or already closed. */
internal fun CameraState.isClosingOrClosed(): Boolean =
    this is CameraStateClosing || this is CameraStateClosed

/** [CameraStateClosed]. */
internal fun CameraState.isClosed(): Boolean = this is CameraStateClosed

/** [CameraStateUnopened]. */
internal fun CameraState.isNotUnopened(): Boolean = this !is CameraStateUnopened

/** Whether a [CameraState] is anything other than [CameraStateUnopened]. */
internal fun CameraState.notEqualsUnopened(): Boolean = this != CameraStateUnopened

/** A disk `read` that has not yet settled its value. */
internal fun State<*>.isNotFinal(): Boolean = this !is Final<*>

/** A render token has been minted for this frame. */
internal fun OpeningPicture.RenderToken?.hasToken(): Boolean = this != null

/**
 * The value removed under the key becomes this function's result.
 */
internal fun MutablePreferences.removeSession() = remove(AccountSessionStore.KEY_SESSION)

/**
 * The value removed under the key becomes this function's result.
 */
internal fun MutablePreferences.removeCredential() = remove(CredentialStore.KEY_CREDENTIAL)

/**
 * Empties every key in these preferences, not only keys of one store.
 */
internal fun MutablePreferences.clearPreferences() = clear()

/**
 * Repeated calls leave the same state; the flag is set, never toggled.
 */
internal fun MutablePreferences.markNeedsReauthentication() {
  set(SessionStore.KEY_NEEDS_REAUTHENTICATION, true)
}

internal fun MutablePreferences.clearPreferencesTwo() = clear()

/**
 * Drops the token and its timestamp together, so neither outlives the other.
 */
internal fun MutablePreferences.removeFcmToken() {
  remove(AppPreferences.KEY_FCM_TOKEN)
  remove(AppPreferences.KEY_FCM_TOKEN_AT)
}

/**
 * Idempotent: calling again leaves the flag true.
 */
internal fun MutablePreferences.markStylusButtonSeen() {
  set(AppPreferences.KEY_STYLUS_BUTTON_SEEN, true)
}

internal fun MutablePreferences.markStylusHoverSeen() {
  set(AppPreferences.KEY_STYLUS_HOVER_SEEN, true)
}

internal fun MutablePreferences.markStylusSeen() {
  set(AppPreferences.KEY_STYLUS_SEEN, true)
}

/**
 * Idempotent: calling again leaves the flag true.
 */
internal fun MutablePreferences.markTermsAccepted() {
  set(AppPreferences.KEY_TERMS_ACCEPTED, true)
}

/**
 * Writes an explicit false instead of removing the key, so the key stays present after this call.
 */
internal fun MutablePreferences.clearUsageEraseOwed() {
  set(AppPreferences.KEY_USAGE_ERASE_OWED, false)
}

internal fun MutablePreferences.clearPreferencesThree() = clear()

internal fun MutablePreferences.clearPreferencesFour() = clear()

internal fun MutablePreferences.clearPreferencesFive() = clear()

internal fun MutablePreferences.clearPreferencesSix() = clear()

/** True when there is no handoff, or when the handoff already has its destination window. */
internal fun OpeningPicture.Handoff?.isAbsentOrHasDestinationWindow(): Boolean =
  this == null || destinationWindow != null

/** Something moved. */
internal fun List<*>.hasItems(): Boolean = !this.isEmpty()

/** Any command other than [SharingCommand.START]. */
internal fun SharingCommand.isNotStart(): Boolean = this != SharingCommand.START
