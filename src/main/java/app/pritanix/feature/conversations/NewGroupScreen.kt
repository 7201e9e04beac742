/*
 * Draws the group-making flow from the NewGroupViewModel's state, switching the body on the
 * state's stage and sending each edit, toggle, picture and link request back to the model. The
 * model's state is collected with the lifecycle and only read here. The screen keeps just two
 * local flags: whether the picture menu is open, and whether the drawing screen replaces the form.
 * A photo from the system content picker and a drawing saved off the main thread both reach the
 * model the same way, as one path string through choosePicture. GroupPicture supplies the
 * name-seeded placeholder shown until a chosen picture loads.
 */
package app.pritanix.feature.conversations

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiSecondaryButton
import app.pritanix.core.ui.nibi.NibiTextField
import app.pritanix.core.ui.nibi.NibiTopBar
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.rememberLocalImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.pritanix.staging.R

/**
 * Making a group in four steps: its name, the contacts to add, an optional picture, then the
 * group's invite link. Back is ignored while the group is being made and leaves to the new
 * conversation once it exists.
 */
@Composable
fun NewGroupScreen(
    onBack: () -> Unit,
    onOpenConversation: (String) -> Unit,
    onInvite: () -> Unit,
    modifier: Modifier = Modifier,
    model: NewGroupViewModel = hiltViewModel(),
) {
    // The State holder itself is kept so goBack can hand it to back, while the body reads through
    // the delegated state below.
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val state by uiState
    val context = LocalContext.current
    // Calls onOpenConversation only once the state holds a conversation id; while it is null this
    // is a no-op.
    val openConversation: () -> Unit = { state.conversationId?.let(onOpenConversation) }
    val goBack = { back(onBack, model, { openConversation() }, uiState) }
    // The same goBack serves the system back gesture and the top bar's arrow, so both follow one
    // rule.
    BackHandler(onBack = goBack)
    // GetContent gives null when the picker is cancelled; only a chosen uri reaches the model, as
    // its string form.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) model.choosePicture(uri.toString())
    }
    // choosing opens the picture menu and drawing swaps the whole screen for the drawing surface;
    // both live in remember, so they reset if the screen leaves composition.
    var choosing by remember { mutableStateOf(false) }
    var drawing by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // While drawing, the early return skips the form entirely: no top bar or stage body is
    // composed until the drawing screen reports a picture or goes back.
    if (drawing) {
        // A drawn picture is saved as a PNG and imported like a chosen photo.
        DrawPictureScreen(
            onResult = { picture ->
                drawing = false
                scope.launch { model.choosePicture(withContext(Dispatchers.IO) { picture.save() }) }
            },
            onBack = { drawing = false },
            modifier = modifier,
        )
        return
    }
    Column(modifier.fillMaxSize().background(NibiColors.Background).testTag("new-group")) {
        NibiTopBar(title = stringResource(R.string.new_group_title), onBack = goBack)
        Column(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each stage shows its own fields and its own forward button; moving between stages is
            // the model's job, and this when only reads the stage.
            when (state.stage) {
                NewGroupStage.NAME -> {
                    NibiTextField(state.name, model::setName, stringResource(R.string.new_group_name), Modifier.fillMaxWidth().testTag("new-group.name"))
                    NewGroupContinueButton(model, state)
                }
                NewGroupStage.MEMBERS -> {
                    NibiTextField(state.query, model::setQuery, stringResource(R.string.new_group_search), Modifier.fillMaxWidth())
                    // The match is case-insensitive on the trimmed query, and a blank query keeps
                    // every contact because every name contains the empty string. Example: the
                    // query " an " matches both "Anna" and "Dan".
                    val shown = state.contacts.filter { it.peerDisplayName.contains(state.query.trim(), ignoreCase = true) }
                    LazyColumn(Modifier.weight(1f)) {
                        // Rows are keyed by peerUserId, so each row keeps its identity as the
                        // filter adds and removes contacts.
                        items(shown, key = { it.peerUserId }) { contact ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable { model.toggle(contact.peerUserId) }
                                    .padding(vertical = 8.dp)
                                    .testTag("new-group.member.${contact.peerUserId}"),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // The row and its checkbox both call toggle, so a tap anywhere on
                                // the row flips the same selection.
                                Checkbox(contact.peerUserId in state.selected, { model.toggle(contact.peerUserId) })
                                Text(contact.peerDisplayName, color = NibiColors.TextPrimary)
                            }
                        }
                    }
                    NewGroupContinueButton(model, state)
                }
                NewGroupStage.PICTURE -> {
                    // The picture (or the placeholder seeded by the name) opens a menu: a photo, or
                    // a picture drawn here.
                    Box(Modifier.align(Alignment.CenterHorizontally)) {
                        val chosen = rememberLocalImage(state.picturePath, 512)
                        // Taps are disabled while the group is being created, so the picture
                        // cannot change mid-creation; clipping before clickable keeps the touch
                        // ripple inside the circle.
                        val open = Modifier.clip(CircleShape).clickable(enabled = !state.creating) { choosing = true }.testTag("new-group.picture")
                        if (chosen != null) {
                            Image(chosen, null, open.size(96.dp), contentScale = ContentScale.Crop)
                        } else {
                            // Seeded by the typed name, so the same name always yields the same
                            // colours.
                            GroupPicture(state.name, 96.dp, open)
                        }
                        DropdownMenu(choosing, { choosing = false }, containerColor = NibiColors.SurfaceElevated) {
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.new_group_choose_photo)) },
                                onClick = { choosing = false; pickPhoto.launch("image/*") },
                                leadingIcon = { Icon(NibiIcons.Image, null) },
                            )
                            DropdownMenuItem(
                                text = { Text(stringResource(R.string.new_group_draw_it)) },
                                onClick = { choosing = false; drawing = true },
                                leadingIcon = { Icon(NibiIcons.Brush, null) },
                            )
                        }
                    }
                    // Shown while the model is still importing a chosen or drawn picture.
                    if (state.importingPicture) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally), color = NibiColors.Moss)
                    state.error?.let { Text(stringResource(R.string.new_group_failed), color = NibiColors.Danger) }
                    NewGroupCreateButton(state, model)
                }
                NewGroupStage.DONE -> {
                    // The group exists here, but some members were not added or its picture was
                    // not set; the rest of this stage still shows.
                    if (state.failedToAdd.isNotEmpty() || state.pictureFailed) {
                        Text(stringResource(R.string.new_group_partly_failed), color = NibiColors.Warning)
                    }
                    val link = state.link
                    // Until a link exists, this button asks the model for one and shows loading
                    // while creatingLink is set; once a link arrives, its url and a share button
                    // take its place.
                    if (link == null) {
                        NibiSecondaryButton(
                            stringResource(R.string.group_create_link),
                            model::createLink,
                            Modifier.fillMaxWidth().testTag("new-group.link"),
                            isLoading = state.creatingLink,
                        )
                    } else {
                        Text(link.url, color = NibiColors.TextSecondary, style = MaterialTheme.typography.bodySmall)
                        NibiSecondaryButton(
                            stringResource(R.string.new_group_clip),
                            {
                                // The link goes out as plain text through the system chooser.
                                val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link.url)
                                // createChooser shows the system chooser every time rather than
                                // sending straight to a remembered default app.
                                context.startActivity(Intent.createChooser(intent, context.getString(R.string.new_group_clip)))
                            },
                            Modifier.fillMaxWidth(),
                        )
                    }
                    NibiSecondaryButton(stringResource(R.string.new_group_invite), onInvite, Modifier.fillMaxWidth())
                    NibiPrimaryButton(
                        stringResource(R.string.common_done),
                        { openConversation() },
                        Modifier.fillMaxWidth().testTag("new-group.done"),
                    )
                }
            }
        }
    }
}

/** The group's placeholder picture: a gradient from an accent the [gradientSeed] picks, with the group glyph. */
@Composable
internal fun GroupPicture(gradientSeed: String, size: Dp, modifier: Modifier = Modifier, shape: Shape = CircleShape) {
    val accents = listOf(NibiColors.Moss, NibiColors.Partner, NibiColors.Gold, NibiColors.Viridian, NibiColors.MossLight)
    // floorMod keeps the index in 0..4 even for negative hash codes, where % would give a negative
    // index. Example: a hash of -7 gives floorMod(-7, 5) = 3, which picks Viridian.
    val start = accents[Math.floorMod(gradientSeed.hashCode(), accents.size)]
    // The end colour always differs from the start, so the gradient never collapses to one colour.
    val end = if (start == NibiColors.Moss) NibiColors.MossSecondary else NibiColors.Moss
    // Clipping before the background keeps the gradient inside the shape; the glyph sits centred
    // at half the picture's size.
    Box(modifier.size(size).clip(shape).background(Brush.linearGradient(listOf(start, end))), Alignment.Center) {
        Icon(NibiIcons.Users, null, Modifier.size(size / 2), NibiColors.OnMoss)
    }
}
