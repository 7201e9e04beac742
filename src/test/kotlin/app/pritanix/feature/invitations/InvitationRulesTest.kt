/*
 * Tests invitation and onboarding rules. Some tests read derived state: why a group link is
 * blocked, and the wording of sign-in errors. Others drive view models against a LocalBackend with
 * real repositories. signedInAs stores the session it opens so that the @After step can sign it
 * out before the backend is stopped.
 */
package app.pritanix.feature.invitations

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.core.ui.UiText
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.push.InMemorySocialUpdateBus
import app.pritanix.data.remote.dto.CreateInvitationRequestDto
import app.pritanix.data.remote.dto.InvitationTokenRequestDto
import app.pritanix.data.repository.AttentionRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.group.GroupInvitationPreview
import app.pritanix.feature.conversations.Repositories
import app.pritanix.settings.settle
import app.pritanix.settings.signOut
import app.pritanix.settings.signedIn
import app.pritanix.staging.R
import app.pritanix.stubs.Account
import app.pritanix.stubs.backend.LocalBackend
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InvitationRulesTest {
    /**
     * Started while the test instance is constructed; JUnit 4 creates an instance for every test,
     * so each test gets its own backend.
     */
    private val backend = LocalBackend().start()
    /**
     * Remains null in tests that never call signedInAs, and signOut then receives null.
     */
    private var session: SessionStore? = null

    /**
     * aFailedRefreshKeepsTheLoadedContacts has already shut the backend down, so in that test
     * shutdown is called a second time.
     */
    @After fun stop() {
        signOut(session)
        backend.shutdown()
    }

    /** The repositories of this phone, signed in as [email]. */
    private fun signedInAs(email: String): Repositories {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Signs the email in against this backend and returns the API together with the session
        // store.
        val (api, store) = signedIn(context, backend, email)
        session = store
        return Repositories(context, api, store)
    }

    /**
     * Only the membership, removal and two fullness flags vary; everything else is fixed.
     */
    private fun preview(member: Boolean = false, removed: Boolean = false, full: Boolean = false, freeSizeFull: Boolean = false) =
        GroupInvitationPreview("i", "c", "Group", "o", 3, 0L, member, removed, full, freeSizeFull, null)

    /** What stops a group link from being joined, in the order the code checks it. */
    @Test fun groupLinkBlockers() {
        // Being a member already outranks every blocker, so nothing blocks.
        assertNull(JoinPreviewUiState(preview = preview(member = true, removed = true, full = true)).blockedBy)
        // Removal is checked before fullness.
        assertEquals(JoinProblem.REMOVED, JoinPreviewUiState(preview = preview(removed = true, full = true)).blockedBy)
        // The free-size limit is reported ahead of plain fullness.
        assertEquals(JoinProblem.FREE_SIZE_FULL, JoinPreviewUiState(preview = preview(full = true, freeSizeFull = true)).blockedBy)
        assertEquals(JoinProblem.FULL, JoinPreviewUiState(preview = preview(full = true)).blockedBy)
        // A stored problem wins, except being offline or an unknown failure.
        assertEquals(JoinProblem.EXPIRED, JoinPreviewUiState(preview = preview(full = true), problem = JoinProblem.EXPIRED).blockedBy)
        // A stored OFFLINE problem is ignored, and with no flags set nothing blocks.
        assertNull(JoinPreviewUiState(preview = preview(), problem = JoinProblem.OFFLINE).blockedBy)
    }

    /**
     * Only the error, login mode, Google flag and notice vary among the positional arguments.
     */
    private fun onboarding(error: DomainError?, login: Boolean = false, viaGoogle: Boolean = false, notice: UiText? = null) =
        OnboardingUiState(
            "", "", "", login, false, error, false, false, false, null, false, false, 0, false, false, null,
            viaGoogle, notice, null, false,
        )

    /**
     * The cast assumes every error here is worded through a string resource.
     */
    private fun message(state: OnboardingUiState) = (state.errorMessage as UiText.Res).id

    /** The sign-in and sign-up failures worded for the user. */
    @Test fun onboardingErrorWording() {
        // A 409 reads as a password problem when the account came through Google, and as
        // email-in-use otherwise.
        assertEquals(R.string.account_error_google_password, message(onboarding(DomainError.Service(409, null), viaGoogle = true)))
        assertEquals(R.string.account_error_email_in_use, message(onboarding(DomainError.Service(409, null))))
        // A 401 means wrong credentials only in login mode; during sign-up it gets the generic
        // wording.
        assertEquals(R.string.account_error_wrong_login, message(onboarding(DomainError.Service(401, null), login = true)))
        assertEquals(R.string.account_error_generic, message(onboarding(DomainError.Service(401, null))))
        // A 429 gets the too-many wording even though the error carries a non-null detail.
        assertEquals(R.string.account_error_too_many, message(onboarding(DomainError.Service(429, "X"))))
        assertEquals(R.string.account_error_server, message(onboarding(DomainError.Service(503, null))))
        assertEquals(R.string.account_error_offline, message(onboarding(DomainError.Offline)))
        // A notice takes the error's place.
        assertEquals(R.string.onboarding_reset_needs_email,
            message(onboarding(DomainError.Offline, notice = UiText.Res(R.string.onboarding_reset_needs_email))))
        assertNull(onboarding(null).errorMessage)
    }

    /** The Invite tab keeps the contacts it loaded when a later refresh fails (the server is gone). */
    @Test fun aFailedRefreshKeepsTheLoadedContacts() {
        val ben = Account(backend, "ben@x.org")
        val repos = signedInAs("ana@x.org")
        // Ana accepts Ben's friend invitation through the raw API, so the relationship exists
        // before the view model first loads.
        runBlocking { repos.api.acceptInvitation(InvitationTokenRequestDto(ben.api.createInvitation(CreateInvitationRequestDto("FRIEND")).token)) }
        val model = InviteViewModel(
            repos.invitations, repos.friends, repos.partners, AttentionRepositoryImpl(repos.preferences), InMemorySocialUpdateBus(),
            repos.conversations, repos.identity, repos.media, repos.feedback,
        )
        // Waits for the first load, so a contact is in state before the backend stops.
        settle { model.uiState.value.relationships.isNotEmpty() }
        backend.shutdown()
        // This refresh runs with the server gone, so it must fail.
        model.refresh()
        settle { model.uiState.value.error != null }
        // The error is shown, but Ben is still listed.
        assertEquals(listOf(ben.userId), model.uiState.value.relationships.map { it.peerUserId })
    }

    /** The link of a group without a picture, opened after one with a picture, shows no picture. */
    @Test fun aGroupLinkWithoutAPictureDropsThePreviousPicture() {
        val repos = signedInAs("ana@x.org")
        // A tiny file is enough to upload, given as 1 by 1 pixels below.
        val picture = File(repos.context.cacheDir, "picture.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val (pictured, plain) = runBlocking {
            val avatar = (repos.media.uploadImage(picture.path, "image/png", 1, 1, false) as AppResult.Success).value.mediaId
            val groups = listOf("Pictured", "Plain").map { (repos.groups.createGroup(it) as AppResult.Success).value.conversationId }
            // Only the first group gets a picture.
            repos.groups.setPicture(groups[0], avatar)
            // Returns the short codes of the two new links, in the order pictured, then plain.
            groups.map { (repos.groups.createLink(it) as AppResult.Success).value.shortCode }
        }
        val model = JoinPreviewViewModel(repos.groups, repos.conversations, repos.media)
        model.load(pictured)
        settle { model.uiState.value.avatarPath != null }
        model.load(plain)
        // Waits on the name rather than the picture, so the check below runs after the second
        // preview has arrived.
        settle { model.uiState.value.preview?.name == "Plain" }
        assertNull(model.uiState.value.avatarPath)
    }
}
