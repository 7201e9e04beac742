package app.pritanix.data.preferences

import android.content.Context

import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.lazy.LazyLayoutScrollScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.layout.animateScrollToItem
import androidx.datastore.preferences.core.MutablePreferences

import app.pritanix.domain.drawing.ToolWheelSelection
import app.pritanix.feature.widget.DoodleWidgetReceiver

import com.revenuecat.purchases.common.remoteconfig.RemoteConfigTopic
import com.revenuecat.purchases.common.remoteconfig.RemoteConfiguration
import com.revenuecat.purchases.common.sdksettings.SdkSettingsConfigProvider

/**
 * Moves [id] to [toIndex] in the stored tool order and saves the result,
 * leaving the stored values untouched when the move yields nothing.
 */
internal fun MutablePreferences.moveTool(
    id: String,
    toIndex: Int,
    active: Boolean,
) {
    // Same comma-joined format that SavedToolsStore.selection reads, so an id containing a comma
    // would split into two ids on the next read.
    val stored = (this[SavedToolsStore.ORDER]?.split(',').orEmpty())
    val current = ToolWheelSelection.arranged(
        ids = stored,
        activeCount = this[SavedToolsStore.ACTIVE],
    )
    // A preset missing from the order is offered after the presets already in it.
    val selection = if (id in current.order || !id.startsWith("preset:")) {
        current
    } else {
        val presets = current.order.filter { it.startsWith("preset:") }
        current.offering(presets + id)
    }
        .moved(id, toIndex, active)
        ?: return
    // Order and active count are written within the same edit, so readers never see one without
    // the other.
    this[SavedToolsStore.ORDER] = selection.order.joinToString(",")
    this[SavedToolsStore.ACTIVE] = selection.activeCount
}

/** Item count handed to [animateScrollToItem] along with each target index. */
internal const val MaxBufferedItems = 100

/** Animates [scroller] to [index] within this scroll. */
internal suspend fun ScrollScope.animateToItem(
    scroller: LazyListState,
    index: Int,
) {
    val layoutScope = LazyLayoutScrollScope(scroller, this)
    val density = scroller.layoutInfoState.value.density
    layoutScope.animateScrollToItem(index, MaxBufferedItems, density)
}

/** Updates the widget with [appWidgetId]. */
internal suspend fun DoodleWidgetReceiver.updateWidget(context: Context, appWidgetId: Int) {
    glanceAppWidget.update(context, appWidgetId)
}

/** Reads the SDK settings topic and hands the settings to the listener, if one is set. */
internal suspend fun SdkSettingsConfigProvider.deliverSettings() {
    // The generation is read before the topic, so it is paired with settings fetched no earlier
    // than it.
    val generation = manager.generation.get()
    val response = manager.topic(RemoteConfigTopic.SdkSettings)
    // A null response or missing "default" entry gives a null config; any other value type throws
    // ClassCastException.
    val config = response?.get("default") as RemoteConfiguration.ConfigItem?
    deliverIfChanged(generation, toSettings(config), listener ?: return)
}
