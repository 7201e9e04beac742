package app.pritanix.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.admin.AdminRepositoryImpl
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.error.DomainError
import app.pritanix.staging.R
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Loads the maintainer console: the counts and the people, searchable. */
@HiltViewModel
internal class AdminViewModel @Inject constructor(
    internal val admin: AdminRepositoryImpl,
) : ViewModel() {

    internal val _uiState = MutableStateFlow(AdminUiState())
    val uiState: StateFlow<AdminUiState> = _uiState.asStateFlow()

    private val _banner = MutableStateFlow<Int?>(null)
    /** The string shown after a confirmed question, until the next one. */
    val banner: StateFlow<Int?> = _banner.asStateFlow()

    /** The number of the newest applied confirmation; older results are dropped. */
    internal var latestConfirm = 0L

    private var search: Job? = null

    private var refreshJob: Job? = null

    init { refresh() }

    /** Asking a new question (or none, to dismiss it). */
    fun ask(question: AdminQuestion?) = _uiState.update {
        it.copy(question = question)
    }

    /** New search text: the first page is fetched again once typing pauses. */
    fun search(query: String) {
        _uiState.update { it.copy(query = query) }
        search?.cancel()
        search = viewModelScope.launch {
            delay(SEARCH_DELAY_MS)
            refresh()
        }
    }

    /** Appends the next page of people, when there is one and none is loading. */
    fun loadMore() {
        val state = _uiState.value
        val cursor = state.nextCursor ?: return
        if (state.loadingMore) return
        _uiState.update { it.copy(loadingMore = true) }
        viewModelScope.launch {
            admin.searchAdmins(state.query, cursor).fold(
                onSuccess = { page ->
                    _uiState.update {
                        // A page for an older query is dropped.
                        if (it.query != state.query) it.copy(loadingMore = false)
                        else it.copy(people = it.people + page.people, nextCursor = page.nextCursor, loadingMore = false)
                    }
                },
                // loadingMore is cleared either way, so a failed page does not stay loading.
                onFailure = { _uiState.update { it.copy(loadingMore = false, failed = true) } },
            )
        }
    }

    /** A new length (and, for a date, the day) for the Give question; a null date keeps the one held. */
    fun chooseLength(length: GrantLength, date: Long?) = _uiState.update { state ->
        val give = state.question as? AdminQuestion.Give ?: return@update state
        state.copy(question = AdminQuestion.Give(give.userId, length, date ?: give.date))
    }

    /** Asks to turn the early-adopter window on or off. */
    fun askEarlyAdopter(on: Boolean?) = _uiState.update { it.copy(confirmingEarlyAdopter = on) }

    /** Turns the early-adopter window as asked, then reloads the counts. */
    fun confirmEarlyAdopter() {
        val on = _uiState.value.confirmingEarlyAdopter ?: return
        _uiState.update { it.copy(working = true) }
        viewModelScope.launch {
            val result = admin.setEarlyAdopter(on)
            _uiState.update { it.copy(working = false, confirmingEarlyAdopter = null, failed = result is AppResult.Failure) }
            if (result is AppResult.Success) refresh()
        }
    }

    internal fun setBanner(banner: Int?) {
        _banner.value = banner
    }

    fun refresh() {
        // A retry clears any earlier failure before the request goes out.
        _uiState.update { it.copy(loading = true, failed = false) }
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // A null cursor asks for the first page, so loaded extra pages are replaced.
            admin.searchAdmins(_uiState.value.query, null).fold(
                onSuccess = { page ->
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            failed = false,
                            summary = page.summary,
                            people = page.people,
                            nextCursor = page.nextCursor,
                        )
                    }
                },
                onFailure = {
                    _uiState.update { it.copy(loading = false, loadingMore = false, failed = true) }
                },
            )
        }
    }

    /**
     * Carries out the question the maintainer was asked; a failure comes back with the server's
     * error code as its message.
     */
    internal suspend fun perform(question: AdminQuestion): Result<Unit> {
        // Read once, so every length is counted from the same instant.
        val now = System.currentTimeMillis()
        val result = when (question) {
            is AdminQuestion.Give -> admin.grant(
                question.userId,
                when (question.length) {
                    // A fixed 30 days: 30 × 86,400,000 = 2,592,000,000 ms past now.
                    GrantLength.MONTH -> now + 30L * 86_400_000L
                    // A fixed 365 days, 31,536,000,000 ms; leap days are not counted.
                    GrantLength.YEAR -> now + 365L * 86_400_000L
                    // No end time is sent.
                    GrantLength.FOREVER -> null
                    // One day less a millisecond past the chosen date.
                    GrantLength.DATE -> ((question.date ?: now) + 86_399_999L)
                },
            )
            is AdminQuestion.TakeBack -> admin.revoke(question.userId)
            is AdminQuestion.Role -> admin.setAdmin(question.userId, question.promote)
        }
        return when (result) {
            is AppResult.Success -> Result.success(Unit)
            is AppResult.Failure -> Result.failure(
                IllegalStateException((result.error as? DomainError.Service)?.code),
            )
        }
    }

    /**
     * Confirms the pending question: marks the state working, performs it, then clears it and
     * shows a banner picked from the result. Nothing happens with no question or while working.
     */
    fun confirm() {
        // The number orders confirmations, so a result is applied only if no newer one was.
        val requestId = latestConfirm + 1
        val current = _uiState.value
        val question = current.question ?: return
        if (current.working) return
        _uiState.update { it.copy(working = true) }
        viewModelScope.launch {
            val result = perform(question)
            if (requestId > latestConfirm) {
                latestConfirm = requestId
                _uiState.update { it.copy(working = false, question = null, failed = result.isFailure) }
                setBanner(
                    result.fold(
                        onSuccess = { R.string.admin_done_again },
                        onFailure = { err ->
                            val msg = err.message.orEmpty()
                            if (msg.startsWith("cant_change_free_plan:")) {
                                R.string.admin_err_free_plan_invite
                            } else {
                                when (msg) {
                                    "cant_remove_yourself" -> R.string.admin_err_remove_self
                                    "nobody_to_promote" -> R.string.admin_err_nobody_to_promote
                                    "no_paid_plan" -> R.string.admin_err_no_paid_plan
                                    "cant_give_free_plan" -> R.string.admin_err_free_plan_invite
                                    else -> null
                                }
                            }
                        },
                    ),
                )
                // Reloads the counts and first page so the change shows.
                if (result.isSuccess) refresh()
            }
        }
    }

    private companion object {
        const val SEARCH_DELAY_MS = 300L
    }
}
