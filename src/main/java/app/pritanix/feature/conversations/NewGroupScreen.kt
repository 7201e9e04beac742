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
    val uiState = model.uiState.collectAsStateWithLifecycle()
    val state by uiState
    val context = LocalContext.current
    val openConversation: () -> Unit = { state.conversationId?.let(onOpenConversation) }
    val goBack = { back(onBack, model, { openConversation() }, uiState) }
    BackHandler(onBack = goBack)
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) model.choosePicture(uri.toString())
    }
    Column(modifier.fillMaxSize().background(NibiColors.Background).testTag("new-group")) {
        NibiTopBar(title = stringResource(R.string.new_group_title), onBack = goBack)
        Column(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            when (state.stage) {
                NewGroupStage.NAME -> {
                    NibiTextField(state.name, model::setName, stringResource(R.string.new_group_name), Modifier.fillMaxWidth().testTag("new-group.name"))
                    NewGroupContinueButton(model, state)
                }
                NewGroupStage.MEMBERS -> {
                    NibiTextField(state.query, model::setQuery, stringResource(R.string.new_group_search), Modifier.fillMaxWidth())
                    val shown = state.contacts.filter { it.peerDisplayName.contains(state.query.trim(), ignoreCase = true) }
                    LazyColumn(Modifier.weight(1f)) {
                        items(shown, key = { it.peerUserId }) { contact ->
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable { model.toggle(contact.peerUserId) }
                                    .padding(vertical = 8.dp)
                                    .testTag("new-group.member.${contact.peerUserId}"),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Checkbox(contact.peerUserId in state.selected, { model.toggle(contact.peerUserId) })
                                Text(contact.peerDisplayName, color = NibiColors.TextPrimary)
                            }
                        }
                    }
                    NewGroupContinueButton(model, state)
                }
                NewGroupStage.PICTURE -> {
                    NibiSecondaryButton(
                        stringResource(R.string.new_group_choose_photo),
                        { pickPhoto.launch("image/*") },
                        Modifier.fillMaxWidth(),
                        enabled = !state.creating,
                        isLoading = state.importingPicture,
                    )
                    state.error?.let { Text(stringResource(R.string.new_group_failed), color = NibiColors.Danger) }
                    NewGroupCreateButton(state, model)
                }
                NewGroupStage.DONE -> {
                    if (state.failedToAdd.isNotEmpty() || state.pictureFailed) {
                        Text(stringResource(R.string.new_group_partly_failed), color = NibiColors.Warning)
                    }
                    val link = state.link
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
