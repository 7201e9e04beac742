package app.pritanix.spen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.pritanix.domain.stylus.SPenEvent

/**
 * Hears the S Pen broadcast `com.samsung.pen.INSERT`; its boolean extra `penInsert` is true when the
 * pen goes back into its holder and false when it comes out. [tag] names the registration in the log.
 */
class SPenLifecycleReceiver(private val tag: String) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION) return
        val event = if (intent.getBooleanExtra(EXTRA_INSERTED, false)) SPenEvent.INSERTED else SPenEvent.REMOVED
        Log.d("SPenLifecycle", "$tag: $event")
        SPenModule.lifecycle().emit(event)
    }

    companion object {
        const val ACTION = "com.samsung.pen.INSERT"
        const val EXTRA_INSERTED = "penInsert"
    }
}
