package app.pritanix.live

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.ViewModel

import app.pritanix.data.push.LiveInviteCoordinator
import app.pritanix.data.repository.LiveInviteRepositoryImpl
import app.pritanix.data.repository.appResultOf
import app.pritanix.data.repository.ice
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.identity.Profile
import app.pritanix.feature.live.LiveSessionController
import app.pritanix.staging.R

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Принимает приглашение в Live.
 *
 * Если к приходу приглашения уже подготовлена половина соединения, отвечает из неё.
 * Иначе разрешает приглашение через координатор и отвечает заново с новой
 * ICE-конфигурацией.
 */
@HiltViewModel
class LiveInviteJoinViewModel @Inject constructor(
    private val coordinator: LiveInviteCoordinator,
    private val controller: LiveSessionController,
    private val identity: IdentityRepository,
    private val invites: LiveInviteRepositoryImpl,
) : ViewModel() {

    /**
     * Stays Joining until join() reaches Ready or Unavailable.
     */
    private val _state = MutableStateFlow<LiveInviteJoinState>(LiveInviteJoinState.Joining)
    val state: StateFlow<LiveInviteJoinState> = _state.asStateFlow()

    suspend fun join(inviteId: String) = coroutineScope {
        // Сначала кэшированный профиль, при его отсутствии — загруженный.
        val profile = (identity.cachedProfile() as? AppResult.Success<*>)?.value as Profile?
            ?: (identity.profile() as? AppResult.Success<*>)?.value as Profile?

        val prepared = profile?.let {
            // With no profile this is skipped, and the invite always goes through the full resolve
            // path.
            controller.answerPreparedInvite(inviteId, it.userId, it.deviceId)
        }
        if (prepared != null) {
            // Only the first 8 characters of the invite id reach the log.
            println("NibiLive: invitation ${inviteId.take(8)} answered from the half built when it arrived")
            // Подготовленная половина уже использована контроллером, координатору она больше не нужна.
            coordinator.forget(inviteId)
            _state.value = LiveInviteJoinState.Ready(prepared.conversationId, prepared.noteId)
            return@coroutineScope
        }
        println("NibiLive: invitation ${inviteId.take(8)} answered from scratch, nothing was prepared for it")

        // ICE-конфигурацию собираем параллельно с разрешением приглашения.
        val pendingIce = async { (appResultOf(invites.io) { invites.ice(inviteId) } as? AppResult.Success)?.value }
        // The early return on failure still waits for the ICE fetch, since coroutineScope waits
        // for its children.
        // The invite is read, not declined, and no longer held once it is being joined.
        val bootstrap = when (val resolved = invites.fetchBootstrap(inviteId).also { coordinator.forget(inviteId) }) {
            is AppResult.Failure -> {
                // A service 404 or 410 shows live_join_ended; any other failure shows
                // live_join_failed.
                val cancelledByCallerOrExpired =
                    (resolved.error as? DomainError.Service)?.status == 404 ||
                        (resolved.error as? DomainError.Service)?.status == 410
                _state.value = LiveInviteJoinState.Unavailable(
                    if (cancelledByCallerOrExpired) R.string.live_join_ended else R.string.live_join_failed,
                )
                return@coroutineScope
            }
            is AppResult.Success -> resolved.value
        }
        // Answering needs the user and device ids; without a profile no answer is sent but the
        // state still becomes Ready.
        if (profile != null) {
            val ice = pendingIce.await()
            controller.answerInvite(bootstrap, profile.userId, profile.deviceId, isCaller = false, ice = ice)
        }
        _state.value = LiveInviteJoinState.Ready(bootstrap.conversationId, bootstrap.noteId)
    }
}
