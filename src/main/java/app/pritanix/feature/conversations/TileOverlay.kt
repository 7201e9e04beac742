/*
 * Builds a tile's overlay as layers inside the caller's BoxScope, drawn in call order so later
 * items paint over earlier ones: art, a bottom gradient, the caption row, an optional comment
 * preview, corner badges and last the swipe hint. Apart from the scope, every input comes from the
 * constructor. When present, the recency label and the comment hint each appear in exactly one of
 * two places, chosen by the tile's size and size flags.
 */
package app.pritanix.feature.conversations

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.asString
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.OpeningPicture
import app.pritanix.core.ui.orUnnamed
import app.pritanix.core.ui.shortAge
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.home.TileSize
import app.pritanix.staging.R

// Content drawn over a home tile: its art, the caption row, the comment
// hint and the badges.
internal class TileOverlay(
    private val tile: HomeTile,
    private val bitmap: ImageBitmap?,
    private val isPlaceholder: Boolean,
    private val handoff: OpeningPicture.Handoff?,
    private val workingId: String?,
    private val currentConversation: Conversation,
    private val size: DpSize?,
    private val tileSize: TileSize,
    private val showStreak: Boolean,
    private val showPin: Boolean,
    private val actions: TileActions,
    private val swipeAnimatable: Animatable<Float, AnimationVector1D>,
    private val swipeOffset: Float,
    private val swipeHint: String?,
    private val nowMillis: Long,
) {
    /**
     * The scope is passed in so align can place each child against the tile's corners and edges.
     */
    @Composable
    operator fun invoke(
        scope: BoxScope,
    ) {
        with(scope) {
            val conversation = tile.conversation
            val size = size
            val tileSize = tileSize
            // The art only learns whether a handoff exists, not the handoff itself.
            TileArt(
                tile,
                bitmap,
                isPlaceholder,
                handoff != null,
            )
            // An 88dp band at the bottom, fading from transparent to 55% black, sits under the
            // caption row and comment preview drawn after it.
            Box(
                modifier =
                    Modifier
                        .align(Alignment.Companion.BottomCenter)
                        .fillMaxWidth()
                        .height(88.dp)
                        .background(
                            brush =
                                Brush.verticalGradient(
                                    colors =
                                        listOf(
                                            Color.Companion.Transparent,
                                            Color.Companion.Black
                                                .copy(alpha = 0.55f),
                                        )
                                ),
                            shape = RectangleShape,
                        ),
            )
            val hint = tile.commentHint
            val id = conversation.conversationId
            // Precedence: a tile whose id matches workingId shows the working label, then an
            // inaccessible conversation shows the unavailable label, and only then the age of
            // drawnAt. If drawnAt is null, recency is null and no age text is drawn.
            val recency =
                if (workingId == id) {
                    stringResource(R.string.common_working)
                } else if (currentConversation.inaccessible) {
                    stringResource(R.string.home_no_longer_available)
                } else {
                    val drawnAt = tile.drawnAt
                    val temp =
                        if (drawnAt == null) {
                            null
                        } else {
                            // shortAge compares the draw time with nowMillis, and asString turns
                            // that result into display text.
                            val shortAge =
                                shortAge(drawnAt.toLong(), nowMillis)
                            val string =
                                asString(shortAge)
                            string
                        }
                    temp
                }
            // Drawn is true only when a size is given and the tile spans one column; it moves the
            // recency label out of the row and into the bottom-end corner.
            val drawn = size != null && tileSize.columns == 1
            // End padding for the caption and preview text: with a size it is the width plus 8dp
            // (40dp wide gives 48dp), otherwise 16dp.
            val narrow = if (size != null) size.width + 8.dp else 16.dp
            Row(
                modifier =
                    Modifier
                        .align(Alignment.Companion.BottomStart)
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 0.dp, end = narrow, bottom = 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Companion.Bottom,
            ) {
                // Weight 1 lets the title take all leftover width and ellipsize, so the dot and
                // recency stay at the row's end.
                Text(
                    text = orUnnamed(currentConversation.title),
                    modifier = Modifier.weight(1.0f),
                    color = NibiColors.TextPrimary,
                    fontWeight = FontWeight.Companion.SemiBold,
                    overflow = TextOverflow.Companion.Ellipsis,
                    maxLines = 1,
                    style =
                        MaterialTheme.typography.titleLarge
                            .copy(shadow = CaptionShadow),
                )
                // The new-comment dot appears only on one-by-one tiles; larger tiles show the hint
                // as preview text further down instead.
                if (hint != null && tileSize == TileSize.ONE_BY_ONE) {
                    val what =
                        stringResource(R.string.comments_new_indicator)
                    // The clip comes before the background, so a 10dp circle is filled even though
                    // the background shape is a rectangle.
                    Box(
                        modifier =
                            Modifier
                                .padding(
                                    start = 8.dp,
                                    top = 0.dp,
                                    end = 0.dp,
                                    bottom = 6.dp,
                                )
                                .size(10.dp)
                                .clip(CircleShape)
                                .background(
                                    color = NibiColors.Partner,
                                    shape = RectangleShape,
                                )
                                .semantics(mergeDescendants = false) {
                                    // The dot has no visible text, so its semantics carry the
                                    // indicator string for accessibility services.
                                    text = AnnotatedString(what)
                                },
                    )
                }
                if (recency != null && !drawn) {
                    Text(
                        text = recency,
                        modifier =
                            Modifier.padding(
                                start = 8.dp,
                                top = 0.dp,
                                end = 0.dp,
                                bottom = 0.dp,
                            ),
                        color =
                            NibiColors.TextPrimary
                                .copy(alpha = 0.85f),
                        style =
                            MaterialTheme.typography.labelLarge
                                .copy(shadow = CaptionShadow),
                    )
                }
            }
            if (recency != null && drawn) {
                Text(
                    text = recency,
                    modifier =
                        Modifier
                            .align(Alignment.Companion.BottomEnd)
                            .padding(end = 16.dp, bottom = size!!.height + 6.dp),
                    color = NibiColors.TextPrimary.copy(alpha = 0.85f),
                    style =
                        MaterialTheme.typography.labelLarge
                            .copy(shadow = CaptionShadow),
                )
            }
            // Only tiles other than one-by-one get the text preview, which mirrors the dot
            // condition above.
            val commentHint =
                if (tileSize != TileSize.ONE_BY_ONE) hint else null
            if (commentHint != null) {
                var preview = commentHint.preview
                val authorName = commentHint.authorName
                // With an author name, the preview is replaced by the formatted snippet that holds
                // both the name and the preview; without one, the bare preview is shown.
                if (authorName != null) {
                    val string2 =
                        stringResource(
                            R.string.comments_home_snippet,
                            authorName,
                            preview,
                        )
                    preview = string2
                }
                Text(
                    text = preview,
                    modifier =
                        Modifier
                            .align(Alignment.Companion.BottomStart)
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 0.dp, end = narrow, bottom = 48.dp),
                    color = NibiColors.TextPrimary.copy(alpha = 0.9f),
                    overflow = TextOverflow.Companion.Ellipsis,
                    maxLines = 1,
                    style =
                        MaterialTheme.typography.bodyMedium
                            .copy(shadow = CaptionShadow),
                )
            }
            val streak = currentConversation.streak
            val tileActions = actions
            // The streak badge needs both the showStreak flag and a non-null streak. Its click
            // opens the streak through actions for this tile.
            if (showStreak) {
                if (streak != null) {
                    val partner = tile.isPartner
                    val modifier =
                        Modifier
                            .align(Alignment.Companion.TopStart)
                            .padding(10.dp)
                    StreakBadge(
                        streak,
                        nowMillis,
                        { tileActions.openStreak(tile) },
                        modifier,
                        partner,
                    )
                }
            }
            // The partner heart is a fixed 24dp icon at the top end with a spoken description.
            if (tile.isPartner) {
                val value = NibiIcons.HeartFilled
                val contentDescription =
                    stringResource(R.string.home_partner_badge)
                val tint = NibiColors.Partner
                Icon(
                    imageVector = value,
                    contentDescription = contentDescription,
                    modifier =
                        Modifier
                            .align(Alignment.Companion.TopEnd)
                            .padding(12.dp)
                            .size(24.dp),
                    tint = tint,
                )
            }
            // The pin icon shows only when showPin is set and the conversation id is in the
            // actions' pinned collection.
            if (showPin && actions.pinned.contains(id)) {
                val pin = NibiIcons.Pin
                val contentDescription2 =
                    stringResource(R.string.home_pinned)
                Icon(
                    imageVector = pin,
                    contentDescription = contentDescription2,
                    modifier =
                        Modifier
                            .align(Alignment.Companion.TopStart)
                            .padding(10.dp)
                            .clip(CircleShape)
                            .background(
                                color =
                                    Color.Companion.Black
                                        .copy(alpha = 0.35f),
                                shape = RectangleShape,
                            )
                            .padding(5.dp)
                            .size(16.dp),
                    tint = NibiColors.TextPrimary,
                )
            }
            val drawingName = tile.drawingName
            // A drawing-now mark is placed at the top end when the tile has a drawing name, in the
            // same corner as the partner heart.
            if (drawingName != null) {
                DrawingNowMark(
                    drawingName,
                    Modifier
                        .align(Alignment.Companion.TopEnd)
                        .padding(10.dp),
                )
            }
            val sa = swipeAnimatable
            // The value is passed as a lambda, so the hint reads the animation's current value
            // each time it asks, rather than a value fixed when this composed.
            SwipeHint(
                scope,
                { sa.value },
                swipeOffset,
                showStreak,
                swipeHint != null,
            )
        }
    }
}
