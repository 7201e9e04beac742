/*
 * Draws the widget entry screen from captured values: a top bar above a padded box that fills the
 * remaining height. The box holds an edit card at the top and, outside edit mode, a new card at
 * the bottom. Placeholder, message text and click behaviour come from the ui state and the
 * conversationGone, hasStroke and isEditing flags, and clicks leave through onEdit and onNewCard.
 */
package app.pritanix.feature.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiTopBar
import app.pritanix.staging.R

internal class WidgetEntryBodyLambda(
    private val onBack: () -> Unit,
    private val state: WidgetEntryUiState,
    private val conversationGone: Boolean,
    private val hasStroke: Boolean,
    private val isEditing: Boolean,
    private val onEdit: (DrawingModel) -> Unit,
    private val sheetHeight: Float,
    private val newCardContent: (DrawingModel, String, androidx.compose.ui.unit.DpSize) -> Unit,
    private val onNewCard: (String) -> Unit,
    private val newCardText: String,
    private val drawingState: MutableState<DrawingModel>,
) {
    @Composable
    fun invoke() {
        // The column fills the screen, so the box's weight(1f) gives it all the height left under
        // the 64 dp top bar.
        Column(
            Modifier
                .fillMaxSize()
                .background(NibiColors.Background, RectangleShape),
        ) {
            NibiTopBar(
                Modifier.height(64.dp).testTag("widget-entry.toolbar"),
                onBack = onBack,
            )
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            ) {
                // The card is usable only while the conversation and note are still available.
                val showPlaceholder = !conversationGone && !state.unavailable && (state.loading || state.noteId != null)
                // EditCard receives the negation of the local value, so the placeholder shows when
                // the card is not usable. For example, with nothing gone, not loading and noteId
                // null, the value is false and showPlaceholder is true. When the conversation is
                // gone, its message wins over the note message.
                EditCard(
                    previewPath = state.previewPath,
                    loading = state.loading,
                    showPlaceholder = !showPlaceholder,
                    goneText = stringResource(if (conversationGone) R.string.widget_entry_gone else R.string.widget_entry_note_gone),
                    hasAction = hasStroke || isEditing,
                    onClick = remember(isEditing, state, onEdit) {
                        {
                            // A click opens editing only while already editing, or when a note
                            // exists and is empty; any other click does nothing.
                            if (isEditing) {
                                // The drawing is read from drawingState at click time, so the
                                // latest drawing is passed even though drawingState is not a
                                // remember key.
                                onEdit(drawingState.value)
                            } else if (state.noteId != null && state.empty) {
                                onEdit(drawingState.value)
                            }
                        }
                    },
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth()
                        .height(sheetHeight.dp)
                        .testTag("widget-entry.drawing"),
                )
                if (!isEditing) {
                    // The new card stays enabled unless the conversation is gone. Its click passes
                    // newCardText, which is a remember key, so a changed text rebuilds the lambda.
                    NewCard(
                        Modifier
                            .align(Alignment.BottomCenter)
                            .fillMaxWidth()
                            .height(sheetHeight.dp)
                            .testTag("widget-entry.new-block"),
                        onClick = remember(newCardContent, onNewCard, newCardText) {
                            {
                                onNewCard(newCardText)
                            }
                        },
                        enabled = !conversationGone,
                    )
                }
            }
        }
    }
}
