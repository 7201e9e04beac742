package app.pritanix.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.data.admin.AdminRepositoryImpl
import app.pritanix.domain.error.AppResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Loads the maintainer console: the counts and the people, searchable. */
internal class AdminViewModel(
    private val admin: AdminRepositoryImpl,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminUiState())
    val uiState: StateFlow<AdminUiState> = _uiState.asStateFlow()

    private var search: Job? = null

    init { refresh() }

    /**
     * Asking a new question hides whatever was revealed before.
     */
    fun ask(question: AdminQuestion) = _uiState.update {
        it.copy(question = question, revealed = null)
    }

    fun refresh() {
        // A retry clears any earlier failure before the request goes out.
        _uiState.update { it.copy(loading = true, failed = false) }
        viewModelScope.launch {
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

    /** Carries out the question the maintainer was asked. */
    fun confirm() {
        val question = _uiState.value.question ?: return
        // Read once, so every length is counted from the same instant.
        val now = System.currentTimeMillis()
        _uiState.update { it.copy(working = true) }
        viewModelScope.launch {
            val result = when (question) {
                is AdminQuestion.Give -> admin.grant(
                    question.userId,
                    when (question.length) {
                        // A fixed 30 days: 30 × 86,400,000 = 2,592,000,000 ms past now.
                        GiveLength.Month -> now + 30L * 86_400_000L
                        // A fixed 365 days, 31,536,000,000 ms; leap days are not counted.
                        GiveLength.Year -> now + 365L * 86_400_000L
                        // No end time is sent.
                        GiveLength.Forever -> null
                        // One day less a millisecond past the chosen date.
                        GiveLength.UntilDate -> ((question.date ?: now) + 86_399_999L)
                    },
                )
                is AdminQuestion.TakeBack -> admin.revoke(question.userId)
                is AdminQuestion.Role -> admin.setAdmin(question.userId, question.makeAdmin)
            }
            // On failure the question stays open so it can be confirmed again.
            val done = result is AppResult.Success
            _uiState.update {
                it.copy(
                    working = false,
                    // A verb that could not be done leaves the table as it was.
                    failed = result is AppResult.Failure,
                    question = if (done) null else it.question,
                )
            }
            // Reloads the counts and first page so the change shows.
            if (done) refresh()
        }
    }
}
