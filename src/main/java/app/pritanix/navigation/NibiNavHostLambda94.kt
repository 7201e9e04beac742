/*
 * Leaves a note or draft screen and decides where to land, given conversation id nid. If the entry
 * carries fromWidget (set by NibiNavHostLambda7), the code navigates home and runs [function].
 * Otherwise case 0 returns to the conversation, other ids navigate to it, and both then call
 * NibiLinks.showNewestNote.
 */
package app.pritanix.navigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

class NibiNavHostLambda94(
  private val entry: NavBackStackEntry,
  private val controller: NavHostController,
  private val function: () -> Unit,
  private val classId: Byte,
) : (Any?) -> Any? {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?): Any? = when (classId.toInt()) {
    0 -> run {
        val nid = p1 as String
        // A missing flag reads as null, so it takes the normal path.
        if (entry.savedStateHandle.get<Boolean>("fromWidget") ==
        true) {
          controller.navigate("home", NibiNavHostLambda1(1) as (NavOptionsBuilder.() -> Unit))
          function()
        } else {
          // Pops the current screen first, then tries to pop back to an existing conversation
          // entry while keeping that entry. Only when no such entry is on the stack does it
          // navigate there single-top.
          controller.popBackStack()
          if (!controller.popBackStack(
            NibiLinks.conversation(nid),
            inclusive = false,
          )) {
            controller.navigate(NibiLinks.conversation(nid), NibiNavHostLambda1(6) as (NavOptionsBuilder.() -> Unit))
          }
      NibiLinks.showNewestNote(controller)
        }
        Unit
    }

    else -> run {
        val nid = p1 as String
        if (entry.savedStateHandle.get<Boolean>("fromWidget") ==
        true) {
          controller.navigate("home", NibiNavHostLambda1(1) as (NavOptionsBuilder.() -> Unit))
          function()
        } else {
          // Pops the draft route inclusive and sets single-top (NibiNavHostLambda1 case 7).
          controller.navigate("conversation/" + nid, NibiNavHostLambda1(7) as (NavOptionsBuilder.() -> Unit))
      NibiLinks.showNewestNote(controller)
        }
        Unit
    }
  }
}
