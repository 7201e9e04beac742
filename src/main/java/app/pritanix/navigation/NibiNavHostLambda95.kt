/*
 * Handles callbacks that take no arguments. Ids 0, 1 and 3 pop one back-stack entry, 2 opens the
 * artist screen, and any other id navigates home with options from SPenLifecycleLambda0.
 */
package app.pritanix.navigation

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import app.pritanix.spen.SPenLifecycleLambda0

class NibiNavHostLambda95(
  private val controller: NavHostController,
  private val classId: Byte,
) : () -> Unit {
  @Suppress("UNCHECKED_CAST")
  override fun invoke() {
  when (classId.toInt()) {
    0 -> run { controller.popBackStack() }
    1 -> run { controller.popBackStack() }
    2 -> run { controller.navigate("artist") }
    3 -> run { controller.popBackStack() }
    else -> run {
        controller.navigate("home", SPenLifecycleLambda0(10) as (NavOptionsBuilder.() -> Unit))
    }
  }
  }
}
