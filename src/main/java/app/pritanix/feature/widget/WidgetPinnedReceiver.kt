package app.pritanix.feature.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Receives the broadcast sent when a widget is pinned and binds the widget id from the
 * extras to the conversation id carried alongside it.
 *
 * The binder is injected by Hilt. Coroutine work is launched on a [CoroutineScope] backed by
 * [Dispatchers.Default]; `goAsync()` keeps the broadcast alive until binding has finished.
 */
@AndroidEntryPoint(BroadcastReceiver::class)
public class WidgetPinnedReceiver : Hilt_WidgetPinnedReceiver() {
    @Inject
    lateinit var binder: WidgetBinder

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
        )
        val conversationId = intent.getStringExtra("app.pritanix.widget.CONVERSATION") ?: return
        // Both checks return before goAsync(), so an ignored broadcast never leaves a pending
        // result unfinished.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return
        val pending = goAsync()
        // Launched on the shared scope, whose SupervisorJob keeps one failed bind from cancelling
        // other bindings.
        scope.launch {
            try {
                binder.bind(appWidgetId, conversationId)
            } finally {
                // Runs in finally so the broadcast is finished even when bind throws; otherwise
                // the pending result would never be released.
                pending.finish()
            }
        }
    }

    companion object {
        // Single shared scope — the receiver is recreated for every pin event while binding
        // work outlives onReceive via `goAsync()`.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }
}
