/*
 * Turns one value from a screen callback into a navigation on [controller], with one route per
 * [classId]. Most cases cast p1 to a String id and append it to a route prefix. Some cases also
 * pass a NavOptions builder from NibiNavHostLambda1 or SPenLifecycleLambda0 that pops the
 * originating screen. Case 9 instead maps a HomeMenuAction to a fixed route.
 */
package app.pritanix.navigation

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import app.pritanix.feature.conversations.HomeMenuAction
import app.pritanix.spen.SPenLifecycleLambda0

class NibiNavHostLambda73(
  private val controller: NavHostController,
  private val classId: Byte,
) : (Any?) -> Unit {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(p1: Any?) {
  when (classId.toInt()) {
    0 -> run {
        val it = p1 as String
      controller.navigate("note/" + it)
    }

    1 -> run {
        val it = p1 as String
      controller.navigate("peer/" + it)
    }

    2 -> run {
        val convId = p1 as String
        // Home opens its add menu when it is shown again.
        controller.getBackStackEntry("home").savedStateHandle["openAddMenu"] = true
        controller.navigate("conversation/" + convId, SPenLifecycleLambda0(12) as (NavOptionsBuilder.() -> Unit))
    }

    3 -> run {
        val convId = p1 as String
        controller.navigate("conversation/" + convId, SPenLifecycleLambda0(11) as (NavOptionsBuilder.() -> Unit))
    }

    4 -> run {
        val id = p1 as String
        controller.navigate("conversation/" + id, NibiNavHostLambda1(4) as (NavOptionsBuilder.() -> Unit))
    }

    5 -> run {
        val token = p1 as String
        controller.navigate("invite-preview/" + token)
    }

    6 -> run {
        val code = p1 as String
        controller.navigate("join-preview/" + code)
    }

    7 -> run {
        val convId = p1 as String
        controller.navigate("conversation/" + convId)
    }

    8 -> run {
        val peerUserId = p1 as String
        controller.navigate("peer/" + peerUserId)
    }

    9 -> run {
        val action = p1 as HomeMenuAction
        // The mapping goes by ordinal: 0 is add, 1 is scan, 2 is new group and 3 is contacts. Any
        // further constant throws NoWhenBranchMatchedException.
        val route = when (action.ordinal) {
            0 -> "invite?invitePane=add"
            1 -> "invite?invitePane=scan"
            2 -> "group/new"
            3 -> "invite?invitePane=contacts"
            else -> throw NoWhenBranchMatchedException()
        }
        controller.navigate(route)
    }

    10 -> run {
        val draftKey = p1 as String
      controller.navigate("draft/" + draftKey)
    }

    11 -> run {
        val it = p1 as String
      controller.navigate("note/" + it)
    }

    12 -> run {
        val it = p1 as String
      // For id "n1" the route becomes note/n1?comments=true.
      controller.navigate("note/" + it + "?comments=true")
    }

    13 -> run {
        val draftKey = p1 as String
      controller.navigate("draft/" + draftKey)
    }

    14 -> run {
        val id = p1 as String
      controller.navigate("group/" + id)
    }

    15 -> run {
        val convId = p1 as String
      controller.navigate("conversation/" + convId, NibiNavHostLambda1(5) as (NavOptionsBuilder.() -> Unit))
        // showNewestNote is called after navigate, when the conversation entry is already current.
        NibiLinks.showNewestNote(controller)
    }

    16 -> run {
        val convId = p1 as String
      controller.navigate("conversation/" + convId, NibiNavHostLambda1(3) as (NavOptionsBuilder.() -> Unit))
    }

    else -> run {
        val noteId = p1 as String
        // Pops the live-invite route inclusive (NibiNavHostLambda1 case 9), so going back from the
        // note skips the join screen.
        controller.navigate("note/" + noteId + "?joining=true", NibiNavHostLambda1(9) as (NavOptionsBuilder.() -> Unit))
    }
  }
  }
}
