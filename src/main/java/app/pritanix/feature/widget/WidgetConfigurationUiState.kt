package app.pritanix.feature.widget

/**
 * The conversations a widget can show, the one picked, and the load and save progress. message is
 * a string resource id.
 */
data class WidgetConfigurationUiState(
    val conversations: List<WidgetChoice> = emptyList(),
    val selectedId: String? = null,
    val loading: Boolean = true,
    val message: Int? = null,
    val saving: Boolean = false,
    val saveFailed: Boolean = false,
)
