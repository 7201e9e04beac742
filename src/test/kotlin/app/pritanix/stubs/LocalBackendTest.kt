package app.pritanix.stubs

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.pritanix.core.environment.AppEnvironment
import app.pritanix.core.environment.AppEnvironmentId
import app.pritanix.data.identity.FirebaseAccounts
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.identity.VerificationEmailSender
import app.pritanix.data.live.LiveRoomSockets
import app.pritanix.data.media.MediaTransfer
import app.pritanix.data.media.StorageRejectedException
import app.pritanix.data.remote.dto.AppendRevisionRequestDto
import app.pritanix.data.remote.dto.AuthorizeRevisionRequestDto
import app.pritanix.data.remote.dto.CreateFriendRequestDto
import app.pritanix.data.remote.dto.EnrollmentRequestDto
import app.pritanix.data.remote.dto.RevisionPartRequestDto
import app.pritanix.data.repository.AcceptGroupInvitation
import app.pritanix.data.repository.CreateInvitation
import app.pritanix.data.repository.LiveSignalingRepositoryImpl
import app.pritanix.data.repository.toDomainError
import app.pritanix.di.AppModule
import app.pritanix.domain.conversation.GroupRole
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.domain.live.RoomEvent
import app.pritanix.feature.conversations.Repositories
import app.pritanix.settings.signedIn
import app.pritanix.stubs.backend.LocalBackend
import com.google.firebase.auth.FirebaseAuth
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules of the local backend that the app rests on, through the app's own client and repositories. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalBackendTest {
    /**
     * Each test instance gets its own server, so accounts and state never carry over between
     * tests.
     */
    private val backend = LocalBackend().start()
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @After fun stop() = backend.shutdown()

    /**
     * Each access builds new Repositories over the account's own authenticated client, sharing the
     * context's session store.
     */
    private val Account.repositories get() = Repositories(context, api, SessionStore(context))

    private fun refusal(call: suspend () -> Any?): DomainError? = runBlocking {
        when (val result = runCatching { call() }.fold({ it }, { AppResult.Failure(it.toDomainError()) })) {
            is AppResult.Failure -> result.error
            else -> null
        }
    }

    /**
     * a creates a friend invitation and b accepts it by its token, the last path segment of the
     * invitation URL; acceptance must succeed.
     */
    private fun befriend(a: Repositories, b: Repositories) = runBlocking {
        val invitation = CreateInvitation(a.invitations, RelationshipType.FRIEND).create()
        assertTrue(b.invitations.accept(invitation.url.substringAfterLast('/')) is AppResult.Success)
    }

    /** The app's data layer, on the server that the setting names, signs up, signs in, makes a conversation and a note. */
    @Test fun theDataLayerSignsUpSignsInAndMakesAConversationWithANote() = runBlocking<Unit> {
        // With no addresses, signedIn signs no one in and only returns the app's client and
        // session store.
        val repos = signedIn(context, backend).let { (api, session) -> Repositories(context, api, session) }
        FirebaseAccounts(FirebaseAuth.getInstance(), VerificationEmailSender(AppModule.provideAppEnvironment())).signUp("ann@x.org", "secret1", "Ann")
        backend.verifyEmail("ann@x.org")
        // Signing in reports no error, which the repository gives as null, once the address is
        // verified.
        assertEquals(null, repos.identity.signInWithEmail("ann@x.org", "secret1"))
        assertEquals("Ann", (repos.identity.profile() as AppResult.Success).value.displayName)
        val group = (repos.groups.createGroup("Sketches") as AppResult.Success).value.conversationId
        val note = (repos.notes.create(group, null, null) as AppResult.Success).value.noteId
        assertEquals(group, backend.state.notes.getValue(note).conversationId)
        // Signs out so the shared session store is not left signed in.
        repos.identity.signOut()
    }

    @Test fun requestsNeedAValidTokenAndTheCallersOwnEnrolledDevice() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@x.org", "secret1")
        val token = FirebaseAuth.getInstance().currentUser!!.getIdToken(true).result.token!!
        val open = api(backend, deviceClient(token, null))
        // Enrols installation "i1" with the open client, which sends no device header, turning any
        // failure into its error.
        fun enroll(name: String?) = refusal { open.enrollInstallation("Bearer $token", EnrollmentRequestDto("i1", "k", displayName = name)) }
        // An unverified address is refused with 403 before the display name is checked.
        assertEquals(DomainError.Service(403, "EMAIL_NOT_VERIFIED"), enroll("Ann"))
        backend.verifyEmail("ann@x.org")
        // Once verified, a missing display name is the next refusal.
        assertEquals("DISPLAY_NAME_REQUIRED", (enroll(null) as DomainError.Service).code)
        val device = runBlocking { open.enrollInstallation("Bearer $token", EnrollmentRequestDto("i1", "k", displayName = "Ann")) }.deviceId
        // A second enrolled account supplies a device ID that belongs to someone else.
        val bob = Account(backend, "bob@x.org")

        // A forged token fails with 401. A valid token without a device, or with another user's
        // device, fails as DEVICE_NOT_REGISTERED, and only ann's own device gets her profile.
        assertEquals(401, (refusal { api(backend, deviceClient("forged", device)).profile() } as DomainError.Service).status)
        assertEquals("DEVICE_NOT_REGISTERED", (refusal { open.profile() } as DomainError.Service).code)
        assertEquals("DEVICE_NOT_REGISTERED", (refusal { api(backend, deviceClient(token, bob.deviceId)).profile() } as DomainError.Service).code)
        assertEquals("Ann", runBlocking { api(backend, deviceClient(token, device)).profile() }.displayName)
        // Reusing installation ID "i1" for another user conflicts with 409.
        assertEquals(DomainError.Service(409, "INSTALLATION_CONFLICT"), refusal { bob.api.enrollInstallation("Bearer ${bob.token}", EnrollmentRequestDto("i1", "k")) })
    }

    @Test fun invitationTokensWorkUntilRevokedAndNeverForTheirOwnMaker() = runBlocking {
        val ann = Account(backend, "ann@x.org").repositories
        val bob = Account(backend, "bob@x.org").repositories
        // The token is the last path segment of the invitation link.
        val link = CreateInvitation(ann.invitations, RelationshipType.PARTNER).create()
        val token = link.url.substringAfterLast('/')
        // The maker cannot accept their own invitation.
        assertEquals("SELF_INVITE", ((ann.invitations.accept(token) as AppResult.Failure).error as DomainError.Service).code)
        assertEquals("Ann", (bob.invitations.fetchPreview(token) as AppResult.Success).value.inviterDisplayName)
        assertEquals(RelationshipType.PARTNER, (bob.invitations.accept(token) as AppResult.Success).value.effectiveType)
        // Only the maker may revoke; bob's attempt is reported as not found.
        assertEquals(404, ((bob.invitations.revoke(link.invitationId) as AppResult.Failure).error as DomainError.Service).status)
        assertTrue(ann.invitations.revoke(link.invitationId) is AppResult.Success)
        // After revocation the same token is gone with 410 rather than unknown with 404.
        assertEquals(DomainError.Service(410, "INVITATION_EXPIRED"), (bob.invitations.fetchPreview(token) as AppResult.Failure).error)
        assertEquals(404, ((bob.invitations.fetchPreview("nothing") as AppResult.Failure).error as DomainError.Service).status)
    }

    @Test fun groupRolesDecideWhoMayManageWhom() = runBlocking {
        val (owner, admin, member) = listOf("o", "a", "m").map { Account(backend, "$it@x.org") }
        val (o, a, m) = listOf(owner, admin, member).map { it.repositories }
        // The owner must be friends with both before adding them to the group.
        listOf(a, m).forEach { befriend(o, it) }
        val group = (o.groups.createGroup("Crew") as AppResult.Success).value.conversationId
        listOf(admin, member).forEach { o.groups.addMember(group, it.userId) }
        // Gives the service status of a failure, or null for success or for a failure that is not
        // a service error.
        fun AppResult<*>.status() = ((this as? AppResult.Failure)?.error as? DomainError.Service)?.status
        // A member cannot change roles, but the owner can promote admin.
        assertEquals(403, m.groups.setRole(group, admin.userId, GroupRole.ADMIN).status())
        assertEquals(null, o.groups.setRole(group, admin.userId, GroupRole.ADMIN).status())
        assertEquals(403, m.groups.rename(group, "Mine").status())
        // An admin cannot remove the owner but may remove a member.
        assertEquals(403, a.groups.removeMember(group, owner.userId).status())
        assertEquals(null, a.groups.removeMember(group, member.userId).status())
        // The removed member is now refused by the server itself.
        assertEquals("NOT_A_MEMBER", (refusal { member.api.groupMembers(group) } as DomainError.Service).code)

        val code = (a.groups.createLink(group) as AppResult.Success).value.shortCode
        // A removed member cannot rejoin through a link until an admin allows it, after which they
        // come back as a plain member.
        assertEquals("REMOVED_FROM_GROUP", (refusal { AcceptGroupInvitation(m.groups, code).accept() } as DomainError.Service).code)
        a.groups.allowRejoin(group, member.userId)
        assertEquals(GroupRole.MEMBER, AcceptGroupInvitation(m.groups, code).accept().myRole)
        // After the transfer, admin sees itself as owner.
        o.groups.transferOwnership(group, admin.userId)
        assertEquals(GroupRole.OWNER, (a.groups.load(group) as AppResult.Success).value.myRole)
    }

    @Test fun aRevisionCommitsOnlyOnceEveryPartIsUploadedUnderItsSignature() = runBlocking {
        val ann = Account(backend, "ann@x.org")
        val bob = Account(backend, "bob@x.org")
        val annRepositories = ann.repositories
        befriend(annRepositories, bob.repositories)
        val conversation = ann.api.ensureDirectConversation(CreateFriendRequestDto(bob.userId)).conversationId
        val note = (annRepositories.notes.create(conversation, null, null) as AppResult.Success).value.noteId
        // Each part file holds one character, the first letter of its name, so delta and overlay
        // differ in content.
        val parts = listOf("delta", "overlay", "composite").associateWith { File(context.cacheDir, it).apply { writeText(it.take(1)) } }
        // Declares a part as one byte long with the SHA-256 of its file.
        fun part(name: String) = RevisionPartRequestDto(1, MediaTransfer.sha256Of(parts.getValue(name)))
        val auth = ann.api.authorizeRevision(note, AuthorizeRevisionRequestDto(part("delta"), part("overlay"), part("composite")))
        // The commit request names the upload token, index 0 and the delta's hash.
        val append = AppendRevisionRequestDto(auth.uploadToken, 0, part("delta").sha256)
        val transfer = MediaTransfer(OkHttpClient())
        fun upload(name: String, file: File = parts.getValue(name), url: String = auth.uploads.getValue(name).url) =
            runCatching { transfer.upload(url, auth.uploads.getValue(name).headers, file, "application/octet-stream") }.exceptionOrNull()

        // Uploading overlay's bytes to the delta's URL is rejected with 400, since they do not
        // match what was authorised.
        assertEquals(400, (upload("delta", parts.getValue("overlay")) as StorageRejectedException).status)
        // Tampering with the signature in the upload URL is rejected with 403.
        assertEquals(403, (upload("delta", url = auth.uploads.getValue("delta").url.replace("sig=", "sig=x")) as StorageRejectedException).status)
        assertEquals(null, upload("delta"))
        // Committing with only delta uploaded is refused with 409 UPLOAD_INCOMPLETE.
        assertEquals(DomainError.Service(409, "UPLOAD_INCOMPLETE"), refusal { ann.api.appendRevision(note, append) })
        listOf("overlay", "composite").forEach { upload(it) }
        // With all three parts uploaded, the first revision commits as sequence 1.
        assertEquals(1, ann.api.appendRevision(note, append).sequence)
        // Bob's device receives a NEW_NOTE push for the committed revision.
        assertEquals("NEW_NOTE", backend.pushes.last { it.first == bob.deviceId }.second["eventType"])
    }

    @Test fun aLiveSessionAdmitsOnlyTheConversationsMembers() = runBlocking {
        val (ann, bob, eve) = listOf("ann", "bob", "eve").map { Account(backend, "$it@x.org") }
        befriend(ann.repositories, bob.repositories)
        val conversation = ann.api.ensureDirectConversation(CreateFriendRequestDto(bob.userId)).conversationId
        // Builds a signalling repository over the account's own client, with room sockets in the
        // LOCAL environment.
        fun signaling(who: Account) = LiveSignalingRepositoryImpl(who.api, Dispatchers.IO,
            LiveRoomSockets(who.client, Json { ignoreUnknownKeys = true }, AppEnvironment(AppEnvironmentId.LOCAL, null)))
        val session = (signaling(ann).open(conversation, null) as AppResult.Success).value.sessionId
        // Eve is not in the conversation: joining gives 404, and her room socket's first event is
        // a close with code 4410.
        assertEquals(404, ((signaling(eve).join(session) as AppResult.Failure).error as DomainError.Service).status)
        assertEquals(RoomEvent.Closed(4410), signaling(eve).rooms.connect(session).first())
        // Bob, a member, joins and is first told who is present.
        assertTrue(signaling(bob).join(session) is AppResult.Success)
        assertTrue(signaling(bob).rooms.connect(session).first() is RoomEvent.Present)
    }
}
