/*
 * Small helpers for the drawing surface. One sets a reveal flag once three readiness conditions
 * hold. One suspends until a camera repeating-request update finishes. One waits, then asks for
 * the live session again if the app is in the foreground.
 */
package app.pritanix.feature.canvas

import android.hardware.camera2.CaptureRequest

import androidx.camera.camera2.impl.DeferredUseCaseCameraRequestControl
import androidx.compose.runtime.MutableState

import app.pritanix.feature.live.EnsureRequest
import app.pritanix.feature.live.LiveSessionController

import kotlinx.coroutines.delay

internal fun revealWhenReady(
    backgroundReady: MutableState<Boolean>,
    imagesReady: Boolean,
    opening: Boolean,
    revealed: MutableState<Boolean>,
) {
    // This only ever sets the flag to true; nothing here clears it, so a later false input leaves
    // it revealed.
    if (backgroundReady.value && imagesReady && !opening) {
        revealed.value = true
    }
}

internal suspend fun DeferredUseCaseCameraRequestControl.awaitRepeatingUpdate(
    reducePresentation: Boolean,
    actualKeys: Set<CaptureRequest.Key<*>>,
) = getOrCreateImpl()
    .updateRepeatingRequestAsync(actualKeys, reducePresentation)
    .await()

internal suspend fun LiveSessionController.retryLiveSession(
    reducePresentation: Boolean,
    request: EnsureRequest,
) {
    // With retriesLeft 5 the wait is 1 s, with 4 it is 10 s; reducePresentation skips the wait
    // entirely.
    if (!reducePresentation) {
        // Short wait while at most one attempt has been used, then back off.
        delay(if (6 - retriesLeft <= 1) 1_000L else 10_000L)
    }
    if (!foreground.isForeground()) {
        log("not trying to get live again: the app is not in front of anybody")
        return
    }
    log("trying to get live again")
    ensure(
        request.conversationId,
        request.noteId,
        request.creatorUserId,
        request.localDeviceId,
        request.localUserId,
    )
}
