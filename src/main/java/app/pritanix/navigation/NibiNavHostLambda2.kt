/*
 * Opens the centred new-note chooser for [slot] through NibiLinks. It starts in camera mode when
 * classId is 0 and in gallery mode for every other value.
 */
package app.pritanix.navigation

import androidx.navigation.NavHostController
import app.pritanix.feature.canvas.NewNoteStart
import app.pritanix.feature.conversations.NewNoteChooserSlot

class NibiNavHostLambda2(
  private val slot: NewNoteChooserSlot,
  private val controller: NavHostController,
  private val classId: Byte,
) : () -> Any? {
  override fun invoke(): Any? = when (classId.toInt()) {
    0 -> NibiLinks.CentredNewNoteChooserOpen(slot, controller, NewNoteStart.Camera)
    else -> NibiLinks.CentredNewNoteChooserOpen(slot, controller, NewNoteStart.Gallery)
  }
}
