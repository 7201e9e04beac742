package app.pritanix.feature.invitations

import app.pritanix.core.ui.UiText
import app.pritanix.domain.error.DomainError
import app.pritanix.staging.R

data class OnboardingUiState(
    val displayName: String,
    val email: String,
    val password: String,
    val login: Boolean,
    val registering: Boolean,
    val error: DomainError?,
    val registered: Boolean,
    /** Show the password as plain text while it's being typed (an eye toggle). */
    val passwordVisible: Boolean,
    /** A submit was attempted — gates inline field errors. */
    val submitAttempted: Boolean,
    /**
     * The address a verification link was sent to once registration
     * succeeded; null before that.
     */
    val verifyingEmail: String?,
    /** Fresh out of a resend request — show the "we sent it again" confirmation. */
    val resent: Boolean,
    /** An inline login failure for a not-yet-verified account, not a fresh registration. */
    val notVerifiedYet: Boolean,
    /**
     * Seconds until the resend-verification link can be tapped again.
     * 0 means the tap is live.
     */
    val resendWaitSeconds: Int,
    /**
     * A signed-in session with no display name set yet.
     * The form shows just the name field, to complete the account.
     */
    val needsName: Boolean,
    /**
     * A saved session has expired, so the user is re-signing in rather than
     * starting a fresh log-in.
     */
    val reauthenticating: Boolean,
    /** Web client id for Google sign-in; null when it isn't configured. */
    val googleWebClientId: String?,
    /** Errors from a Google sign-in are not "the email exists" — word them honestly. */
    val viaGoogle: Boolean,
    /**
     * A non-error status line shown in the error banner's place, so a
     * successful background action isn't a silent state change.
     */
    val notice: UiText?,
    /**
     * Set once a password-reset email has been sent, to the address it went
     * to. Drives the "check your inbox" panel in place of the form.
     */
    val resetSentTo: String?,
    /** Create-account consent to share usage data. */
    val shareUsage: Boolean,
) {
    /**
     * Structurally plausible — an "@" with a dot somewhere after the first
     * one. This only decides whether the inline error is on yet.
     */
    internal val emailLooksValid: Boolean
        get() = email.trim().let { entered ->
            entered.contains("@") && entered.substringAfter("@").contains(".")
        }

    // Errors speak the user's language, not the server's. Returns a UiText,
    // not a string id — the screen resolves it with a context lookup.
    // A notice, when present, takes the error's place.
    val errorMessage: UiText? get() {
        // A notice wins even when an error is also set, so the banner never shows both.
        if (notice != null) return notice
        val err = error ?: return null
        val id = when {
            // The Google checks must stay ahead of the plain Service branch, which would otherwise
            // catch the same codes and word them for the password flow.
            viaGoogle && err is DomainError.Service &&
                (err.code == "EMAIL_IN_USE" || err.status == 409)
            -> R.string.account_error_google_password

            // Google sign-in rejected — there is no password on that path.
            viaGoogle && err is DomainError.Service && err.status == 401 ->
                R.string.account_error_google_failed

            err is DomainError.Offline -> R.string.account_error_offline
            err is DomainError.Service -> when {
                // On login, a bare 401 counts as wrong credentials even without a code. On
                // create-account it falls through, and with no matching code it ends at the
                // generic message.
                err.code == "INVALID_LOGIN" || (login && err.status == 401) ->
                    R.string.account_error_wrong_login
                // Either the code or the status is enough, so a 409 with any code still reads as
                // "email in use" unless an earlier branch matched.
                err.code == "EMAIL_IN_USE" || err.status == 409 ->
                    R.string.account_error_email_in_use
                err.status == 429 -> R.string.account_error_too_many
                err.code == "VALIDATION_ERROR" || err.status == 400 ->
                    R.string.account_error_check_details
                // Any status of 500 or above lands here. Other unmatched statuses, such as 403,
                // get the generic wording.
                err.status >= 500 -> R.string.account_error_server
                else -> R.string.account_error_generic
            }
            err is DomainError.Storage -> R.string.account_error_storage
            err is DomainError.Malformed || err is DomainError.Unknown ->
                R.string.account_error_generic
            else -> throw NoWhenBranchMatchedException()
        }
        // Only a resource id is built here, so a locale change re-resolves the text on the next
        // lookup.
        return UiText.Res(id)
    }

    // Only once a submit was tried, so a fresh form is not dressed in errors.
    val nameError: UiText.Res? get() = UiText.Res(R.string.onboarding_error_name)
        .takeIf { submitAttempted && (!login || needsName) && displayName.isBlank() }
}
