// Part of the stand-in for the app's backend (see LocalBackend.kt): the in-memory records and the views
// that turn them into the app's wire shapes (field names of data/remote/dto).
package app.pritanix.stubs.backend

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** A sign-in account (what Firebase Auth would keep). */
class Account(val uid: String, var email: String, var password: String?, var displayName: String?) {
    var emailVerified = false
    var google = false
    var refreshToken = ""
    val createdAt = System.currentTimeMillis()
}

/** A registered user of the service (created on first device enrollment). */
class User(val userId: String, var displayName: String, val createdAt: Long) {
    var avatarMediaId: String? = null
    var avatarVersion = 0
    var role: String? = null
    var termsAcceptedAt: Long? = null
    var termsVersion: String? = null
    var grantUntil: Long? = null
    var grantForever = false
    var purchaseUntil: Long? = null
    var earlyAdopterAt: Long? = null
    val repairsUsed = mutableMapOf<String, Int>()
}

class Device(
    val deviceId: String,
    val userId: String,
    var installationId: String,
    var identityPublicKey: String,
    var name: String?,
    val createdAt: Long,
) {
    var revokedAt: Long? = null
    var fcmToken: String? = null
    var maxRevisionFormatVersion: Int? = null
}

class Relationship(val id: String, val a: String, val b: String, var type: String, val createdAt: Long) {
    fun other(userId: String) = if (a == userId) b else a
    fun has(userId: String) = a == userId || b == userId
}

class PeerRequest(val id: String, val kind: String, val from: String, val to: String, var status: String, val createdAt: Long)

class Invitation(
    val id: String, val inviter: String, val relationshipType: String, val token: String,
    val expiresAt: Long, val createdAt: Long,
) {
    var revokedAt: Long? = null
    var acceptanceCount = 0
}

class Member(val userId: String, var role: String, val joinedAt: Long)
class Removal(val userId: String, val removedAt: Long, var rejoinAllowed: Boolean)

class Streak(var days: Int, var lastDay: Long, var lastPostBy: String, var endsAt: Long)

class Conversation(val id: String, val type: String, val createdAt: Long) {
    var updatedAt = createdAt
    val members = linkedMapOf<String, Member>()
    var name: String? = null
    var ownerUserId: String? = null
    var membershipVersion = 1
    var avatarMediaId: String? = null
    val removals = linkedMapOf<String, Removal>()
    val hiddenFor = mutableSetOf<String>()
    var streak: Streak? = null
    var overFreeSizeSince: Long? = null
}

class GroupLink(
    val id: String, val conversationId: String, val shortCode: String, val token: String,
    val expiresAt: Long, val createdAt: Long,
) {
    var revokedAt: Long? = null
    var acceptanceCount = 0
}

class Note(val id: String, val conversationId: String, val creator: String, val createdAt: Long) {
    var backgroundMediaId: String? = null
    var backgroundIsPaper = false
    var backgroundColor: Int? = null
    var currentRevisionId: String? = null
    var currentSequence = 0
    var updatedAt = createdAt
    var liveStartedBy: String? = null
    var liveStartedAt: Long? = null
    var liveEnded = false
    var holdBy: String? = null
    var holdUntil: Long? = null
    var deleted = false
    val hiddenFor = mutableSetOf<String>()
    val revisions = mutableListOf<Revision>()
    val comments = mutableListOf<Comment>()
    var commentSequence = 0L
}

class Revision(
    val id: String, val noteId: String, val sequence: Int, val baseSequence: Int, val author: String,
    val device: String, val liveSessionId: String?, val roomId: String?, val contentHash: String,
    val parts: Map<String, String>, val formatVersion: Int, val createdAt: Long, val acceptedCommentIds: List<String>?,
)

class Comment(
    val id: String, val sequence: Long, val author: String, val device: String, val body: String,
    val clientCreatedAt: Long, val createdAt: Long, val roomId: String?,
)

/** A part of an upload the server has authorized: where it goes and what it must be. */
class Slot(val key: String, val size: Long, val sha256: String, val mimeType: String?)

class PendingRevision(val revisionId: String, val noteId: String, val userId: String, val slots: Map<String, Slot>, val expiresAt: Long)

class Media(
    val id: String, val owner: String, val mimeType: String, val size: Long, val width: Int, val height: Int,
    val sha256: String, val isPaper: Boolean, val createdAt: Long,
)

class PendingMedia(val media: Media, val slot: Slot, val expiresAt: Long)

class SavedSticker(val id: String, var mediaId: String, val createdAt: Long) { var deletedAt: Long? = null }

class AuditEntry(val id: String, val action: String, val at: Long, val actor: String, val target: String?, val expiresAt: Long?)

class BackendState(private val backend: LocalBackend) {
    val accounts = linkedMapOf<String, Account>()
    val users = linkedMapOf<String, User>()
    val devices = linkedMapOf<String, Device>()
    val relationships = linkedMapOf<String, Relationship>()
    val requests = linkedMapOf<String, PeerRequest>()
    val invitations = linkedMapOf<String, Invitation>()
    val conversations = linkedMapOf<String, Conversation>()
    val groupLinks = linkedMapOf<String, GroupLink>()
    val notes = linkedMapOf<String, Note>()
    val pendingRevisions = linkedMapOf<String, PendingRevision>()
    val media = linkedMapOf<String, Media>()
    val pendingMedia = linkedMapOf<String, PendingMedia>()
    val blobs = mutableMapOf<String, ByteArray>()
    val slots = mutableMapOf<String, Slot>()
    val stickers = mutableMapOf<String, LinkedHashMap<String, SavedSticker>>()
    val analytics = mutableMapOf<String, MutableMap<String, String>>()
    val audit = mutableListOf<AuditEntry>()
    var earlyAdopter = false
    val oobCodes = mutableMapOf<String, Pair<String, String>>()
    val liveSessions = linkedMapOf<String, LiveSession>()
    val liveInvites = linkedMapOf<String, LiveInvite>()

    private val idTokens = mutableMapOf<String, Pair<String, Long>>()
    private val secret = ByteArray(32).also { java.security.SecureRandom().nextBytes(it) }

    fun now() = backend.now()
    fun id(prefix: String) = backend.newId(prefix)

    // ---- tokens ----

    fun mintToken(account: Account): String {
        // Unlike a Firebase ID token, which is a Google-signed JWT checked by its signature, this
        // token is an opaque random string. Only this state's idTokens map can resolve it, and it
        // stops resolving TOKEN_LIFETIME after it is minted.
        val token = "idt." + randomToken()
        idTokens[token] = account.uid to now() + TOKEN_LIFETIME
        return token
    }

    fun accountForToken(token: String): Account? {
        val (uid, expiresAt) = idTokens[token] ?: return null
        if (expiresAt <= now()) return null
        return accounts[uid]
    }

    fun randomToken(): String {
        val bytes = ByteArray(18).also { java.security.SecureRandom().nextBytes(it) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    // ---- blobs and signed URLs ----

    fun sign(method: String, key: String, expiresAt: Long): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal("$method $key $expiresAt".toByteArray()))
    }

    fun signedUrl(method: String, key: String, expiresAt: Long): String =
        "${backend.url}blob/$key?exp=$expiresAt&sig=${sign(method, key, expiresAt)}"

    fun newSlot(size: Long, sha256: String, mimeType: String?): Slot {
        ensure(size >= 0 && size <= MAX_UPLOAD, 413, "TOO_LARGE")
        ensure(sha256.matches(Regex("[0-9a-fA-F]{64}")), 400, "VALIDATION_ERROR")
        return Slot(id("blob"), size, sha256.lowercase(), mimeType).also { slots[it.key] = it }
    }

    fun uploaded(slot: Slot): Boolean = blobs.containsKey(slot.key)

    // ---- users and relations ----

    fun user(userId: String): User = users[userId] ?: notFound()
    fun name(userId: String): String = users[userId]?.displayName ?: ""

    fun relationship(a: String, b: String): Relationship? = relationships.values.firstOrNull { it.has(a) && it.has(b) }
    fun partnerOf(userId: String): Relationship? = relationships.values.firstOrNull { it.has(userId) && it.type == "PARTNER" }

    fun activeDevices(userId: String) = devices.values.filter { it.userId == userId && it.revokedAt == null }

    fun artistUntil(user: User): Pair<Boolean, Long?> {
        val now = now()
        if (user.grantForever) return true to null
        if (earlyAdopter && user.earlyAdopterAt != null) return true to null
        val ends = listOfNotNull(user.grantUntil, user.purchaseUntil).filter { it > now }.maxOrNull()
        return (ends != null) to ends
    }

    fun isArtist(userId: String) = users[userId]?.let { artistUntil(it).first } == true

    fun repairsLeft(user: User): Int {
        val month = java.time.Instant.ofEpochMilli(now()).toString().substring(0, 7)
        val allowance = if (isArtist(user.userId)) ARTIST_REPAIRS else FREE_REPAIRS
        return (allowance - (user.repairsUsed[month] ?: 0)).coerceAtLeast(0)
    }

    fun useRepair(user: User) {
        val month = java.time.Instant.ofEpochMilli(now()).toString().substring(0, 7)
        user.repairsUsed[month] = (user.repairsUsed[month] ?: 0) + 1
    }

    /** Records an FCM data push to every active device of [userIds] (less [exceptDevice]). */
    fun push(userIds: Collection<String>, data: Map<String, String>, exceptDevice: String? = null) {
        for (userId in userIds) for (device in activeDevices(userId)) {
            if (device.deviceId != exceptDevice) backend.pushes += device.deviceId to data
        }
    }

    fun pushDevice(deviceId: String, data: Map<String, String>) {
        if (devices[deviceId]?.revokedAt == null) backend.pushes += deviceId to data
    }

    fun audit(action: String, actor: String, target: String?, expiresAt: Long? = null) {
        audit += AuditEntry(id("audit"), action, now(), actor, target, expiresAt)
    }

    // ---- conversations ----

    fun conversation(id: String): Conversation = conversations[id] ?: notFound()

    /** The conversation [id] when [userId] is a member; a stranger gets 404, a removed member 403. */
    fun memberConversation(id: String, userId: String): Conversation {
        val conversation = conversations[id] ?: notFound()
        if (userId !in conversation.members) {
            if (userId in conversation.removals) forbidden("NOT_A_MEMBER")
            notFound()
        }
        return conversation
    }

    fun directBetween(a: String, b: String): Conversation? = conversations.values.firstOrNull {
        it.type == "DIRECT" && it.members.keys == setOf(a, b)
    }

    fun ensureDirect(a: String, b: String): Pair<Conversation, Boolean> {
        directBetween(a, b)?.let { it.hiddenFor.remove(a); return it to false }
        val conversation = Conversation(id("conv"), "DIRECT", now())
        conversation.members[a] = Member(a, "MEMBER", now())
        conversation.members[b] = Member(b, "MEMBER", now())
        conversations[conversation.id] = conversation
        return conversation to true
    }

    fun overFreeSize(conversation: Conversation): Boolean =
        conversation.type == "GROUP" && conversation.members.size > FREE_GROUP_SIZE &&
            conversation.ownerUserId?.let { isArtist(it) } != true

    fun updateFreeSize(conversation: Conversation) {
        conversation.overFreeSizeSince = if (overFreeSize(conversation)) conversation.overFreeSizeSince ?: now() else null
    }

    fun postingPaused(conversation: Conversation): Boolean =
        overFreeSize(conversation) && (conversation.overFreeSizeSince ?: now()) + FREE_SIZE_GRACE <= now()

    fun streakView(conversation: Conversation, viewer: String): Map<String, Any?>? {
        val streak = conversation.streak ?: return null
        val now = now()
        return when {
            now <= streak.endsAt -> mapOf(
                "state" to "ACTIVE", "days" to streak.days, "endsAt" to streak.endsAt,
                "yourTurn" to (streak.lastPostBy != viewer),
            )
            now <= streak.endsAt + REPAIR_WINDOW -> mapOf(
                "state" to "LAPSED", "days" to streak.days, "repairableUntil" to streak.endsAt + REPAIR_WINDOW,
            )
            else -> null
        }
    }

    fun recordPost(conversation: Conversation, userId: String) {
        val now = now()
        val day = now / DAY
        val streak = conversation.streak
        conversation.streak = when {
            streak == null || now > streak.endsAt -> Streak(1, day, userId, now + DAY)
            else -> streak.apply {
                if (day != lastDay) { days += 1; lastDay = day }
                lastPostBy = userId
                endsAt = now + DAY
            }
        }
        conversation.updatedAt = now
    }

    fun conversationView(conversation: Conversation, viewer: String): Map<String, Any?> {
        val visible = notes.values.filter { it.conversationId == conversation.id && visibleTo(it, viewer) }
        val latest = visible.filter { it.currentRevisionId != null }.maxByOrNull { it.updatedAt }
        return mapOf(
            "conversationId" to conversation.id,
            "type" to conversation.type,
            "createdAt" to conversation.createdAt,
            "updatedAt" to conversation.updatedAt,
            "members" to conversation.members.values.map {
                mapOf("userId" to it.userId, "displayName" to name(it.userId), "role" to it.role)
            },
            "name" to conversation.name,
            "ownerUserId" to conversation.ownerUserId,
            "membershipVersion" to conversation.membershipVersion,
            "latestNote" to latest?.let {
                mapOf(
                    "noteId" to it.id, "revisionId" to it.currentRevisionId, "updatedAt" to it.updatedAt,
                    "comments" to commentSummary(it),
                )
            },
            "liveNotes" to visible.filter { it.liveStartedBy != null && !it.liveEnded }.map {
                mapOf("noteId" to it.id, "startedByUserId" to it.liveStartedBy, "startedAt" to it.liveStartedAt)
            },
            "streak" to streakView(conversation, viewer),
        )
    }

    fun groupView(conversation: Conversation, viewer: String): Map<String, Any?> {
        val over = overFreeSize(conversation)
        return mapOf(
            "conversationId" to conversation.id,
            "type" to conversation.type,
            "name" to (conversation.name ?: ""),
            "ownerUserId" to (conversation.ownerUserId ?: ""),
            "membershipVersion" to conversation.membershipVersion,
            "memberCount" to conversation.members.size,
            "myRole" to (conversation.members[viewer]?.role ?: "MEMBER"),
            "createdAt" to conversation.createdAt,
            "updatedAt" to conversation.updatedAt,
            "overFreeSize" to over,
            "postingPausesAt" to if (over) (conversation.overFreeSizeSince ?: now()) + FREE_SIZE_GRACE else null,
            "postingPaused" to postingPaused(conversation),
        )
    }

    // ---- notes ----

    fun visibleTo(note: Note, userId: String) = !note.deleted && userId !in note.hiddenFor

    /** The note [id] in a conversation [userId] belongs to. */
    fun memberNote(id: String, userId: String): Note {
        val note = notes[id] ?: notFound()
        if (note.deleted || userId in note.hiddenFor) notFound()
        memberConversation(note.conversationId, userId)
        return note
    }

    fun commentSummary(note: Note): Map<String, Any?>? {
        val latest = note.comments.lastOrNull() ?: return null
        return mapOf(
            "count" to note.comments.size,
            "latest" to mapOf(
                "commentId" to latest.id, "sequence" to latest.sequence, "authorUserId" to latest.author,
                "preview" to latest.body.take(PREVIEW_LENGTH), "createdAt" to latest.createdAt,
            ),
        )
    }

    fun noteView(note: Note): Map<String, Any?> = mapOf(
        "noteId" to note.id,
        "conversationId" to note.conversationId,
        "creatorUserId" to note.creator,
        "backgroundMediaId" to note.backgroundMediaId,
        "backgroundIsPaper" to note.backgroundIsPaper,
        "backgroundColor" to note.backgroundColor,
        "currentRevisionId" to note.currentRevisionId,
        "currentSequence" to note.currentSequence,
        "createdAt" to note.createdAt,
        "updatedAt" to note.updatedAt,
        "live" to note.liveStartedBy?.let {
            mapOf("startedByUserId" to it, "startedAt" to note.liveStartedAt, "ended" to note.liveEnded)
        },
        "comments" to commentSummary(note),
    )

    fun revisionView(revision: Revision): Map<String, Any?> = mapOf(
        "revisionId" to revision.id,
        "noteId" to revision.noteId,
        "sequence" to revision.sequence,
        "baseSequence" to revision.baseSequence,
        "authorUserId" to revision.author,
        "authorDeviceId" to revision.device,
        "liveSessionId" to revision.liveSessionId,
        "roomId" to revision.roomId,
        "contentHash" to revision.contentHash,
        "stickerCount" to revision.parts.keys.count { it.startsWith("sticker-") },
        "createdAt" to revision.createdAt,
        "acceptedCommentIds" to revision.acceptedCommentIds,
    )

    fun commentView(comment: Comment): Map<String, Any?> = mapOf(
        "commentId" to comment.id,
        "sequence" to comment.sequence,
        "authorUserId" to comment.author,
        "authorDeviceId" to comment.device,
        "body" to comment.body,
        "clientCreatedAt" to comment.clientCreatedAt,
        "createdAt" to comment.createdAt,
        "roomId" to comment.roomId,
    )

    fun mediaDownload(media: Media): Map<String, Any?> {
        val expiresAt = now() + URL_LIFETIME
        return mapOf(
            "mediaId" to media.id, "url" to signedUrl("GET", media.id, expiresAt), "expiresAt" to expiresAt,
            "sha256" to media.sha256, "mimeType" to media.mimeType, "size" to media.size,
        )
    }

    companion object {
        const val DAY = 24L * 60 * 60 * 1000
        const val TOKEN_LIFETIME = 60L * 60 * 1000
        const val URL_LIFETIME = 15L * 60 * 1000
        const val REPAIR_WINDOW = 2 * DAY
        const val FREE_REPAIRS = 1
        const val ARTIST_REPAIRS = 5
        const val FREE_GROUP_SIZE = 6
        const val GROUP_CAPACITY = 12
        const val FREE_SIZE_GRACE = 7 * DAY
        const val MAX_UPLOAD = 25L * 1024 * 1024
        const val PREVIEW_LENGTH = 120
        const val MAX_COMMENT_BYTES = 8192

        fun sha256Hex(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
    }
}
