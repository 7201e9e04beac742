/*
 * Suspending helpers, each taking one target plus a value named left that is a delay, an offset or
 * a velocity. The foreground, camera and sticker helpers sleep for left milliseconds first, then
 * recheck state before acting, so a change during the wait can cancel the action.
 */
package app.pritanix.feature.live

import android.util.Log
import androidx.camera.camera2.pipe.CameraController.ControllerState.ERROR
import androidx.camera.camera2.pipe.compat.Camera2CameraController
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.text.input.internal.selection.TextFieldMagnifierNodeImpl28
import androidx.compose.foundation.text.selection.MagnifierSpringSpec
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.viewinterop.AndroidViewHolder

import app.pritanix.feature.canvas.CanvasViewModel

import kotlinx.coroutines.delay

internal suspend fun watchForeground(controller: LiveSessionController, left: Long) {
    delay(left)
    // Checked only after the delay, so coming back to the front, or all links closing, during the
    // wait skips the stop.
    if (!controller.foreground.isForeground()
        && controller.links.isNotEmpty()
    ) {
        controller.log("the app left the front; ending the connection")
        controller.stop()
    }
}

internal suspend fun restartCamera(controller: Camera2CameraController, left: Long) {
    delay(left)
    // The closed and state checks and the stop-then-start run under the controller's lock, so no
    // other holder of that lock can interleave between them.
    synchronized(controller.lock) {
        if (controller.isClosed()) return
        if (controller.controllerState == ERROR.`INSTANCE$6`) return
        if (controller.controllerState == ERROR.`INSTANCE$5`) return
        Log.d("CXCP", "Restarting $controller...")

        controller.surfaceTracker.registerAllSurfaces()
        controller.stopLocked()
        controller.startLocked()
    }
}

internal suspend fun animateMagnifier(node: TextFieldMagnifierNodeImpl28, left: Long) {
    node.animatable.animateTo(Offset(left), MagnifierSpringSpec)
}

internal suspend fun animateOffset(animatable: Animatable<Offset, AnimationVector2D>, left: Long) {
    animatable.animateTo(Offset(left), MagnifierSpringSpec)
}

internal suspend fun dispatchFling(holder: AndroidViewHolder, left: Velocity) {
    holder.dispatcher.dispatchPreFling(left)
}

internal suspend fun sendStickerAfterDelay(model: CanvasViewModel, left: Long) {
    // A zero or negative delay sends at once without suspending.
    if (left > 0L) delay(left)
    // The sticker is read after the delay, so the one active at send time is used; if none is
    // active, nothing is sent.
    val sticker = model.uiState.value.activeSticker ?: return

    val text = sticker.text

    // stickers whose text is blank are not sent
    if (text != null && text.text?.isBlank() == true) return

    model.placementSharedAt = System.currentTimeMillis()
    model.live.sticker(sticker)
}
