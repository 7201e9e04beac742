package app.pritanix.feature.invitations

import app.pritanix.core.ui.UiText
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.group.GroupInvitationPreview
import app.pritanix.staging.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class InvitationRulesTest {
    private fun preview(member: Boolean = false, removed: Boolean = false, full: Boolean = false, freeSizeFull: Boolean = false) =
        GroupInvitationPreview("i", "c", "Group", "o", 3, 0L, member, removed, full, freeSizeFull, null)

    /** Job 33: what stops a group link from being joined, in the order the code checks it. */
    @Test fun groupLinkBlockers() {
        assertNull(JoinPreviewUiState(preview = preview(member = true, removed = true, full = true)).blockedBy)
        assertEquals(JoinProblem.REMOVED, JoinPreviewUiState(preview = preview(removed = true, full = true)).blockedBy)
        assertEquals(JoinProblem.FREE_SIZE_FULL, JoinPreviewUiState(preview = preview(full = true, freeSizeFull = true)).blockedBy)
        assertEquals(JoinProblem.FULL, JoinPreviewUiState(preview = preview(full = true)).blockedBy)
        // A stored problem wins, except being offline or an unknown failure.
        assertEquals(JoinProblem.EXPIRED, JoinPreviewUiState(preview = preview(full = true), problem = JoinProblem.EXPIRED).blockedBy)
        assertNull(JoinPreviewUiState(preview = preview(), problem = JoinProblem.OFFLINE).blockedBy)
    }

    private fun onboarding(error: DomainError?, login: Boolean = false, viaGoogle: Boolean = false, notice: UiText? = null) =
        OnboardingUiState(
            "", "", "", login, false, error, false, false, false, null, false, false, 0, false, false, null,
            viaGoogle, notice, null, false,
        )

    private fun message(state: OnboardingUiState) = (state.errorMessage as UiText.Res).id

    /** Job 19: the sign-in and sign-up failures worded for the user. */
    @Test fun onboardingErrorWording() {
        assertEquals(R.string.account_error_google_password, message(onboarding(DomainError.Service(409, null), viaGoogle = true)))
        assertEquals(R.string.account_error_email_in_use, message(onboarding(DomainError.Service(409, null))))
        assertEquals(R.string.account_error_wrong_login, message(onboarding(DomainError.Service(401, null), login = true)))
        assertEquals(R.string.account_error_generic, message(onboarding(DomainError.Service(401, null))))
        assertEquals(R.string.account_error_too_many, message(onboarding(DomainError.Service(429, "X"))))
        assertEquals(R.string.account_error_server, message(onboarding(DomainError.Service(503, null))))
        assertEquals(R.string.account_error_offline, message(onboarding(DomainError.Offline)))
        // A notice takes the error's place.
        assertEquals(R.string.onboarding_reset_needs_email,
            message(onboarding(DomainError.Offline, notice = UiText.Res(R.string.onboarding_reset_needs_email))))
        assertNull(onboarding(null).errorMessage)
    }
}
