/*
 * Sets up the home screen: a Hilt-provided view model feeds an arrangement controller, whose pager
 * state is then passed to the caller's content slot.
 */
package app.pritanix.feature.conversations

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun HomeScreen(
    header: @Composable () -> Unit,
    onOpenSettings: () -> Unit,
    onTileOpen: (HomeTile) -> Unit,
    onTileAction: (HomeTile) -> Unit,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable (PagerState) -> Unit,
    isEditing: Boolean,
    onAddTile: () -> Unit,
    onEdit: () -> Unit,
    model: HomeViewModel = hiltViewModel(),
) {
    val arrangement = rememberHomeArrangementController(model)

    // Content gets the pager state directly, so it can read or move the current page.
    content(arrangement.pagerState)
}
