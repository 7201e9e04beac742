package app.pritanix.data.repository

import app.pritanix.data.remote.ControlPlaneApi

import kotlinx.coroutines.CoroutineDispatcher

/**
 * Maps control-plane live-invite calls on [ControlPlaneApi] between DTOs and
 * domain models.
 */
class LiveInviteRepositoryImpl(
    val api: ControlPlaneApi,
    /** The dispatcher network I/O runs on. */
    val io: CoroutineDispatcher,
)
