/*
 * Compose screens for a home-screen widget: an entry screen showing a conversation's current note
 * with the option of a new one, a list for picking which conversation a widget shows, and a writer
 * that copies widget content into DataStore preferences. WidgetEntryScreen asks its view model to
 * load, collects its state and hands it to the stateless WidgetEntryContent, which lays out
 * EditCard and NewCard and can blur a supplied drawing while leaving. WidgetConfigurationContent
 * is driven by the state and callbacks it receives and picks its layout from whether
 * conversations, loading and message are set. storeWidgetContent removes keys whose values are
 * absent instead of leaving earlier values in place.
 */
package app.pritanix.feature.widget

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.MutablePreferences
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiAvatar
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiIconDisc
import app.pritanix.core.ui.nibi.NibiMascot
import app.pritanix.core.ui.nibi.NibiMascotKind
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiTopBar
import app.pritanix.core.ui.nibi.rememberLocalImage
import app.pritanix.core.ui.orUnnamed
import app.pritanix.domain.conversation.Streak
import app.pritanix.domain.widget.WidgetContent
import app.pritanix.staging.R
import java.io.File
import kotlin.math.roundToInt

/**
 * The screen opened from a widget for one conversation: the open note and the option to start a new
 * one.
 *
 * @param dismissed True once the caller has left this screen; nothing is drawn then.
 * @param onDone Called with the conversation when there is no note to show here.
 * @param onRefresh Called each time the screen is resumed, when given.
 */
@Composable
fun WidgetEntryScreen(
    conversationId: String?,
    noteId: String?,
    dismissed: Boolean,
    onEdit: (noteId: String) -> Unit,
    onDone: (conversationId: String?) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    drawing: (@Composable (Modifier) -> Unit)? = null,
    onRefresh: (() -> Unit)? = null,
    model: WidgetEntryViewModel = hiltViewModel(),
) {
    // Keyed on conversationId and dismissed only, so a new noteId alone does not load again.
    LaunchedEffect(conversationId, dismissed) { if (conversationId != null && !dismissed) model.load(conversationId, noteId) }
    // Returning here also keeps the refresh observer and state collection below out of
    // composition, so a dismissed screen neither refreshes on resume nor calls onDone.
    if (dismissed) return
    if (onRefresh != null) {
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        // The lambda is fresh on every recomposition; an observer registered once must still call the
        // latest one.
        val refresh by rememberUpdatedState(onRefresh)
        // Keyed on model and lifecycle, so the block restarts only when either changes;
        // repeatOnLifecycle runs refresh each time the lifecycle reaches RESUMED and cancels it
        // when it drops below, so coming back to the screen triggers another refresh.
        LaunchedEffect(model, lifecycle) {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { refresh() }
        }
    }
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes when it returns.
    val state by model.uiState.collectAsStateWithLifecycle()
    // Without a note there is nothing to show here.
    LaunchedEffect(state.empty) { if (state.empty) onDone(conversationId) }
    // From here on the content only reads state and reports taps through the callbacks; it does
    // not touch the view model.
    WidgetEntryContent(
        state = state,
        conversationId = conversationId,
        onEdit = onEdit,
        onDone = onDone,
        onBack = onBack,
        modifier = modifier,
        drawing = drawing,
    )
}

/**
 * Lays out the title, an optional drawing and two cards side by side from a given
 * WidgetEntryUiState. Back, from the system or the top bar, sets exitPending before calling
 * onBack; when a drawing was supplied this turns closing on, which blurs the drawing and disables
 * both cards so no tap lands while leaving. Without a drawing, closing stays false and the cards
 * stay enabled after back.
 */
@Composable
fun WidgetEntryContent(
    state: WidgetEntryUiState,
    conversationId: String?,
    onEdit: (noteId: String) -> Unit,
    onDone: (conversationId: String?) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier,
    drawing: (@Composable (Modifier) -> Unit)?,
) {
    // Set once back has been pressed.
    var exitPending by remember { mutableStateOf(false) }
    // closing needs a drawing: with drawing null, back still sets exitPending but nothing blurs
    // and interactive stays true.
    val closing = exitPending && drawing != null
    // Remembered against onBack so BackHandler and the top bar share one lambda, rebuilt only when
    // onBack changes; exitPending is set before onBack so the next composition already sees
    // closing.
    val leaveAppIfNoExitReady: () -> Unit = remember(onBack) {
        {
            exitPending = true
            onBack()
        }
    }
    // BackHandler intercepts system back while this content is composed and routes it through the
    // same path as the top bar's arrow.
    BackHandler(onBack = leaveAppIfNoExitReady)
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(NibiColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        val edit = state
        // interactive gates the enabled flag of both cards; it turns false only after back with a
        // drawing present.
        val interactive = !closing

        Column(Modifier.fillMaxSize()) {
            NibiTopBar(onBack = leaveAppIfNoExitReady)
            Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                Text(
                    text = stringResource(R.string.widget_entry_title),
                    style = MaterialTheme.typography.headlineMedium,
                    color = NibiColors.TextPrimary,
                )
                Text(
                    text = stringResource(R.string.widget_entry_subtitle),
                    style = MaterialTheme.typography.bodyMedium,
                    color = NibiColors.TextSecondary,
                )
            }
            // The drawing and the cards row below both use weight 1f, so when present they split
            // the space under the title equally; without it the cards row takes all of that space.
            if (drawing != null) {
                WidgetBlurredContent(
                    blurred = closing,
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.TopCenter,
                    ) {
                        drawing(Modifier.fillMaxWidth())
                    }
                }
            }

            // Each card has weight 1f, so each takes half the row width minus the 12.dp gap. The
            // edit card is disabled while loading with no preview, e.g. loading=true and
            // previewPath=null gives enabled=false, but a preview already present stays tappable
            // during a reload.
            Row(
                modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Opens the editor only when a preview exists. A note with no preview is handed
                // back through onDone instead.
                // A conversation that is gone says so in the empty text's place, and neither card opens.
                EditCard(
                    previewPath = edit.previewPath,
                    loading = edit.loading,
                    empty = edit.empty || edit.conversationGone,
                    emptyText = stringResource(if (edit.conversationGone) R.string.widget_entry_gone else R.string.widget_entry_empty),
                    enabled = interactive && !edit.conversationGone && !(edit.loading && edit.previewPath == null),
                    onClick = {
                        if (edit.previewPath != null && edit.noteId != null) onEdit(edit.noteId)
                        else onDone(conversationId)
                    },
                    modifier = Modifier.weight(1f).fillMaxHeight(),
                )
                // The new card, unlike the edit card, is disabled for the whole of loading, and
                // both are disabled when the conversation is gone.
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    // NewNoteOptions passes a fill-size modifier, so NewCard fills this box and
                    // its mascot takes the height left under its label.
                    NewNoteOptions { optionModifier ->
                        NewCard(
                            modifier = optionModifier,
                            enabled = interactive && !edit.loading && !edit.conversationGone,
                            onClick = { onDone(conversationId) },
                        )
                    }
                }
            }

            Spacer(Modifier.height(20.dp))
        }
    }
}

/**
 * The note already on the page; tapping it opens the note for editing.
 */
@Composable
private fun EditCard(
    previewPath: String?,
    loading: Boolean,
    empty: Boolean,
    emptyText: String,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // The same shape is used for clip and border so the outline follows the rounded corners.
    val shape = RoundedCornerShape(20.dp)
    val description = stringResource(R.string.widget_entry_edit)
    val image = rememberLocalImage(previewPath, 1280)
    // The whole card is one click target with a button role; description serves as its click label
    // and as the corner caption.
    Box(
        modifier = modifier
            .clip(shape)
            .background(NibiColors.Surface)
            .border(1.dp, NibiColors.Border, shape)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClickLabel = description,
                onClick = onClick,
            ),
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Branch order sets precedence: empty wins over a loaded image and the spinner, and an
            // image hides the spinner even while loading. With image null, empty false and loading
            // false, no branch matches and the card shows only its caption.
            when {
                image != null && !empty -> Image(
                    bitmap = image,
                    contentDescription = stringResource(R.string.widget_entry_drawing),
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                empty -> Text(
                    emptyText,
                    modifier = Modifier.padding(24.dp),
                    style = MaterialTheme.typography.bodyLarge,
                    color = NibiColors.TextSecondary,
                    textAlign = TextAlign.Center,
                )
                // The note is still being read.
                loading -> CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = NibiColors.Moss,
                    strokeWidth = 2.dp,
                )
            }
        }
        // Drawn after the image box, so the caption sits over the top-left corner of the picture;
        // bordered=false leaves it without a surface of its own.
        EntryAction(
            label = description,
            icon = NibiIcons.Pencil,
            enabled = enabled,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(12.dp)
                .testTag("widget-entry.edit-label"),
            bordered = false,
        )
    }
}

/**
 * Starts a new note.
 */
@Composable
private fun NewCard(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    val shape = RoundedCornerShape(20.dp)
    val label = stringResource(R.string.widget_entry_new)
    // Clip comes before background so the surface is rounded, then the border is drawn on the same
    // shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(NibiColors.Surface)
            .border(1.dp, NibiColors.Border, shape)
            .clickable(
                enabled = enabled,
                role = Role.Button,
                onClickLabel = label,
                onClick = onClick,
            ),
    ) {
        EntryAction(
            label = label,
            icon = NibiIcons.Plus,
            enabled = enabled,
            modifier = Modifier
                .padding(12.dp)
                .testTag("widget-entry.new-label"),
            bordered = false,
        )
        // weight(1f) gives the mascot all height left after the caption row; it dims to 0.45 alpha
        // when disabled, matching EntryAction.
        NibiMascot(
            NibiMascotKind.Writing,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(24.dp)
                .alpha(if (enabled) 1f else 0.45f),
        )
    }
}

/**
 * Icon and label row used as the corner caption on both cards. The default bordered=true adds its
 * own rounded surface and border; both callers in this file pass false. Disabled dims the whole
 * row to 0.45 alpha instead of changing colours.
 */
@Composable
private fun EntryAction(
    label: String,
    icon: ImageVector,
    enabled: Boolean,
    modifier: Modifier,
    bordered: Boolean = true,
) {
    val surface = if (bordered) {
        Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(NibiColors.Surface)
            .border(1.dp, NibiColors.Border, RoundedCornerShape(16.dp))
    } else {
        Modifier
    }
    // surface is applied after the caller's modifier and before the padding, so the padding lies
    // inside the rounded background.
    Row(
        modifier = modifier
            .then(surface)
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .alpha(if (enabled) 1f else 0.45f),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description; the label text beside it carries the meaning.
        Icon(icon, null, Modifier.size(24.dp), NibiColors.Moss)
        Text(
            text = label,
            modifier = Modifier,
            color = NibiColors.TextPrimary,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

/**
 * Hosts the new-note option at the full size of its slot.
 */
@Composable
private fun NewNoteOptions(
    content: @Composable (Modifier) -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        content(Modifier.fillMaxSize())
    }
}

/**
 * Blurs [content] while [blurred]. Before API 31 a blurred capture of the content is drawn over it
 * instead.
 */
@Composable
private fun WidgetBlurredContent(
    blurred: Boolean,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // Modifier.blur only has an effect from API 31, so older devices take the capture path below.
    if (Build.VERSION.SDK_INT >= 31) {
        // progress runs from 0 to 1 over 280 ms and the radius is 12.dp times progress, so halfway
        // through the content is blurred by 6.dp and at 0 there is no blur.
        val progress by animateFloatAsState(
            targetValue = if (blurred) 1f else 0f,
            animationSpec = tween(durationMillis = 280),
            label = "widget blur",
        )
        Box(
            modifier = modifier.blur((12 * progress).dp),
            contentAlignment = Alignment.TopStart,
        ) { content() }
    } else {
        // The layer is filled from drawWithContent below and handed to captureBlurredContent.
        val graphicsLayer = rememberGraphicsLayer()
        val clipboardContext = LocalContext.current.applicationContext
        // The holder is passed whole, not its value, so the capture call receives the same state
        // that blurredBitmap reads and clears here.
        val blurredState = remember { mutableStateOf<ImageBitmap?>(null) }
        var blurredBitmap by blurredState
        // Restarts whenever blurred flips; turning blur off drops the bitmap at once, and a
        // capture still running when blurred turns false is cancelled with the effect.
        LaunchedEffect(blurred) {
            if (blurred) captureBlurredContent(clipboardContext, graphicsLayer, true, blurredState) else blurredBitmap = null
        }
        // The target is 1 only once a bitmap exists, so with blurred true but no capture yet
        // progress stays at 0 and no overlay is drawn.
        val progress by animateFloatAsState(
            targetValue = if (blurred && blurredBitmap != null) 1f else 0f,
            animationSpec = tween(durationMillis = 280),
            label = "widget blur",
        )
        // Each frame draws the content through the layer, then lays the blurred bitmap over it
        // with alpha equal to progress, so at progress 0.5 the capture shows at half opacity over
        // the sharp content.
        Box(
            modifier = modifier.drawWithContent {
                // Record the content so it can be captured for the blurred copy.
                graphicsLayer.record { this@drawWithContent.drawContent() }
                drawLayer(graphicsLayer)
                // At zero progress only the sharp content is drawn.
                if (progress <= 0f) return@drawWithContent
                // dstSize stretches the bitmap to the box's current size, rounded to whole pixels
                // and kept at least 1 px per side, e.g. a box 0.4 px tall gives a height of 1.
                blurredBitmap?.let { bitmap ->
                    drawImage(
                        image = bitmap,
                        dstSize = IntSize(
                            size.width.roundToInt().coerceAtLeast(1),
                            size.height.roundToInt().coerceAtLeast(1),
                        ),
                        alpha = progress,
                    )
                }
            },
            contentAlignment = Alignment.TopStart,
        ) { content() }
    }
}

/**
 * Stateless list for choosing the conversation a widget shows; every action goes out through
 * onBack, onSelect, onRetry and onConfirm. The middle area shows a spinner, a load-failed message,
 * an empty state or the scrolling list, and the bottom button is retry, confirm or absent
 * depending on the same state.
 */
@Composable
internal fun WidgetConfigurationContent(
    state: WidgetConfigurationUiState,
    onBack: () -> Unit,
    onSelect: (WidgetChoice) -> Unit,
    onRetry: () -> Unit,
    onConfirm: () -> Unit,
) {
    Column(
        Modifier.fillMaxSize()
            .background(NibiColors.Background)
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        NibiTopBar(onBack = onBack)
        Column(Modifier.padding(horizontal = 20.dp)) {
            Text(
                text = stringResource(R.string.widget_config_title),
                style = MaterialTheme.typography.headlineMedium,
                color = NibiColors.TextPrimary,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = stringResource(R.string.widget_config_subtitle),
                style = MaterialTheme.typography.bodyLarge,
                color = NibiColors.TextSecondary,
            )
        }
        Spacer(Modifier.height(20.dp))

        // Branches are checked in order, so an empty list while loading shows the spinner even if
        // message is set; with conversations present, message appears only as a banner above the
        // list.
        when {
            state.conversations.isEmpty() && state.loading -> Box(
                Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = NibiColors.Moss) }
            // This case shows a fixed load-failed title with no body; the text of message itself
            // is not shown here.
            state.conversations.isEmpty() && state.message != null && !state.loading -> Empty(
                title = stringResource(R.string.widget_config_load_failed),
                body = null,
                modifier = Modifier.weight(1f),
            )
            state.conversations.isEmpty() -> Empty(
                title = stringResource(R.string.widget_config_empty_title),
                body = stringResource(R.string.widget_config_empty_body),
                modifier = Modifier.weight(1f),
            )
            else -> {
                // The scroll sits on the weighted column, so a long list scrolls between the
                // header and the button instead of pushing the button off screen.
                Column(
                    modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // message is a string resource id, resolved here into the banner text.
                    state.message?.let { Banner(stringResource(it)) }
                    // A row is selected when its conversationId equals selectedId; with selectedId
                    // null no row is selected and the confirm button stays disabled.
                    state.conversations.forEach { choice ->
                        ChoiceRow(choice = choice, selected = choice.conversationId == state.selectedId) { onSelect(choice) }
                    }
                    // While loading with rows already shown, a small inline indicator appears
                    // under the list instead of replacing it.
                    if (state.loading) Row(
                        Modifier.fillMaxWidth().padding(top = 8.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(Modifier.size(16.dp), NibiColors.TextSecondary, strokeWidth = 2.dp)
                        Spacer(Modifier.width(10.dp))
                        Text(stringResource(R.string.widget_config_checking), style = MaterialTheme.typography.bodyMedium, color = NibiColors.TextSecondary)
                    }
                    // The save error shows under the list; confirm becomes enabled again once
                    // saving is false, so the user can try again.
                    if (state.saveFailed) Text(
                        text = stringResource(R.string.widget_config_save_failed),
                        style = MaterialTheme.typography.bodyMedium,
                        color = NibiColors.Danger,
                    )
                }
            }
        }

        when {
            // Same condition as the load-failed branch above, so retry appears exactly when that
            // message does.
            state.conversations.isEmpty() && state.message != null && !state.loading -> NibiPrimaryButton(
                text = stringResource(R.string.common_try_again),
                onClick = onRetry,
                modifier = Modifier.fillMaxWidth().padding(20.dp),
            )
            // Confirm shows whenever any conversation is listed; it needs a selection and, while
            // saving, is disabled with isLoading set and the setting-up text. An empty list
            // outside the failed case gets no button.
            state.conversations.isNotEmpty() -> NibiPrimaryButton(
                text = if (state.saving) stringResource(R.string.widget_config_setting_up)
                else stringResource(R.string.widget_config_use),
                onClick = onConfirm,
                modifier = Modifier.fillMaxWidth().padding(20.dp),
                enabled = state.selectedId != null && !state.saving,
                isLoading = state.saving,
            )
        }
    }
}

/**
 * Centred icon, title and optional body; a null body drops both the text and its spacer.
 */
@Composable
private fun Empty(title: String, body: String?, modifier: Modifier) = Column(
    modifier.fillMaxWidth().padding(24.dp),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
) {
    Icon(NibiIcons.File, null, Modifier.size(72.dp), NibiColors.TextMuted)
    Spacer(Modifier.height(20.dp))
    Text(title, style = MaterialTheme.typography.titleLarge, color = NibiColors.TextPrimary, textAlign = TextAlign.Center)
    body?.let {
        Spacer(Modifier.height(6.dp))
        Text(it, style = MaterialTheme.typography.bodyLarge, color = NibiColors.TextSecondary, textAlign = TextAlign.Center)
    }
}

/**
 * Outlined info row shown above the list when a message is set.
 */
@Composable
private fun Banner(text: String) = Row(
    Modifier.fillMaxWidth().border(1.dp, NibiColors.Border, RoundedCornerShape(12.dp)).padding(horizontal = 16.dp, vertical = 14.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    Icon(NibiIcons.Info, null, Modifier.size(20.dp), NibiColors.TextSecondary)
    Spacer(Modifier.width(12.dp))
    Text(text = text, style = MaterialTheme.typography.bodyMedium, color = NibiColors.TextSecondary)
}

/**
 * selectable with the radio-button role exposes the whole row as one choice; Radio at the end is
 * only its visual mark. Groups get a users icon disc and other kinds an avatar, and the title
 * passes through orUnnamed before being used for both the avatar and the text.
 */
@Composable
private fun ChoiceRow(choice: WidgetChoice, selected: Boolean, onClick: () -> Unit) = Row(
    Modifier.fillMaxWidth()
        .heightIn(min = 88.dp)
        .clip(RoundedCornerShape(16.dp))
        .background(NibiColors.Surface)
        .border(1.dp, NibiColors.Border, RoundedCornerShape(16.dp))
        .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
        .padding(horizontal = 16.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    val name = choice.title.orUnnamed()
    if (choice.kind == WidgetChoiceKind.GROUP) NibiIconDisc(NibiIcons.Users, size = 56.dp)
    else NibiAvatar(name = name, size = 56.dp)
    Spacer(Modifier.width(16.dp))
    Column(Modifier.weight(1f)) {
        Text(
            text = name,
            style = MaterialTheme.typography.titleMedium,
            color = NibiColors.TextPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // kind.label is a string resource id, so each kind supplies its own caption.
        Text(stringResource(choice.kind.label), style = MaterialTheme.typography.bodyMedium, color = NibiColors.TextSecondary)
    }
    Radio(selected)
}

/**
 * The ring colour follows selection, and the filled 16.dp dot is drawn only when selected.
 */
@Composable
private fun Radio(selected: Boolean) = Box(
    Modifier.size(28.dp)
        .border(2.dp, if (selected) NibiColors.Moss else NibiColors.TextMuted, CircleShape),
    contentAlignment = Alignment.Center,
) {
    if (selected) Box(Modifier.size(16.dp).clip(CircleShape).background(NibiColors.Moss))
}

/**
 * Copies every field of content into the preferences; optional values are removed when null
 * instead of being left as they were, so values from an earlier write cannot linger. The error key
 * is removed last, so each write clears a stored error.
 */
fun MutablePreferences.storeWidgetContent(content: WidgetContent) {
    this[WidgetKeys.conversationId] = content.conversationId
    this[WidgetKeys.title] = content.title
    val noteId = content.noteId
    // e.g. switching to a conversation with no note removes the previous note's id instead of
    // keeping it.
    if (noteId != null) this[WidgetKeys.noteId] = noteId else this.remove(WidgetKeys.noteId)
    val previewPath = content.previewPath
    // With no path, pictureVersion becomes 0L; File.lastModified also returns 0L for a missing
    // file, so both cases write the same value, and runCatching turns an exception from the file
    // check into 0L too.
    if (previewPath != null) this[WidgetKeys.previewPath] = previewPath else this.remove(WidgetKeys.previewPath)
    // The preview file's modification time serves as the picture version.
    this[WidgetKeys.pictureVersion] = previewPath
        ?.let { runCatching { File(it).lastModified() }.getOrNull() }
        ?: 0L
    this[WidgetKeys.updatedAt] = content.updatedAt
    // Clear the streak first so a streak that has ended leaves nothing behind.
    this.remove(WidgetKeys.streakDays)
    this.remove(WidgetKeys.streakEndsAt)
    this.remove(WidgetKeys.streakYourTurn)
    this.remove(WidgetKeys.streakRepairableUntil)
    // partner is written for every streak case, including a null streak.
    this[WidgetKeys.streakPartner] = content.partner
    // Active stores days, end time and yourTurn; Lapsed stores days and repairableUntil. Because
    // all four keys were removed above, a Lapsed write leaves no endsAt or yourTurn behind from an
    // earlier Active streak.
    when (val streak = content.streak) {
        is Streak.Active -> {
            this[WidgetKeys.streakDays] = streak.days
            this[WidgetKeys.streakEndsAt] = streak.endsAt
            this[WidgetKeys.streakYourTurn] = streak.yourTurn
        }
        is Streak.Lapsed -> {
            this[WidgetKeys.streakDays] = streak.days
            this[WidgetKeys.streakRepairableUntil] = streak.repairableUntil
        }
        null -> Unit
    }
    this.remove(WidgetKeys.error)
}
