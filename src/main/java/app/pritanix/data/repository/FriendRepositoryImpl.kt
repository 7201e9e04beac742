/*
 * Wraps the control-plane API's friend-request calls as AppResult values, running each on the
 * injected io dispatcher through appResultOf, so any thrown error except cancellation becomes a
 * DomainError failure. Remote answers are mapped into domain FriendRequest and FriendshipResult
 * objects. The incoming and outgoing lists come from fetching the combined list and filtering it.
 * No state is kept between calls.
 */
package app.pritanix.data.repository

import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.data.remote.dto.CreateFriendRequestDto
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.friend.FriendRequest
import app.pritanix.domain.friend.FriendRequestDirection
import app.pritanix.domain.friend.FriendRequestStatus
import app.pritanix.domain.friend.FriendshipResult
import kotlinx.coroutines.CoroutineDispatcher
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class FriendRepositoryImpl @Inject constructor(
    private val api: ControlPlaneApi,
    @Named("io") private val io: CoroutineDispatcher,
) {

    suspend fun requestFriend(userId: String): AppResult<FriendRequest> =
        appResultOf(io) {
            val request = api.requestFriend(CreateFriendRequestDto(userId))
            // A null requestId becomes an empty string. A status name that FriendRequestStatus
            // does not define falls back to PENDING instead of failing the call, because the
            // exception from valueOf is caught here.
            FriendRequest(
                requestId = request.requestId.orEmpty(),
                direction = FriendRequestDirection.OUTGOING,
                status = runCatching { FriendRequestStatus.valueOf(request.status) }
                    .getOrDefault(FriendRequestStatus.PENDING),
                otherUserId = request.otherUserId,
                otherDisplayName = request.otherDisplayName,
            )
        }

    suspend fun accept(requestId: String): AppResult<FriendshipResult> =
        appResultOf(io) {
            val result = api.acceptFriendRequest(requestId)
            FriendshipResult(result.alreadyFriends, result.otherUserId, result.otherDisplayName)
        }

    suspend fun decline(requestId: String): AppResult<Unit> =
        appResultOf(io) { api.declineFriendRequest(requestId) }

    suspend fun cancel(requestId: String): AppResult<Unit> =
        appResultOf(io) { api.cancelFriendRequest(requestId) }

    /** Incoming then outgoing requests, mapped as [requestFriend] maps its answer. */
    suspend fun fetchFriendRequests(): AppResult<List<FriendRequest>> =
        appResultOf(io) {
            // Any direction string other than exactly "INCOMING" is treated as OUTGOING. The
            // result keeps the server's order, with incoming entries first.
            val list = api.friendRequests()
            (list.incoming + list.outgoing).map { request ->
                FriendRequest(
                    requestId = request.requestId,
                    direction = if (request.direction == "INCOMING") FriendRequestDirection.INCOMING else FriendRequestDirection.OUTGOING,
                    status = runCatching { FriendRequestStatus.valueOf(request.status) }
                        .getOrDefault(FriendRequestStatus.PENDING),
                    otherUserId = request.otherUserId,
                    otherDisplayName = request.otherDisplayName,
                )
            }
        }

    /**
     * Both incoming and outgoing run a full fetch and then filter it, so calling both makes two
     * requests.
     */
    suspend fun incoming(): AppResult<List<FriendRequest>> = fetchFriendRequests().only(FriendRequestDirection.INCOMING)

    suspend fun outgoing(): AppResult<List<FriendRequest>> = fetchFriendRequests().only(FriendRequestDirection.OUTGOING)

    /**
     * On success, only entries with the given direction are kept. A failure passes through
     * unchanged, so an empty success means nothing matched, not that an error occurred.
     */
    private fun AppResult<List<FriendRequest>>.only(direction: FriendRequestDirection): AppResult<List<FriendRequest>> =
        when (this) {
            is AppResult.Success -> AppResult.Success(value.filter { it.direction == direction })
            is AppResult.Failure -> this
        }
}
