/*
 * Confirms or dismisses the pending admin question, depending on the selector. Confirming marks
 * the state as working, performs the question in the view model's scope, and then clears it and
 * shows a banner picked from the result. Any other selector just clears the question.
 */
package app.pritanix.settings

import androidx.lifecycle.viewModelScope

import app.pritanix.staging.R

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class PeopleTabConfirmAction(
  private val `$viewModel`: AdminViewModel,
  private val `$classId`: Byte
) : Function0<Unit> {
  public override operator fun invoke() {
    when (`$classId`) {
      0.toByte() -> {
        // The timestamp orders confirmations, so that a result is applied only if no newer one has
        // already been applied.
        val requestId: Long = System.currentTimeMillis()
        val current: AdminUiState = `$viewModel`._uiState.value
        val question: AdminQuestion? = current.question
        // Confirming does nothing when no question is pending or a previous confirm is still
        // working, which prevents double submission.
        if (question != null && !current.working) {
          `$viewModel`._uiState.update { prev ->
            prev.copy(working = true)
          }
          `$viewModel`.viewModelScope.launch {
            val result: Result<Unit> = `$viewModel`.perform(question)
            // An older request that finishes after a newer one has set latestConfirm is dropped,
            // leaving the newer outcome on screen.
            if (requestId > `$viewModel`.latestConfirm) {
              `$viewModel`.latestConfirm = requestId
              `$viewModel`._uiState.update { prev ->
                prev.copy(working = false, question = null)
              }
              `$viewModel`.setBanner(result.fold(onSuccess = { _ ->
                R.string.admin_done_again
              }, onFailure = { err ->
                val msg: String = err.message.orEmpty()
                if (msg.regionMatches(0, "cant_change_free_plan:", 0, 22, ignoreCase = false)) {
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
              })
              )
            }
          }
        }
      }
      else -> `$viewModel`.ask(question = null)
    }
    return Unit
  }
}
