/*
 * Stores every argument of a ConversationScreen call and repeats that call each time it is
 * invoked. This lets the same screen call be passed wherever a composable lambda with no
 * parameters is expected.
 */
package app.pritanix.feature.conversations

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// Calls ConversationScreen again with the arguments it was first given.
class ConversationScreenLambda12(
  private val title: String,
  private val subtitle: String,
  private val onNewNote: (String) -> Unit,
  private val onNoteClick: (String) -> Unit,
  private val onExpand: (String) -> Unit,
  private val onShare: (String) -> Unit,
  private val onHistory: () -> Unit,
  private val onManage: (String, String?) -> Unit,
  private val openingNote: () -> Unit,
  private val onPinDrop: () -> Unit,
  private val error: Boolean,
  private val onDismissError: () -> Unit,
  private val onFloat: ((Any?, Any?, Any?) -> Unit)?,
  private val modifier: Modifier,
  private val viewModel: ConversationViewModel,
  private val menuViewModel: ConversationMenuViewModel,
) : @Composable () -> Unit {
  @Composable
  override operator fun invoke() {
    // Arguments go in strictly by position. Several fields share the same function type, so
    // reordering fields or arguments would swap callbacks without any compile error.
    ConversationScreen(
      title,
      subtitle,
      onNewNote,
      onNoteClick,
      onExpand,
      onShare,
      onHistory,
      onManage,
      openingNote,
      onPinDrop,
      error,
      onDismissError,
      onFloat,
      modifier,
      viewModel,
      menuViewModel,
    )
  }
}
