/*
 * Handles Firebase messaging callbacks. A new registration token only schedules a token-sync job.
 * Each data message goes through a fixed chain of eventType checks in onMessageReceived, and the
 * first branch that matches handles the message and returns. Depending on the event, a branch
 * feeds in-memory buses (live nudges, live invites, live notes, note and social updates), posts a
 * system notification, enqueues a unique WorkManager job, or starts repository refreshes.
 * Refreshes run either on pushScope, which onDestroy cancels, or inside runBlocking on the calling
 * thread. The muted check decides whether a conversation's push may notify, and syncForPush
 * reloads the data a note push points at.
 */
package app.pritanix.data.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest

import app.pritanix.core.ui.UiText
import app.pritanix.data.billing.EntitlementRepositoryImpl
import app.pritanix.data.identity.SessionStore
import app.pritanix.data.live.InMemorySignalNudgeBus
import app.pritanix.data.preferences.MutedConversationsStore
import app.pritanix.data.repository.AttentionRepositoryImpl
import app.pritanix.data.repository.CommentRepositoryImpl
import app.pritanix.data.repository.InvitationRepositoryImpl
import app.pritanix.data.repository.LocalConversationRemoval
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.PendingLiveInvite
import app.pritanix.domain.live.SignalNudge
import app.pritanix.domain.note.LiveNote
import app.pritanix.domain.note.LiveNotes
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.widget.WidgetRefreshScheduler
import app.pritanix.staging.R

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import dagger.hilt.android.AndroidEntryPoint

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Receives Firebase registration tokens and data pushes. Token sync is delegated to WorkManager;
 * each push event is routed to its live bus, system notification or background sync.
 */
@AndroidEntryPoint(FirebaseMessagingService::class)
class NibiMessagingService : Hilt_NibiMessagingService() {
    /**
     * Its scheduleSync is the only work onNewToken does; the token string itself is not passed on
     * from here.
     */
    @Inject lateinit var pushTokenScheduler: WorkManagerPushTokenScheduler
    @Inject lateinit var session: SessionStore
    /**
     * Every note event that reaches the end of onMessageReceived is scheduled here, whatever its
     * type: deleted, removed revision or any other.
     */
    @Inject lateinit var pushSync: WorkManagerNotePushSyncScheduler
    /**
     * Receives the update built by toNoteUpdate. Foreground note pushes, deletions and removed
     * revisions all publish here.
     */
    @Inject lateinit var noteUpdates: InMemoryNoteUpdateBus
    /**
     * Published with no payload after invitation, partner, group revocation, relationship and
     * profile pushes. It is called right after the background work is launched, not after that
     * work finishes.
     */
    @Inject lateinit var socialUpdates: InMemorySocialUpdateBus
    @Inject lateinit var widgetRefresh: WidgetRefreshScheduler
    @Inject lateinit var noteNotifications: NoteNotifications
    @Inject lateinit var invitationNotifications: InvitationNotifications
    @Inject lateinit var commentNotifications: CommentNotifications
    @Inject lateinit var partnerNotifications: PartnerNotifications
    @Inject lateinit var replyReminders: ReplyReminderNotifications
    @Inject lateinit var entitlements: EntitlementRepositoryImpl
    @Inject lateinit var notes: NoteRepository
    @Inject lateinit var nudges: InMemorySignalNudgeBus
    /**
     * The live invite branch reads this coordinator's inbox, foreground, drawing and answers
     * members directly and writes its pending list.
     */
    @Inject lateinit var liveInvites: LiveInviteCoordinator
    @Inject lateinit var liveNotes: LiveNotes
    @Inject lateinit var comments: CommentRepositoryImpl
    @Inject lateinit var conversations: ConversationRepository
    @Inject lateinit var invitations: InvitationRepositoryImpl
    /**
     * Only its workManager is used, to enqueue the unique group-access-revoked job.
     */
    @Inject lateinit var groupAccessRevoked: WorkManagerGroupAccessRevokedScheduler
    @Inject lateinit var groupNotifications: GroupNotifications
    // Per-conversation mute (device-local): a push for a muted conversation posts no system
    // notification.
    @Inject lateinit var mutedConversations: MutedConversationsStore
    @Inject lateinit var attention: AttentionRepositoryImpl
    @Inject lateinit var conversationRemoval: LocalConversationRemoval
    /**
     * Only its workManager is used, to enqueue the unique profile refresh job for each user.
     */
    @Inject lateinit var profileRefresh: WorkManagerProfileRefreshScheduler
    /**
     * Background work from push branches runs here on the IO dispatcher. The SupervisorJob keeps
     * one failed child from cancelling the others. Because onDestroy cancels the scope, a launch
     * still running when the service is destroyed is cancelled.
     */
    private val pushScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * A token change only triggers the scheduled sync; no session check or message routing happens
     * on this path.
     */
    override fun onNewToken(token: String) = pushTokenScheduler.scheduleSync()

    override fun onMessageReceived(message: RemoteMessage) {
        // The enrollment is read on the messaging thread. Both a thrown error and a null result
        // drop the message before any branch runs, so no bus, notification or sync is touched. The
        // value itself is only checked for null.
        val enrollment = runCatching { runBlocking { session.enrollment() } }.getOrNull() ?: return
        // Live co-presence nudge: routed to the live layer only; it schedules no sync job.
        val nudgeData = message.data
        // A nudge is built only when the type matches and sessionId is non-blank. A missing
        // conversationId or fromDeviceId becomes an empty string, and a blank noteId or
        // messageType becomes null. Example: a SILENT_SIGNAL_NUDGE with sessionId "" yields null
        // and falls through to the later checks.
        val nudge = if (nudgeData["eventType"] == "SILENT_SIGNAL_NUDGE") {
            nudgeData["sessionId"]?.takeIf { it.isNotBlank() }?.let { sessionId ->
                SignalNudge(
                    sessionId,
                    nudgeData["conversationId"] ?: "",
                    nudgeData["noteId"]?.takeIf { it.isNotBlank() },
                    nudgeData["fromDeviceId"] ?: "",
                    nudgeData["messageType"]?.takeIf { it.isNotBlank() },
                )
            }
        } else {
            null
        }
        // A valid nudge goes to the nudge bus and nothing else: no notification, no sync, no
        // widget refresh.
        if (nudge != null) { nudges.onNudge(nudge); return }
        // Live invite, its cancel, or an answer becoming available: handled by the live invite
        // coordinator instead of a sync job.
        val inviteData = message.data
        // Each invite type needs a non-blank inviteId. LIVE_INVITE also needs a non-blank noteId
        // and an expiresAt that parses as a Long. When any of these is missing, livePush is null
        // and the message continues down the chain.
        val livePush: LiveInvitePush? = when (inviteData["eventType"]) {
            "LIVE_INVITE" -> {
                val inviteId = inviteData["inviteId"]?.takeIf { it.isNotBlank() }
                val noteId = inviteData["noteId"]?.takeIf { it.isNotBlank() }
                // Example: expiresAt "1700" parses to 1700L, while "soon" or a missing value gives
                // null, and the whole invite is dropped.
                val expiresAt = inviteData["expiresAt"]?.toLongOrNull()
                if (inviteId != null && noteId != null && expiresAt != null) {
                    LiveInvitePush.Asked(
                        PendingLiveInvite(
                            inviteId,
                            inviteData["conversationId"] ?: "",
                            noteId,
                            expiresAt,
                            inviteData["roomId"] ?: "",
                            inviteData["senderUserId"] ?: "",
                            inviteData["senderDisplayName"] ?: "",
                        ),
                    )
                } else {
                    null
                }
            }
            "LIVE_INVITE_CANCEL" -> inviteData["inviteId"]?.takeIf { it.isNotBlank() }?.let { LiveInvitePush.Withdrawn(it) }
            "LIVE_ANSWER_AVAILABLE" -> inviteData["inviteId"]?.takeIf { it.isNotBlank() }?.let { LiveInvitePush.Answered(it) }
            else -> null
        }
        if (livePush != null) {
            // Only the push type is logged, never its payload.
            println("NibiLivePush: ${livePush::class.simpleName} foreground=${liveInvites.foreground.isForeground()}")
            when (livePush) {
                is LiveInvitePush.Asked -> {
                    val inbox = liveInvites.inbox
                    val invite = livePush.invite
                    // The inbox is pruned before the forgotten and expiry checks below read it.
                    inbox.prune()
                    // A forgotten or already expired invite is not recorded again.
                    if (!inbox.forgotten.containsKey(invite.inviteId) && invite.expiresAtMillis > inbox.clock()) {
                        // Any entry with the same inviteId is removed before the new one is added,
                        // so a repeated push leaves one entry holding the latest data. The list is
                        // then ordered by expiry, soonest first. Example: pending [A expiring at
                        // 200] plus B expiring at 100 becomes [B, A].
                        inbox._pending.value = (inbox._pending.value.filter { it.inviteId != invite.inviteId } + invite)
                            .sortedWith(compareBy<PendingLiveInvite> { it.expiresAtMillis })
                        // While the coordinator reports drawing as true, the invite is only
                        // recorded in the pending list and not posted.
                        if (!liveInvites.drawing.value) liveInvites.post(invite)
                    }
                }
                is LiveInvitePush.Withdrawn -> liveInvites.forget(livePush.inviteId)
                is LiveInvitePush.Answered -> liveInvites.answers.onAnswerAvailable(livePush.inviteId)
            }
            // The branch returns even when nothing was recorded, such as a forgotten or expired
            // invite, so a live push never reaches the sync branches below.
            return
        }
        // Live note sessions: a started or ended co-writing session in a conversation.
        val liveNoteData = message.data
        val liveNoteType = liveNoteData["eventType"]
        // Ended needs only conversationId and noteId. Started also needs a non-blank senderUserId,
        // and a missing or unparseable startedAt becomes 0. A Started push without a sender yields
        // null and falls through.
        val liveNoteEvent: LiveNoteEvent? = if (liveNoteType == "LIVE_NOTE_STARTED" || liveNoteType == "LIVE_NOTE_ENDED") {
            val conversationId = liveNoteData["conversationId"]?.takeIf { it.isNotBlank() }
            val noteId = liveNoteData["noteId"]?.takeIf { it.isNotBlank() }
            if (conversationId == null || noteId == null) {
                null
            } else if (liveNoteType == "LIVE_NOTE_ENDED") {
                LiveNoteEvent.Ended(conversationId, noteId)
            } else {
                liveNoteData["senderUserId"]?.takeIf { it.isNotBlank() }?.let { senderUserId ->
                    LiveNoteEvent.Started(
                        LiveNote(noteId, conversationId, senderUserId, liveNoteData["startedAt"]?.toLongOrNull() ?: 0L),
                    )
                }
            }
        } else {
            null
        }
        if (liveNoteEvent != null) {
            when (liveNoteEvent) {
                is LiveNoteEvent.Started -> liveNotes.started(liveNoteEvent.note)
                is LiveNoteEvent.Ended -> liveNotes.end(liveNoteEvent.conversationId, liveNoteEvent.noteId)
            }
            return
        }
        // A peer accepted our invitation: post a "connected" notification and refresh the inbox.
        val invitationData = message.data
        // Any INVITATION_ACCEPTED push builds an event, even with every field empty, so this
        // branch always handles that type.
        val invitationEvent = if (invitationData["eventType"] == "INVITATION_ACCEPTED") {
            InvitationAcceptedEvent(
                invitationData["conversationId"] ?: "",
                invitationData["peerUserId"] ?: "",
                invitationData["peerDisplayName"] ?: "",
                invitationData["relationshipType"] ?: "",
            )
        } else {
            null
        }
        if (invitationEvent != null) {
            val context = invitationNotifications.context
            val conversationId = invitationEvent.conversationId
            // Below Android 13 there is no runtime notification permission. From Android 13 on,
            // POST_NOTIFICATIONS must be granted, or the notification is skipped while the refresh
            // and publish below still run.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ActivityCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
            ) {
                // The channel is created on every such push. Recreating an existing channel id
                // updates its name and description but keeps the importance the user may have
                // changed.
                context.getSystemService(NotificationManager::class.java)?.let { manager ->
                    val channel = NotificationChannel(
                        "invitations",
                        context.getString(R.string.notif_channel_invitations),
                        NotificationManager.IMPORTANCE_DEFAULT,
                    )
                    channel.description = context.getString(R.string.notif_channel_invitations_description)
                    manager.createNotificationChannel(channel)
                }
                // This one UiText serves both as the notification title and as the argument inside
                // the body string.
                val title = nameOrSomeone(invitationEvent.peerDisplayName)
                val body = UiText.Res(
                    if (invitationEvent.relationshipType == "PARTNER") R.string.notif_invite_partner else R.string.notif_invite_friend,
                    title,
                )
                // A blank conversationId falls back to the home deep link, so the notification
                // still opens the app.
                val uri = Uri.parse(if (conversationId.isNotBlank()) "nibi://conversation/$conversationId" else "nibi://home")
                // Setting the package keeps the VIEW intent inside this app. CLEAR_TOP together
                // with NEW_TASK lets it open from a service context.
                val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                    setPackage(context.packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                val notification = NotificationCompat.Builder(context, "invitations")
                    .setSmallIcon(R.drawable.ic_stat_nibi)
                    .setContentTitle(title.resolve(context))
                    .setContentText(body.resolve(context))
                    .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentIntent(
                        PendingIntent.getActivity(
                            context,
                            conversationId.hashCode(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        ),
                    )
                    .build()
                // Notifications are keyed by tag plus id. A later invitation push for the same
                // conversation replaces this one, while group (3) and reminder (5) notifications
                // for that conversation stay beside it.
                NotificationManagerCompat.from(context).notify(conversationId, 2, notification)
            }
            // Both steps run one after the other. Each is wrapped on its own, so a failed
            // conversation sync still lets waitForLocalChanges run.
            pushScope.launch {
                runCatching { conversations.syncConversations() }
                runCatching { notes.waitForLocalChanges() }
            }
            socialUpdates.publish()
            return
        }
        // This link is used for every partner proposal, and for acceptances whose peerUserId is
        // blank.
        val partnersDeepLink = "nibi://invite?invitePane=contacts"
        val proposedData = message.data
        // Any PARTNER_PROPOSED push builds an event even when its fields are empty. A missing
        // requestId becomes an empty string.
        val partnerProposedEvent = if (proposedData["eventType"] == "PARTNER_PROPOSED") {
            PartnerProposedEvent(
                proposedData["requestId"] ?: "",
                proposedData["requesterUserId"] ?: "",
                proposedData["requesterDisplayName"] ?: "",
            )
        } else {
            null
        }
        if (partnerProposedEvent != null) {
            val title = nameOrSomeone(partnerProposedEvent.requesterDisplayName)
            partnerNotifications.show(
                Pair(title, UiText.Res(R.string.notif_partner_proposed, title)),
                partnerProposedEvent.requestId,
                partnersDeepLink,
            )
            // Only the inbox is synced for a proposal. Unlike an acceptance, the notes are not
            // touched.
            pushScope.launch { runCatching { conversations.syncInbox() } }
            socialUpdates.publish()
            return
        }
        // A partner proposal we sent was accepted: deep-link to the new partner when known.
        val acceptedData = message.data
        val partnerAcceptedEvent = if (acceptedData["eventType"] == "PARTNER_ACCEPTED") {
            PartnerAcceptedEvent(
                acceptedData["requestId"] ?: "",
                acceptedData["peerUserId"] ?: "",
                acceptedData["peerDisplayName"] ?: "",
            )
        } else {
            null
        }
        if (partnerAcceptedEvent != null) {
            val peerDisplayName = partnerAcceptedEvent.peerDisplayName
            val peerUserId = partnerAcceptedEvent.peerUserId
            val title = nameOrSomeone(peerDisplayName)
            val link = if (peerUserId.isNotBlank()) {
                Uri.Builder().scheme("nibi").authority("partnered")
                    .appendQueryParameter("peerUserId", peerUserId)
                    .appendQueryParameter("name", peerDisplayName)
                    .build().toString()
            } else {
                partnersDeepLink
            }
            partnerNotifications.show(
                Pair(title, UiText.Res(R.string.notif_partner_accepted, title)),
                partnerAcceptedEvent.requestId,
                link,
            )
            // The inbox sync, the wait for local note changes and the invalidation of accepted
            // partner users run in this order. A failure in one step does not stop the next.
            pushScope.launch {
                runCatching { conversations.syncInbox() }
                runCatching { notes.waitForLocalChanges() }
                runCatching { notes.invalidateAcceptedPartnerUsers() }
            }
            socialUpdates.publish()
            return
        }
        // A group roster, name, or ownership changed.
        val groupChangedData = message.data
        val groupChangedEvent = if (groupChangedData["eventType"] == "GROUP_CHANGED") {
            // A GROUP_CHANGED push without a non-blank conversationId builds no event and falls
            // through to the later checks.
            groupChangedData["conversationId"]?.takeIf { it.isNotBlank() }?.let { conversationId ->
                GroupChangedEvent(
                    conversationId,
                    groupChangedData["change"] ?: "",
                    groupChangedData["groupName"] ?: "",
                    groupChangedData["actorDisplayName"] ?: "",
                    groupChangedData["targetDisplayName"] ?: "",
                )
            }
        } else {
            null
        }
        if (groupChangedEvent != null) {
            val conversationId = groupChangedEvent.conversationId
            // A muted conversation still refreshes below, but posts no system notification.
            if (!muted(conversationId)) {
                val context = groupNotifications.context
                val groupName = groupChangedEvent.groupName
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                    ActivityCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
                ) {
                    groupNotifications.ensureChannel()
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("nibi://conversation/$conversationId")).apply {
                        setPackage(context.packageName)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    // The title is the raw group name, or the generic group title string when the
                    // name is blank.
                    val title = groupName.ifBlank { context.getString(R.string.notif_group_title) }
                    val actor = nameOrSomeone(groupChangedEvent.actorDisplayName)
                    // A blank target name becomes the lower-case "someone" string, and a blank
                    // group name becomes the "the group" string. Both fallbacks feed into the body
                    // formats below.
                    val target: UiText = groupChangedEvent.targetDisplayName.takeIf { it.isNotBlank() }
                        ?.let { UiText.Raw(it) } ?: UiText.Res(R.string.contacts_someone_lower)
                    val group: UiText = groupName.takeIf { it.isNotBlank() }
                        ?.let { UiText.Raw(it) } ?: UiText.Res(R.string.notif_group_the_group)
                    // Each known change value picks a format with its own arguments. Any other
                    // value, including an empty one, gets the generic changed message with only
                    // the group.
                    val body = when (groupChangedEvent.change) {
                        "ROLE_CHANGED" -> UiText.Res(R.string.notif_group_role, actor, target, group)
                        "MEMBER_LEFT" -> UiText.Res(R.string.notif_group_left, target, group)
                        "MEMBER_JOINED" -> UiText.Res(R.string.notif_group_joined, target, group)
                        "MEMBER_REMOVED" -> UiText.Res(R.string.notif_group_removed, actor, target, group)
                        "OWNERSHIP_TRANSFERRED" -> UiText.Res(R.string.notif_group_owner, actor, target, group)
                        "RENAMED" -> UiText.Res(
                            R.string.notif_group_renamed,
                            actor,
                            groupName.takeIf { it.isNotBlank() }?.let { UiText.Raw(it) } ?: target,
                        )
                        else -> UiText.Res(R.string.notif_group_changed, group)
                    }
                    val notification = NotificationCompat.Builder(context, "groups")
                        .setSmallIcon(R.drawable.ic_stat_nibi)
                        .setContentTitle(title)
                        .setContentText(body.resolve(context))
                        .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(
                            PendingIntent.getActivity(
                                context,
                                conversationId.hashCode(),
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                            ),
                        )
                        .build()
                    // Id 3 with the conversation tag means a newer group change replaces the
                    // previous one for the same group. The access-revoked notification shares this
                    // slot.
                    NotificationManagerCompat.from(context).notify(conversationId, 3, notification)
                }
            }
            // The conversation sync runs whether or not the conversation is muted or a
            // notification was posted.
            pushScope.launch { runCatching { conversations.syncConversations() } }
            return
        }
        // This device lost access to a group: notify once and defer the membership refresh to a
        // WorkManager job.
        val revokedData = message.data
        // A missing or unparseable membershipVersion becomes 0, and a blank conversationId means
        // no event.
        val groupAccessRevokedEvent = if (revokedData["eventType"] == "GROUP_ACCESS_REVOKED") {
            revokedData["conversationId"]?.takeIf { it.isNotBlank() }?.let { conversationId ->
                GroupAccessRevokedEvent(
                    revokedData["membershipVersion"]?.toIntOrNull() ?: 0,
                    conversationId,
                    revokedData["groupName"] ?: "",
                )
            }
        } else {
            null
        }
        // Mute is not consulted on this path. Only the notification permission decides whether the
        // revocation is shown.
        if (groupAccessRevokedEvent != null) {
            val conversationId = groupAccessRevokedEvent.conversationId
            val context = groupNotifications.context
            val groupName = groupAccessRevokedEvent.groupName
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ActivityCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
            ) {
                groupNotifications.ensureChannel()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("nibi://conversation/$conversationId")).apply {
                    setPackage(context.packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                val group: UiText = groupName.takeIf { it.isNotBlank() }
                    ?.let { UiText.Raw(it) } ?: UiText.Res(R.string.notif_group_the_group)
                val notification = NotificationCompat.Builder(context, "groups")
                    .setSmallIcon(R.drawable.ic_stat_nibi)
                    .setContentTitle(groupName.ifBlank { context.getString(R.string.notif_group_title) })
                    .setContentText(UiText.Res(R.string.notif_group_revoked, group).resolve(context))
                    .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentIntent(
                        PendingIntent.getActivity(
                            context,
                            conversationId.hashCode(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        ),
                    )
                    .build()
                NotificationManagerCompat.from(context).notify(conversationId, 3, notification)
            }
            // The job waits for a connection and retries with exponential backoff starting at 30
            // seconds. Its only input is the conversation id.
            val request = OneTimeWorkRequest.Builder(GroupAccessRevokedWorker::class.java)
                .setInputData(Data.Builder().putString("conversationId", conversationId).build())
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
                .build()
            // One unique name per conversation. With REPLACE, a second revocation push for the
            // same group cancels the pending job and enqueues a fresh one.
            groupAccessRevoked.workManager.enqueueUniqueWork(
                "group-access-revoked-$conversationId",
                ExistingWorkPolicy.REPLACE,
                request,
            )
            // Alongside the deferred job, the group state is refreshed right away with the pushed
            // membership version.
            pushScope.launch {
                runCatching {
                    conversations.refreshGroupState(
                        groupAccessRevokedEvent.conversationId,
                        groupAccessRevokedEvent.membershipVersion,
                    )
                }
            }
            socialUpdates.publish()
            return
        }
        // A relationship was removed: refresh conversations and relationships in the background.
        val removedData = message.data
        // The event needs a non-blank peerUserId. A blank removedConversationId becomes null, and
        // then no local conversation is forgotten.
        val relationshipRemovedEvent = if (removedData["eventType"] == "RELATIONSHIP_REMOVED") {
            removedData["peerUserId"]?.takeIf { it.isNotBlank() }?.let { peerUserId ->
                RelationshipRemovedEvent(peerUserId, removedData["removedConversationId"]?.takeIf { it.isNotBlank() })
            }
        } else {
            null
        }
        if (relationshipRemovedEvent != null) {
            pushScope.launch {
                runCatching { conversations.syncConversations() }
                runCatching { invitations.relationships() }
                // The local conversation is forgotten only after both refreshes have been
                // attempted, and null is passed as the second argument.
                relationshipRemovedEvent.removedConversationId?.let {
                    conversationRemoval.forget(it, null)
                }
            }
            socialUpdates.publish()
            return
        }
        // Reply reminder: a gentle nudge to answer a conversation, with the streak when one exists.
        val reminderData = message.data
        // A missing or unparseable streakDays becomes 0, which selects the reminder text without a
        // streak.
        val replyReminderEvent = if (reminderData["eventType"] == "REPLY_REMINDER") {
            ReplyReminderEvent(
                reminderData["streakDays"]?.toIntOrNull() ?: 0,
                reminderData["conversationId"] ?: "",
                reminderData["senderDisplayName"] ?: "",
            )
        } else {
            null
        }
        if (replyReminderEvent != null) {
            if (!muted(replyReminderEvent.conversationId)) {
                val context = replyReminders.context
                val conversationId = replyReminderEvent.conversationId
                // A blank conversationId posts nothing, because it could not build the deep link
                // or the notification tag. The reminder activation below still runs.
                if (conversationId.isNotBlank() && (
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                            ActivityCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
                        )
                ) {
                    replyReminders.ensureChannel()
                    val title = nameOrSomeone(replyReminderEvent.senderDisplayName)
                    val streakDays = replyReminderEvent.streakDays
                    // Example: streakDays 7 passes "7" and the sender name to the streak format,
                    // while 0 or below uses the plain reminder format.
                    val body = if (streakDays > 0) {
                        UiText.Res(R.string.notif_reply_reminder_streak, streakDays.toString(), title)
                    } else {
                        UiText.Res(R.string.notif_reply_reminder, title)
                    }
                    // Reminders open the widget deep link for the conversation instead of the
                    // conversation link used by the other branches.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("nibi://widget/$conversationId")).apply {
                        setPackage(context.packageName)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    val notification = NotificationCompat.Builder(context, "reply-reminders")
                        .setSmallIcon(R.drawable.ic_stat_nibi)
                        .setContentTitle(title.resolve(context))
                        .setContentText(body.resolve(context))
                        .setCategory(NotificationCompat.CATEGORY_REMINDER)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setContentIntent(
                            PendingIntent.getActivity(
                                context,
                                conversationId.hashCode(),
                                intent,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                            ),
                        )
                        .build()
                    // Reminders and lapsed-streak notices both use id 5 with the conversation tag,
                    // so either one replaces the other for the same conversation.
                    NotificationManagerCompat.from(context).notify(conversationId, 5, notification)
                }
            }
            // The streak reminder activation is replaced even when the conversation is muted or no
            // notification was posted.
            pushScope.launch {
                runCatching {
                    notes.replaceStreakReminderActivation(replyReminderEvent.conversationId, replyReminderEvent.streakDays)
                }
            }
            return
        }
        // A shared streak lapsed: tell the user, opening the app's launch screen.
        val lapsedData = message.data
        val streakLapsedEvent = if (lapsedData["eventType"] == "STREAK_LAPSED") {
            StreakLapsedEvent(
                lapsedData["streakDays"]?.toIntOrNull() ?: 0,
                lapsedData["conversationId"] ?: "",
                lapsedData["peerDisplayName"] ?: "",
            )
        } else {
            null
        }
        if (streakLapsedEvent != null) {
            if (!muted(streakLapsedEvent.conversationId)) {
                val context = replyReminders.context
                val conversationId = streakLapsedEvent.conversationId
                if (conversationId.isNotBlank() && (
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                            ActivityCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED
                        )
                ) {
                    // The notification opens the app's launch activity. When the package has no
                    // launch intent, nothing is posted.
                    val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                    if (launchIntent != null) {
                        replyReminders.ensureChannel()
                        val title = nameOrSomeone(streakLapsedEvent.peerDisplayName)
                        // The body is resolved once and used both as the collapsed text and as the
                        // big text, so the expanded notification shows the whole sentence.
                        val body = UiText.Res(R.string.notif_streak_lapsed, streakLapsedEvent.streakDays.toString(), title)
                            .resolve(context)
                        val notification = NotificationCompat.Builder(context, "reply-reminders")
                            .setSmallIcon(R.drawable.ic_stat_nibi)
                            .setContentTitle(title.resolve(context))
                            .setContentText(body)
                            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                            .setCategory(NotificationCompat.CATEGORY_REMINDER)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setAutoCancel(true)
                            .setContentIntent(
                                PendingIntent.getActivity(
                                    context,
                                    conversationId.hashCode(),
                                    launchIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                                ),
                            )
                            .build()
                        NotificationManagerCompat.from(context).notify(conversationId, 5, notification)
                    }
                }
            }
            // The interruption reconciliation runs whether or not the lapse was shown.
            pushScope.launch { runCatching { notes.reconcileResolvedInterruptions() } }
            return
        }
        if (message.data["eventType"] == "STREAK_REPAIRED") {
            // The messaging callback waits here until the conversation sync finishes or fails.
            runBlocking { runCatching { conversations.syncConversations() } }
            return
        }
        if (message.data["eventType"] == "ENTITLEMENTS_CHANGED") {
            // The payload is ignored: this only wakes an entitlement refresh.
            runBlocking { entitlements.refreshIfStale() }
            return
        }
        // A known user's profile changed: defer the refresh to a unique WorkManager job.
        val profileData = message.data
        val profileChangedEvent = if (profileData["eventType"] == "PROFILE_CHANGED") {
            // A PROFILE_CHANGED push without a non-blank userId falls through to the comment and
            // note checks.
            profileData["userId"]?.takeIf { it.isNotBlank() }?.let { ProfileChangedEvent(it) }
        } else {
            null
        }
        if (profileChangedEvent != null) {
            val userId = profileChangedEvent.userId
            val request = OneTimeWorkRequest.Builder(ProfileRefreshWorker::class.java)
                .setInputData(Data.Builder().putString("userId", userId).build())
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30L, TimeUnit.SECONDS)
                .build()
            // The job name is unique per user. With REPLACE, repeated pushes for one user keep a
            // single pending refresh carrying the latest request.
            profileRefresh.workManager.enqueueUniqueWork("profile-refresh-$userId", ExistingWorkPolicy.REPLACE, request)
            socialUpdates.publish()
            return
        }
        // Comment push: notify only when the app is not in the foreground, the comment is not silent
        // and the conversation is not muted.
        val commentEvent = CommentEvent.from(message.data)
        if (commentEvent != null) {
            // The app counts as foreground only while the process lifecycle is at least RESUMED,
            // not merely started.
            val foreground = ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            if (!commentEvent.silent && !foreground && !muted(commentEvent.conversationId)) commentNotifications.show(commentEvent)
            if (commentEvent.conversationId.isNotBlank()) {
                // The comment refresh blocks the callback and runs whatever the notification
                // decision was, but only for a non-blank conversation id.
                runBlocking { runCatching { comments.refresh(commentEvent.conversationId) } }
            }
            return // a comment is never a note event → never schedules a note sync
        }
        // A message that none of the earlier branches handled and that NoteEvent.from rejects is
        // ignored.
        val event = NoteEvent.from(message.data) ?: return
        val eventType = event.eventType
        val conversationId = event.conversationId
        // A deletion is published even in the background, and no notification is shown for it. The
        // widget gets a null change, and the sync runs in the background instead of blocking.
        if (eventType == "NOTE_DELETED") {
            noteUpdates.publish(event.toNoteUpdate())
            pushSync.schedule(event)
            if (conversationId.isNotBlank()) widgetRefresh.enqueue(conversationId, null)
            pushScope.launch { syncForPush(event) }
            return
        }
        // This covers every note type except deletion and revision removal.
        if (eventType != "REVISION_REMOVED") {
            // In the foreground the live screen takes the update; otherwise a notification is posted
            // unless the conversation is muted.
            if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                noteUpdates.publish(event.toNoteUpdate())
            } else if (!muted(conversationId)) {
                noteNotifications.show(event)
            }
            pushSync.schedule(event)
            // The computed change goes with the widget enqueue here and, through syncForPush, with
            // the immediate widget refresh.
            val change = pushedChange(event.noteId, eventType)
            if (conversationId.isNotBlank()) widgetRefresh.enqueue(conversationId, change)
            // Unlike the deletion path, this sync blocks the callback until it completes.
            runBlocking { syncForPush(event) }
            return
        }
        // On the revision-removed path, forgetRevision completes before the update is published,
        // the sync job is scheduled and the blocking sync runs. The widget refresh comes last.
        runBlocking { NibiMessagingServiceOnMessageReceived16(event, this@NibiMessagingService).forgetRevision() }
        noteUpdates.publish(event.toNoteUpdate())
        pushSync.schedule(event)
        runBlocking { syncForPush(event) }
        if (conversationId.isNotBlank()) widgetRefresh.refresh(conversationId)
    }

    /**
     * Whether a conversation is muted on this device. A blank id or a failed read counts as not
     * muted, so the alert stays audible.
     */
    fun muted(conversationId: String): Boolean = conversationId.isNotBlank() &&
        runCatching { runBlocking { mutedConversations.isMuted(conversationId) } }.getOrDefault(false)

    /**
     * Refreshes the conversations, the notes and the current revision a note push refers to, then
     * the widget of its conversation.
     */
    suspend fun syncForPush(event: NoteEvent) {
        // The conversation refresh always runs first. The note and revision loads follow only for
        // non-blank ids.
        refreshConversationsForNote(event, conversations)
        // The note list for the conversation is requested for its loading effect. The result is
        // not used here.
        if (event.conversationId.isNotBlank()) notes.notes(event.conversationId)
        if (event.noteId.isNotBlank()) {
            // The current revision's composite is loaded only when the note lookup succeeds and
            // reports a non-null revision id. A failure or a null id skips it.
            when (val result = notes.note(event.noteId)) {
                is AppResult.Success -> {
                    val currentRevisionId = result.value.note.currentRevisionId
                    if (currentRevisionId != null) notes.composite(event.noteId, currentRevisionId)
                }
                is AppResult.Failure -> Unit
            }
        }
        if (event.conversationId.isNotBlank()) {
            // This refresh runs right after the data loads, with the change derived from the note
            // id and event type.
            widgetRefresh.refreshNowFor(event.conversationId, pushedChange(event.noteId, event.eventType))
        }
    }

    override fun onDestroy() {
        // Cancelling the scope first stops any launched push work before the base service tears
        // down.
        pushScope.cancel()
        super.onDestroy()
    }
}
