/*
 * Renders one page of the note history pager. It looks up the entry for the page index, builds a
 * spoken label, and draws the revision composite in a rounded 3:4 card.
 * NoteHistoryPageGraphicsLayer scales and fades that card as the pager scrolls.
 * NoteHistoryPageSemantics adds the label and actions that scroll to neighbouring pages. Inside
 * the card the page shows the image, a spinner or a text. It places a replay card on the matching
 * current page, plus a play button and any participants. Page 0 alone reports its layout
 * coordinates and takes an outside vertical offset and hide flag.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.hasSeeThroughEdge
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.rememberLocalImage
import app.pritanix.staging.R

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NoteHistoryPageItem(
    private val state: NoteHistoryUiState,
    private val pagerState: PagerState,
    private val onPositioned: (LayoutCoordinates) -> Unit,
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val onTranslationY: () -> Float,
    private val isFirstPageHidden: Boolean,
    private val scope: CoroutineScope,
    private val onReplayClose: () -> Unit,
    private val onOpenRevision: (String) -> Unit,
) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // page must be a valid index into state.entries, or this lookup throws.
        val entry = state.entries[page]
        val replay = state.replay

        // author is null only when the entry isn't the user's and has no author name. In that case
        // the label uses the format without an author.
        val author = if (entry.isMine) stringResource(R.string.common_you) else entry.authorName
        val revision = entry.revision
        val label = if (author == null) {
            stringResource(R.string.history_revision_from, historyTitle(revision.createdAt))
        } else {
            stringResource(R.string.history_revision_from_by, historyTitle(revision.createdAt), author)
        }
        val older = stringResource(R.string.history_older)
        val newer = stringResource(R.string.history_newer)
        // offset is this page's signed distance from the pager position. For example, with
        // currentPage 2, page 3 and an offset fraction of 0.3, offset is -0.7 and fraction is 0.7.
        val offset = pagerState.currentPage - page + pagerState.currentPageOffsetFraction
        // The clamp makes every page one or more pages away look the same, at full shrink and
        // fade.
        val fraction = abs(offset).coerceIn(0f, 1f)
        val isCurrent = page == pagerState.currentPage
        val compositePath = entry.compositePath
        // While compositePath is null or the image hasn't loaded, image is null.
        val image = rememberLocalImage(compositePath, 1280)
        // The edge check runs again only when the loaded image changes, not on every scroll frame.
        val invisibleEdge = remember(image) {
            image != null && image.hasSeeThroughEdge()
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(3f / 4f)
                .then(if (page == 0) Modifier.onGloballyPositioned(onPositioned) else Modifier)
                .graphicsLayer(
                    NoteHistoryPageGraphicsLayer(
                        fraction = fraction,
                        isCurrent = isCurrent,
                        animatable = animatable,
                        page = page,
                        onTranslationY = onTranslationY,
                        isHidden = isFirstPageHidden,
                    ),
                )
                .clip(RoundedCornerShape(20.dp))
                .background(if (invisibleEdge) Color.Transparent else Color.White)
                .semantics(
                    properties = NoteHistoryPageSemantics(
                        label = label,
                        older = older,
                        newer = newer,
                        scope = scope,
                        pagerState = pagerState,
                        page = page,
                        state = state,
                    ),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // A loaded image wins. A null path shows the spinner. A path with no image shows the
            // history_not_downloaded text.
            when {
                image != null -> Image(
                    bitmap = image,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )

                compositePath == null -> CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = NibiColors.MossSecondary,
                )

                else -> Text(
                    text = stringResource(R.string.history_not_downloaded),
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The replay card needs three things: the page is current, its revision is the one
            // being replayed, and replay data is present.
            if (isCurrent && state.replayRevision == revision.revisionId) {
                replay?.let {
                    HistoryReplayCard(it, onReplayClose)
                }
            }
            IconButton(
                onClick = {
                    scope.launch {
                        // Bring this page into view before opening its revision
                        if (!isCurrent) pagerState.animateScrollToPage(page)
                        // animateScrollToPage suspends, so the revision opens only after the
                        // scroll ends.
                        onOpenRevision(entry.revision.revisionId)
                    }
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp)
                    .background(NibiColors.Background, CircleShape)
                    .border(1.dp, NibiColors.Border, CircleShape),
                enabled = !state.replayLoading,
            ) {
                Icon(NibiIcons.PlayAnimation, stringResource(R.string.history_play_action), tint = NibiColors.MossLight)
            }
            // Participants are drawn bottom-left only when the entry has a participant list.
            entry.participants?.let {
                Participants(it, Modifier.align(Alignment.BottomStart).padding(10.dp))
            }
        }
    }
}
