/*
 * Handles widget actions for one conversation. Case 0 opens a draft in the chosen start mode and
 * tags it fromWidget. The other cases open a note or a draft through NibiLinks.openFromWidget.
 */
package app.pritanix.navigation

import androidx.navigation.NavHostController
import app.pritanix.feature.canvas.NewNoteStart

class NibiNavHostLambda7(
  private val controller: NavHostController,
  private val conversationId: String,
  private val classId: Byte,
) : (Any?) -> Any? {
  override fun invoke(p1: Any?): Any? = when (classId.toInt()) {
    0 -> run {
        val it = p1 as NewNoteStart
      controller.navigate("draft/" + conversationId + "?start=" + it.encode())
      // The flag is set after navigate, so it lands on the new draft entry, where
      // NibiNavHostLambda94 reads it.
      controller.currentBackStackEntry?.savedStateHandle?.set("fromWidget", true)
      Unit
    }

    1 -> run {
        val noteId = p1 as String
        NibiLinks.openFromWidget(controller, conversationId, "note/" + noteId)
    }

    else -> run {
        val noteId = p1 as String
        NibiLinks.openFromWidget(controller, conversationId, "draft/" + noteId)
    }
  }
}
