package app.pritanix.feature.canvas.stylus

import android.view.KeyEvent

/**
 * Hands the stylus buttons' key events to the canvas while it has registered [listener];
 * the activity asks [dispatch] first for every key it receives.
 */
object StylusKeys {
    /** The canvas's handler; one shared slot, null while no canvas listens. */
    var listener: ((KeyEvent) -> Unit)? = null

    private val keys = setOf(
        KeyEvent.KEYCODE_STYLUS_BUTTON_PRIMARY,
        KeyEvent.KEYCODE_STYLUS_BUTTON_SECONDARY,
        KeyEvent.KEYCODE_STYLUS_BUTTON_TERTIARY,
        KeyEvent.KEYCODE_STYLUS_BUTTON_TAIL,
    )

    /** True when [event] is a stylus button and a listener took it. */
    fun dispatch(event: KeyEvent): Boolean {
        val handler = listener ?: return false
        if (event.keyCode !in keys) return false
        handler(event)
        return true
    }
}
