package app.pritanix.feature.canvas

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import app.pritanix.feature.conversations.TileGesture

// Animates the row's height to [raised] over 260 ms.
internal suspend fun FanRowMotion.rise(raised: Float) {
    tall.animateTo(raised, tween(260))
}

// Springs the revealed offset from its current value to [target], writing each frame back.
internal suspend fun animateReveal(offset: MutableState<Float>, target: Float) {
    // Starting from offset.value lets a new call continue from wherever an interrupted reveal left
    // the offset.
    animate(offset.value, target, animationSpec = spring()) { value, _ ->
        offset.value = value
    }
}

// Hands [value] to the tile gesture's release handler.
internal suspend fun releaseTile(gesture: TileGesture, value: Float) {
    gesture.release(value)
}
