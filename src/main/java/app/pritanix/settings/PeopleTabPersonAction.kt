/*
 * Builds the click actions for one person row. Selector 0 asks to give a one-year grant, and
 * selector 1 asks to take a grant back. Any other selector either hides the revealed item or asks
 * about a role change.
 */
package app.pritanix.settings

import app.pritanix.domain.admin.AdminPerson
import app.pritanix.domain.admin.AdminRole

import kotlin.jvm.functions.Function0

import kotlinx.coroutines.flow.update

internal class PeopleTabPersonAction(
  private val `$viewModel`: AdminViewModel,
  private val `$person`: AdminPerson,
  private val `$classId`: Byte
) : Function0<Unit> {
  public override operator fun invoke() {
    when (`$classId`) {
      0.toByte() -> `$viewModel`.ask(question = AdminQuestion.Give(userId = `$person`.userId,
          length = GrantLength.YEAR, until = null))
      1.toByte() -> `$viewModel`.ask(question = AdminQuestion.TakeBack(userId = `$person`.userId))
      else -> {
        val current: AdminUiState = `$viewModel`._uiState.value
        // When something is revealed, this tap only hides it and asks nothing.
        if (current.revealed != null) {
          `$viewModel`._uiState.update { prev ->
            prev.copy(revealed = null)
          }
        } else {
          // A role question is raised only when the viewer's summary role is OWNER and the person
          // is not an owner. A person with no role is asked to be promoted, and one with a role is
          // asked to be demoted.
          if (current.summary?.role == AdminRole.OWNER && `$person`.role != AdminRole.OWNER) {
            `$viewModel`.ask(question = AdminQuestion.Role(userId = `$person`.userId, promote =
                `$person`.role == null))
          }
        }
      }
    }
    return Unit
  }
}
