/*
 * Configures a newly placed widget. It reads the widget id from the launching intent, sets a
 * CANCELED result carrying that id and finishes at once if the id is invalid. Otherwise it shows
 * WidgetConfigurationContent bound to WidgetConfigurationViewModel. Retry runs load in the view
 * model's scope. Confirm runs save in the composition's scope and switches the result to OK before
 * finishing, but only when save returns true.
 */
package app.pritanix.feature.widget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewModelScope
import app.pritanix.core.designsystem.theme.NibiTheme
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * Opened by the launcher when a widget is placed: picks the conversation the widget shows. The
 * result stays CANCELED (the launcher then drops the widget) until a pick is bound.
 */
@AndroidEntryPoint(ComponentActivity::class)
class WidgetConfigurationActivity : Hilt_WidgetConfigurationActivity() {
    private val model: WidgetConfigurationViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras and a missing key both give INVALID_APPWIDGET_ID.
        val appWidgetId = intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
            ?: AppWidgetManager.INVALID_APPWIDGET_ID
        val result = Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // The result is set before any UI appears, so leaving by back or onBack still returns
        // CANCELED with the widget id.
        setResult(RESULT_CANCELED, result)
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish()
            return
        }
        setContent {
            NibiTheme {
                val state by model.uiState.collectAsStateWithLifecycle()
                val scope = rememberCoroutineScope()
                WidgetConfigurationContent(
                    state = state,
                    onBack = ::finish,
                    onSelect = model::select,
                    onRetry = { model.viewModelScope.launch { model.load() } },
                    onConfirm = {
                        scope.launch {
                            // save returns false when nothing is selected or when bind threw. The
                            // activity then stays open with the result still CANCELED.
                            if (model.save(appWidgetId)) {
                                setResult(RESULT_OK, result)
                                finish()
                            }
                        }
                    },
                )
            }
        }
    }
}
