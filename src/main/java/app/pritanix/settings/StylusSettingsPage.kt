/*
 * Compose pages for stylus and sound settings, plus the toggle row and hint line both pages use.
 * StylusSettingsPage collects the stylus settings and combines them with a device feature check
 * into a StylusSupport. Only the cards that support allows are built. Each change goes to the
 * StylusViewModel from a coroutine in the page's composition scope. The S Pen card adds two
 * dropdown rows: one picks the eject action and one picks a chat from the model's chat list.
 * SoundSettingsPage reads FeedbackSettings and passes each switch directly to its model's setter.
 */
package app.pritanix.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.foundation.selection.toggleable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiCard
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiMascot
import app.pritanix.core.ui.nibi.NibiMascotKind
import app.pritanix.core.ui.nibi.NibiTopBar
import app.pritanix.domain.feedback.FeedbackSettings
import app.pritanix.domain.drawing.StylusSettings
import app.pritanix.domain.stylus.SPenEjectAction
import app.pritanix.feature.canvas.stylus.StylusViewModel
import app.pritanix.feature.canvas.stylus.setButtonEnabled
import app.pritanix.feature.canvas.stylus.setEjectAction
import app.pritanix.feature.canvas.stylus.setEjectConversation
import app.pritanix.feature.canvas.stylus.setHoverPreview
import app.pritanix.staging.R

import kotlinx.coroutines.launch

/**
 * Which stylus features this device has shown: a hover or a button seen on the canvas, or an S Pen
 * (a Samsung system feature).
 */
@Composable
internal fun rememberStylusSupport(settings: StylusSettings? = null): StylusSupport {
    val context = LocalContext.current
    // Keyed on context, so the package manager is asked once per context instead of on every
    // recomposition.
    val sPen = remember(context) { context.packageManager.hasSystemFeature("com.sec.feature.spen_usp") }
    // Null settings and null flags both count as not seen. The S Pen check does not depend on
    // settings at all.
    return StylusSupport(settings?.hoverSeen == true, settings?.buttonSeen == true, sPen)
}

/** A labelled switch; the whole row toggles. */
@Composable
internal fun SettingsToggleRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // toggleable on the whole row gives a 56 dp minimum target and switch semantics, so a tap
    // anywhere on the row flips the value.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, modifier = Modifier.weight(1f), color = NibiColors.TextPrimary, style = MaterialTheme.typography.bodyLarge)
        // With onCheckedChange null the switch only displays the value. The row takes the input,
        // so a tap is never handled twice.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedThumbColor = NibiColors.OnMoss,
                checkedTrackColor = NibiColors.Moss,
                uncheckedThumbColor = NibiColors.TextSecondary,
                uncheckedTrackColor = NibiColors.SurfaceElevated,
                uncheckedBorderColor = NibiColors.Border,
            ),
        )
    }
}

/**
 * The stylus page: an introduction, the hover-preview and button-shortcut toggles the device has
 * features for, and for an S Pen what pulling it out does and which chat it opens.
 */
@Composable
internal fun StylusSettingsPage(onBack: () -> Unit, model: StylusViewModel) {
    val settings by model.settings.collectAsStateWithLifecycle()
    // Recomputed on each settings emission, so a row appears once a hover or button is first seen.
    val support = rememberStylusSupport(settings)
    // Each change runs in a coroutine from this scope, which is cancelled when the page leaves
    // composition.
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().safeDrawingPadding().testTag("settings.stylus")) {
        NibiTopBar(title = stringResource(R.string.settings_stylus), onBack = onBack)
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            NibiCard(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) { StylusIntro(support) }
            // The support flags decide which rows exist; the divider only sits between two.
            if (support.hoverPreview || support.buttonShortcuts) {
                NibiCard(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                    Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                        if (support.hoverPreview) {
                            SettingsToggleRow(stringResource(R.string.stylus_hover_preview), settings.hoverPreview) {
                                scope.launch { model.setHoverPreview(it) }
                            }
                        }
                        if (support.hoverPreview && support.buttonShortcuts) HorizontalDivider(color = NibiColors.Border)
                        if (support.buttonShortcuts) {
                            SettingsToggleRow(stringResource(R.string.stylus_button_shortcuts), settings.buttonShortcuts) {
                                scope.launch { model.setButtonEnabled(it) }
                            }
                        }
                    }
                }
            }
            if (support.sPen) {
                // Collected only inside the S Pen branch, so the chat list is read only on devices
                // with that feature.
                val chats by model.chats.collectAsStateWithLifecycle()
                NibiCard(modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
                    Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                        // A null eject action shows as NONE.
                        EjectRow(settings.ejectAction ?: SPenEjectAction.NONE) { action ->
                            scope.launch { model.setEjectAction(action) }
                        }
                        HorizontalDivider(color = NibiColors.Border)
                        EjectChatRow(
                            settings.ejectConversationId,
                            chats.map { it.conversationId to it.title },
                        ) { id -> scope.launch { model.setEjectConversation(id) } }
                    }
                }
                // The hint sits below the S Pen card, outside it, and only appears when that card
                // does.
                HintRow(stringResource(R.string.stylus_air_command_hint))
            }
        }
    }
}

/** The title (S Pen wording when there is one), a line of text and the writing mascot. */
@Composable
private fun StylusIntro(support: StylusSupport) {
    Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(if (support.sPen) R.string.stylus_intro_spen_title else R.string.stylus_intro_title),
                modifier = Modifier.semantics { heading() },
                color = NibiColors.TextPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                stringResource(R.string.stylus_intro_body),
                modifier = Modifier.padding(top = 4.dp),
                color = NibiColors.TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The mascot is fixed at 72 dp wide and at most 64 dp tall, so it cannot crowd out the
        // text column.
        NibiMascot(NibiMascotKind.Writing, Modifier.padding(start = 12.dp).width(72.dp).heightIn(max = 64.dp))
    }
}

/** What pulling the S Pen out does, chosen from a menu; labels follow the action's order. */
@Composable
internal fun EjectRow(action: SPenEjectAction, onChange: (SPenEjectAction) -> Unit) {
    // The open flag belongs to this row and survives recomposition, but not a configuration
    // change.
    var open by remember { mutableStateOf(false) }
    Box {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 56.dp).clickable { open = true },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.stylus_eject_title),
                modifier = Modifier.weight(1f),
                color = NibiColors.TextPrimary,
                style = MaterialTheme.typography.bodyLarge,
            )
            // Shows the label of the current action beside the title.
            Text(stringResource(ejectLabel(action)), color = NibiColors.TextSecondary, style = MaterialTheme.typography.bodyMedium)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }, containerColor = NibiColors.SurfaceElevated) {
            // One item per enum entry, in declaration order. Picking an item closes the menu
            // before reporting the choice.
            for (entry in SPenEjectAction.entries) {
                DropdownMenuItem(
                    text = { Text(stringResource(ejectLabel(entry))) },
                    onClick = {
                        open = false
                        onChange(entry)
                    },
                )
            }
        }
    }
}

/**
 * The when has no else branch, so adding an SPenEjectAction entry will not compile until that
 * entry gets a label here.
 */
private fun ejectLabel(action: SPenEjectAction): Int = when (action) {
    SPenEjectAction.NONE -> R.string.stylus_eject_none
    SPenEjectAction.OPEN -> R.string.stylus_eject_open
    SPenEjectAction.NOTIFY -> R.string.stylus_eject_notify
}

/** The chat a new note from the S Pen goes to: (id, name) pairs to choose from. */
@Composable
internal fun EjectChatRow(selected: String?, chats: List<Pair<String, String?>>, onChange: (String) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 56.dp).clickable(enabled = chats.isNotEmpty()) { open = true },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.stylus_eject_chat),
                modifier = Modifier.weight(1f),
                color = NibiColors.TextPrimary,
                style = MaterialTheme.typography.bodyLarge,
            )
            // Shows the title of the chat whose id matches selected. A null selection, no match,
            // or a matched chat with a null title all fall back to the no-chat text.
            Text(
                chats.firstOrNull { it.first == selected }?.second ?: stringResource(R.string.stylus_no_chat),
                color = NibiColors.TextSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }, containerColor = NibiColors.SurfaceElevated) {
            for ((id, name) in chats) {
                DropdownMenuItem(
                    text = { Text(name ?: stringResource(R.string.common_someone)) },
                    onClick = {
                        open = false
                        onChange(id)
                    },
                )
            }
        }
    }
}

/** A hint line with an info icon. */
@Composable
private fun HintRow(text: String) {
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.Top) {
        // The icon has no description because the text beside it carries the meaning.
        Icon(NibiIcons.Info, contentDescription = null, tint = NibiColors.TextSecondary)
        Spacer(Modifier.width(12.dp))
        Text(text, color = NibiColors.TextSecondary, style = MaterialTheme.typography.bodySmall)
    }
}

/** The sounds page: app sounds, canvas sounds and vibration. */
@Composable
internal fun SoundSettingsPage(onBack: () -> Unit, model: SoundSettingsViewModel) {
    // Until the first stored read arrives, the view model's initial value shows every switch as
    // on.
    val settings: FeedbackSettings by model.settings.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize().safeDrawingPadding().testTag("settings.sounds")) {
        NibiTopBar(title = stringResource(R.string.settings_sounds), onBack = onBack)
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            NibiCard(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Column(Modifier.padding(horizontal = 20.dp, vertical = 4.dp)) {
                    // Method references pass the new value straight to the model. The switch moves
                    // when the stored value comes back through settings.
                    SettingsToggleRow(stringResource(R.string.sounds_app), settings.appSounds, model::setAppSounds)
                    HorizontalDivider(color = NibiColors.Border)
                    SettingsToggleRow(stringResource(R.string.sounds_canvas), settings.canvasSounds, model::setCanvasSounds)
                    HorizontalDivider(color = NibiColors.Border)
                    SettingsToggleRow(stringResource(R.string.sounds_vibration), settings.vibration, model::setVibration)
                }
            }
            HintRow(stringResource(R.string.sounds_hint))
        }
    }
}
