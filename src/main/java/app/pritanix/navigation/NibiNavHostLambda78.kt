/*
 * Handles navigation callbacks that take two values. Case 0 opens a note's history and adds
 * ?revisionId= only when a revision is given. Other ids open a conversation with an optional
 * title.
 */
package app.pritanix.navigation

import android.net.Uri
import androidx.navigation.NavHostController

class NibiNavHostLambda78(
  private val controller: NavHostController,
  private val classId: Byte,
) : (Any?, Any?) -> Unit {
  override fun invoke(p1: Any?, p2: Any?): Unit = when (classId.toInt()) {
    0 -> run {
        val id = p1 as String
        val revisionId = p2 as String?
        controller.navigate("note/" + id + "/history" + (if (revisionId != null) "?revisionId=" + revisionId else ""))
    }

    else -> run {
        val convId = p1 as String
        val title = p2 as String
      // A blank title adds nothing. Otherwise the title is URI-encoded: "My notes" for "c1" gives
      // conversation/c1?title=My%20notes.
      controller.navigate("conversation/" + convId +
        (title.takeUnless { t -> t.isBlank() }?.let { t -> "?title=" + Uri.encode(t) } ?: ""))
    }
  }
}
