package app.pritanix.data.push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import app.pritanix.core.ui.UiText
import app.pritanix.data.live.InMemoryLiveInviteAnswerBus
import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.live.LiveInviteInbox
import app.pritanix.domain.live.PendingLiveInvite
import app.pritanix.staging.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Coordina las invitaciones de Live pendientes: publica una notificación por invitación en la
 * bandeja, no publica mientras se dibuja y, al resolver u olvidar una invitación, la quita del
 * inbox y cancela su notificación.
 */
@Singleton
class LiveInviteCoordinator @Inject constructor(
    val inbox: LiveInviteInbox,
    val notifications: LiveInviteNotifications,
    val repository: LiveInviteRepositoryImpl,
    val foreground: ProcessAppForeground,
    val answers: InMemoryLiveInviteAnswerBus,
) {
    // Ids de las invitaciones cuya notificación ya publicó esta coordinadora.
    val trayOwned = MutableStateFlow<Set<String>>(emptySet())

    // Si el usuario está dibujando; mientras tanto no se publican notificaciones nuevas.
    val drawing = MutableStateFlow(false)

    /** Invitaciones de Live pendientes, tal como las expone el inbox. */
    val pending: StateFlow<List<PendingLiveInvite>> = inbox.pending

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    init {
        scope.launch {
            // collectLatest keeps only the newest list. Lists emitted while drawing is true are
            // not posted here; setDrawing(false) posts them later.
            inbox.pending.collectLatest { invites ->
                if (!drawing.value) {
                    invites.forEach(::post)
                }
            }
        }
    }

    /**
     * Publica la notificación de una invitación, una sola vez por invitación. No se publica sin
     * permiso de notificaciones ni si la invitación ya caducó.
     * Synchronized: the inbox collector and a push may post the same invite at once; whoever comes
     * second waits until the first has posted, then finds the id taken.
     */
    @Synchronized
    fun post(invite: PendingLiveInvite) {
        // The id is recorded before the permission and expiry checks, so an invite skipped for
        // expiry is not posted again until forget removes the id from trayOwned; one skipped for
        // lack of permission gives its id back so a later catch-up can post it.
        if (trayOwned.value.contains(invite.inviteId)) {
            return
        }
        trayOwned.value = trayOwned.value + invite.inviteId
        val notifiedAt = System.currentTimeMillis()
        val context = notifications.context
        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions skip
        // the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted =
                ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                trayOwned.value = trayOwned.value - invite.inviteId
                return
            }
        }

        // Creating a channel whose id already exists does not duplicate it, so this is repeated on
        // every post.
        val manager =
            NotificationChannel(
                "live-invites",
                context.getString(R.string.notif_channel_live),
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                description = context.getString(R.string.notif_channel_live_description)
            }
        context.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(manager)

        val fromDisplayName = nameOrSomeone(invite.fromDisplayName)

        val title =
            UiText.Res(
                R.string.notif_live_invite_title,
                fromDisplayName,
            )
        val body = UiText.Res(R.string.notif_live_invite_body)

        // La notificación desaparece sola cuando vence la invitación.
        val timeoutAfter = invite.expiresAtMillis - notifiedAt
        if (timeoutAfter > 0) {
            val notification =
                NotificationCompat.Builder(context, "live-invites")
                    .setSmallIcon(R.drawable.ic_stat_nibi)
                    .setContentTitle(title.resolve(context))
                    .setContentText(body.resolve(context))
                    .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setTimeoutAfter(timeoutAfter)
                    .setContentIntent(
                        Intent(Intent.ACTION_VIEW, "nibi://live-invite/${invite.inviteId}".toUri()).apply {
                            setPackage(context.packageName)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            putExtra("app.pritanix.extra.LIVE_INVITE_ID", invite.inviteId)
                        }.let { baliza ->
                            PendingIntent.getActivity(
                                context,
                                // Un requestCode por invitación.
                                invite.inviteId.hashCode(),
                                baliza,
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                            )
                        },
                    )
                    .build()
            // The tag and id 2 must stay the same as in forget, or cancel will miss this
            // notification.
            NotificationManagerCompat.from(context).notify(
                "live-invite:${invite.inviteId}",
                2,
                notification,
            )
        }
    }

    /**
     * Resuelve la invitación en el repositorio y la olvida localmente, sea cual sea el resultado.
     */
    suspend fun resolve(inviteId: String): AppResult<Unit> {
        val decline =
            withContext(repository.io) {
                repository.declineLiveInvite(inviteId)
            }
        // Forgetting happens after the repository call whether it succeeded or failed.
        forget(inviteId)
        return when (decline) {
            is AppResult.Success -> decline
            is AppResult.Failure -> decline
        }
    }

    fun forget(inviteId: String) {
        // La invitación olvidada no vuelve a aceptarse durante este plazo.
        val forgetUntil = inbox.clock() + 360000L
        // The invite is dropped from pending before its tray id is released, so the collector
        // never reposts it.
        inbox._pending.value = inbox._pending.value.filter { it.inviteId != inviteId }
        inbox.forgotten.remove(inviteId)
        inbox.forgotten[inviteId] = forgetUntil
        inbox.prune()
        trayOwned.value = trayOwned.value - inviteId
        NotificationManagerCompat.from(notifications.context).cancel("live-invite:$inviteId", 2)
    }

    /**
     * Marca si se está dibujando. Al dejar de dibujar se publican las invitaciones pendientes
     * que aún no tienen notificación.
     */
    fun setDrawing(isDrawing: Boolean) {
        drawing.value = isDrawing
        // Only the change back to false posts the invites that were held.
        if (!isDrawing) {
            inbox.pending.value
                .filter { !trayOwned.value.contains(it.inviteId) }
                .forEach(::post)
        }
    }

    /**
     * On each start: expired invites leave the inbox, and pending ones without a notification yet
     * (say, the permission was granted since) are posted, unless a drawing holds them back.
     */
    suspend fun prepareCatchUp() {
        val now = inbox.clock()
        inbox.prune()
        inbox._pending.value = inbox._pending.value.filter { it.expiresAtMillis > now }
        if (!drawing.value) {
            inbox.pending.value
                .filter { !trayOwned.value.contains(it.inviteId) }
                .forEach(::post)
        }
    }

    /**
     * Drops the editor's hold on notifications without posting what it held back, so a sign-out
     * in the middle of a drawing does not keep the next account's invites silent.
     */
    fun releaseForegroundAssertion() {
        drawing.value = false
    }

    /**
     * After a sign-out: the pending invites belong to the account that left, so they leave the
     * inbox and their notifications leave the tray.
     */
    fun suspend() {
        inbox._pending.value = emptyList()
        val manager = NotificationManagerCompat.from(notifications.context)
        for (inviteId in trayOwned.value) manager.cancel("live-invite:$inviteId", 2)
        trayOwned.value = emptySet()
    }
}
