/*
 * Drives an admin analytics screen and an audit log view through two state flows, each exposed
 * read-only. Changing the period or the platform feeds loadAnalytics, which snapshots the current
 * query, cancels any earlier request and writes back either dashboards or a failure flag. The log
 * loads its first page once through showLog, then appends later pages by cursor through
 * loadMoreLog. retryLog chooses between the two by whether the first page ever arrived. All
 * requests run in viewModelScope against the admin repository.
 */
package app.pritanix.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.admin.AdminRepositoryImpl
import app.pritanix.domain.admin.AnalyticsPlatform
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AdminAnalyticsViewModel @Inject constructor(
    private val admin: AdminRepositoryImpl,
) : ViewModel() {

    /**
     * Starts on the default period and all platforms, with no dashboards and no request flags set.
     */
    internal val _analytics = MutableStateFlow(AdminAnalyticsUiState(DEFAULT_DAYS, AnalyticsPlatform.ALL, null, false, false))
    val analytics: StateFlow<AdminAnalyticsUiState> = _analytics.asStateFlow()

    internal val _log = MutableStateFlow(AdminLogUiState(emptyList(), null, false, false, false, false))
    val log: StateFlow<AdminLogUiState> = _log.asStateFlow()

    /**
     * The analytics request in flight, kept so that a newer query can cancel it.
     */
    internal var loading: Job? = null

    // Switches the reporting period and reloads only when it actually changed.
    fun selectDays(days: Int) {
        // On a fresh state, a call with 30 does nothing, because the default period is already 30.
        if (days != _analytics.value.days) {
            _analytics.update { it.copy(days = days) }
            loadAnalytics()
        }
    }

    // Switches the platform and reloads only when it actually changed.
    fun selectPlatform(platform: AnalyticsPlatform) {
        if (platform != _analytics.value.platform) {
            _analytics.update { it.copy(platform = platform) }
            loadAnalytics()
        }
    }

    /**
     * Fetches dashboards for the current days and platform, and the newest call wins because each
     * call cancels the one before it.
     */
    fun loadAnalytics() {
        // Read before the flags change, so the request uses the period and platform chosen at call
        // time.
        val query = _analytics.value
        // Without this, a slower earlier response could overwrite the dashboards of a newer query.
        loading?.cancel()
        _analytics.update { it.copy(loading = true, failed = false) }
        loading = viewModelScope.launch {
            runCatching { admin.getAnalytics(query.days, query.platform) }
                .onSuccess { dashboards -> _analytics.update { it.copy(dashboards = dashboards, loading = false, failed = false) } }
                .onFailure { e -> if (e is CancellationException) throw e; _analytics.update { it.copy(loading = false, failed = true) } }
        }
    }

    // Loads the log once; later calls do nothing while it is loading or after it has loaded.
    fun showLog() {
        val value = _log.value
        if (!value.loaded && !value.loading) {
            _log.update { it.copy(loading = true, failed = false) }
            viewModelScope.launch {
                runCatching { admin.getLog(null) }
                    .onSuccess { page -> _log.update { it.copy(entries = page.entries, nextCursor = page.nextCursor, loading = false, loaded = true) } }
                    .onFailure { _log.update { it.copy(loading = false, failed = true) } }
            }
        }
    }

    // Appends the next page of the log when there is one and none is loading.
    fun loadMoreLog() {
        val state = _log.value
        val nextCursor = state.nextCursor ?: return
        if (state.loadingMore) return
        _log.update { it.copy(loadingMore = true) }
        viewModelScope.launch {
            runCatching { admin.getLog(nextCursor) }
                .onSuccess { page -> _log.update { it.copy(entries = it.entries + page.entries, nextCursor = page.nextCursor, loadingMore = false) } }
                .onFailure { _log.update { it.copy(loadingMore = false, failed = true) } }
        }
    }

    // failed is cleared before the log is asked for again.
    fun retryLog() {
        _log.update { it.copy(failed = false) }
        // If the first page never loaded, the whole log is requested again; otherwise the next
        // page is, which does nothing when no cursor remains.
        if (_log.value.loaded) loadMoreLog() else showLog()
    }

    private companion object {
        private const val DEFAULT_DAYS = 30
    }
}
