package app.pritanix.feature.canvas

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Holds the choice made for a new note — paper, style, and whether the colour or style
 * picker is open.
 */
class NewNoteChoice(initialPaper: Int, initialStyle: String) {
  /**
   * Seeded from initialPaper. Every property is snapshot state, so readers recompose on change;
   * the two picker flags are not kept exclusive.
   */
  var paper by mutableIntStateOf(initialPaper)

  /** The chosen style, seeded from [initialStyle]. */
  var style by mutableStateOf(initialStyle)

  /** Whether the colour picker is open. */
  var pickingColour by mutableStateOf(false)

  /** Whether the style picker is open. */
  var pickingStyle by mutableStateOf(false)
}
