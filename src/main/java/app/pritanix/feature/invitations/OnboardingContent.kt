/*
 * Draws the onboarding form as the body of a BoxWithConstraints. It reads the available height,
 * hands it to OnboardingMeasurePolicy, and lays out a scrolling column of wordmark, title, fields,
 * status messages, buttons and footer. showLogin sets the header sizes and the scale floor, while
 * state.login picks which texts and fields appear, so the two can differ. While viaGoogleFlag is
 * true, every field, button and text action, and the share-usage line, is disabled, and
 * state.viaGoogle decides which button shows the busy state. User actions leave through the
 * constructor callbacks.
 */
package app.pritanix.feature.invitations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.UiText
import app.pritanix.core.ui.asString
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.core.ui.nibi.NibiPrimaryButton
import app.pritanix.core.ui.nibi.NibiSecondaryButton
import app.pritanix.core.ui.nibi.NibiTextAction
import app.pritanix.core.ui.nibi.NibiTextField
import app.pritanix.core.ui.nibi.NibiWordmark
import app.pritanix.staging.R

/** Content of the onboarding screen: the sign-in or sign-up form, scaled down by
 *  [OnboardingMeasurePolicy] so that it fits the available height.
 */
internal class OnboardingContent(
    val showLogin: Boolean,
    val state: OnboardingUiState,
    val viaGoogleFlag: Boolean,
    val onForgot: () -> Unit,
    val onPrimary: () -> Unit,
    val onSecondary: (() -> Unit)?,
    val onShareUsage: (Boolean) -> Unit,
    val onNameChanged: (String) -> Unit,
    val onEmailChanged: (String) -> Unit,
    val onPasswordChanged: (String) -> Unit,
    val onTogglePassword: () -> Unit,
    val onSwitch: () -> Unit,
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {
    /**
     * Called by the composer with the box scope. The body runs only when shouldExecute agrees;
     * otherwise the group is skipped and the earlier output is kept.
     */
    override fun invoke(
        scope: BoxWithConstraintsScope,
        composer: Composer,
        changed: Int,
    ) {
        var changed = changed
        // When the two bits under mask 0x6 are clear, they are filled in: 0x4 if the composer
        // reports the scope as changed, 0x2 if not. The check below then reads them.
        if ((changed and 0x6) == 0) {
            changed = changed or if (composer.changed(scope)) 0x4 else 0x2
        }
        // Masking changed with 0x13 and getting 0x12 is the one pattern passed to shouldExecute as
        // false.
        if (composer.shouldExecute((changed and 0x13) != 0x12, changed and 0x1)) {
            // Converts the box's max height to whole pixels with the current density, e.g. 600.dp
            // at density 2 gives 1200. This is the height the measure policy tries to fit.
            val maxHeightPx = with(composer.consume(LocalDensity)) { scope.maxHeight.roundToPx() }
            // The policy sits after verticalScroll, so a form still too tall at the floor can be
            // scrolled. The padding comes after it and is scaled with the content. With minScale
            // 1.0 for login, the policy's loop stops at once and login is never shrunk; sign-up
            // may shrink to 0.7.
            Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).layout(OnboardingMeasurePolicy(maxHeightPx, if (showLogin) 1.0f else 0.7f)).padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(if (showLogin) 12.dp else 24.dp))
                NibiWordmark(modifier = Modifier.height(if (showLogin) 36.dp else 52.dp))
                AnimatedVisibility(
                    visible = !showLogin,
                    modifier = Modifier.weight(1.0f, fill = false).then(NoIntrinsicHeight),
                ) {}
                val login = state.login
                val password = state.password
                val submitAttempted = state.submitAttempted
                val viaGoogle = state.viaGoogle
                // Marked as a heading so screen readers can jump to it.
                Text(
                    stringResource(if (login) R.string.onboarding_title_login else R.string.onboarding_title_signup),
                    modifier = Modifier.padding(top = 24.dp).semantics { heading() },
                    color = NibiColors.TextPrimary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.displaySmall,
                )
                // The reauthenticate subtitle needs both login and reauthenticating;
                // reauthenticating in sign-up mode still gets the sign-up subtitle.
                Text(
                    stringResource(if (login && state.reauthenticating) R.string.onboarding_subtitle_reauthenticate else if (login) R.string.onboarding_subtitle_login else R.string.onboarding_subtitle_signup),
                    modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
                    color = NibiColors.TextSecondary,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Shared by the fields, buttons, text actions and share-usage line below, so none
                // of them accept input while viaGoogleFlag is true.
                val enabled = !viaGoogleFlag
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.Top),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The display-name field exists only in sign-up mode, so nameError can only
                    // show there.
                    if (!login) {
                        NibiTextField(
                            state.displayName,
                            onNameChanged,
                            stringResource(R.string.onboarding_display_name),
                            icon = NibiIcons.User,
                            enabled = enabled,
                            error = state.nameError?.asString(),
                            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
                        )
                    }
                    // The e-mail error shows only after a submit attempt and only while
                    // emailLooksValid is false, so typing before the first submit never shows it.
                    val emailError = if (!submitAttempted || state.emailLooksValid) null else UiText.Res(R.string.onboarding_error_email)
                    NibiTextField(
                        state.email,
                        onEmailChanged,
                        stringResource(R.string.onboarding_email),
                        icon = NibiIcons.Mail,
                        enabled = enabled,
                        error = emailError?.asString(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                    )
                    val label = stringResource(R.string.onboarding_password)
                    // The helper text shows only in sign-up mode.
                    val helperText = if (login) null else stringResource(R.string.onboarding_password_helper)
                    // Same submit gating as the e-mail check, in both modes. After a submit, a
                    // 7-character password gives the plural message with count 8, and 8 or more
                    // characters clears it.
                    val passwordError = if (!submitAttempted || password.length >= 8) null else UiText.Plural(R.plurals.onboarding_error_password, 8)
                    NibiTextField(
                        password,
                        onPasswordChanged,
                        label,
                        icon = NibiIcons.Lock,
                        enabled = enabled,
                        isPassword = true,
                        passwordVisible = state.passwordVisible,
                        onToggleVisibility = onTogglePassword,
                        helperText = helperText,
                        error = passwordError?.asString(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                    )
                }
                // The forgot-password action shows only in login mode and is pushed to the end
                // edge of the column.
                if (login) {
                    NibiTextAction(
                        stringResource(R.string.onboarding_forgot_password),
                        onForgot,
                        Modifier.align(Alignment.End),
                        enabled = enabled,
                    )
                }
                val resetSentTo = state.resetSentTo
                // Shown whenever resetSentTo is set, with that value inserted into the text. The
                // polite live region lets screen readers announce it without interrupting.
                if (resetSentTo != null) {
                    Text(
                        stringResource(R.string.onboarding_reset_sent, resetSentTo),
                        modifier = Modifier.padding(top = 8.dp).semantics { liveRegion = LiveRegionMode.Polite },
                        color = NibiColors.TextSecondary,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                val errorMessage = state.errorMessage
                // Any error message from state is shown in the danger color and announced the same
                // polite way.
                if (errorMessage != null) {
                    Text(
                        errorMessage.asString(),
                        modifier = Modifier.padding(top = 16.dp).semantics { liveRegion = LiveRegionMode.Polite },
                        color = NibiColors.Danger,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Only the e-mail submit shows the busy state on the primary button.
                val busy = viaGoogleFlag && !viaGoogle
                // With viaGoogleFlag true and viaGoogle false, busy is true and the label becomes
                // the please-wait text. The Google button below gets the opposite case, so at most
                // one of the two shows busy.
                NibiPrimaryButton(
                    label = if (busy) stringResource(R.string.onboarding_please_wait) else if (login) stringResource(R.string.onboarding_sign_in) else stringResource(R.string.onboarding_create_account),
                    onClick = onPrimary,
                    modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
                    enabled = enabled,
                    busy = busy,
                    shape = RoundedCornerShape(18.dp),
                )
                // The divider row and Google button appear only when a secondary callback is
                // given. Both dividers take weight 1, so the text between them sits centered.
                if (onSecondary != null) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        HorizontalDivider(Modifier.weight(1.0f), color = NibiColors.Border)
                        Text(
                            stringResource(R.string.onboarding_or),
                            modifier = Modifier.padding(horizontal = 12.dp),
                            color = NibiColors.TextSecondary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        HorizontalDivider(Modifier.weight(1.0f), color = NibiColors.Border)
                    }
                    NibiSecondaryButton(
                        stringResource(R.string.onboarding_continue_google),
                        onSecondary,
                        Modifier.fillMaxWidth().padding(top = 12.dp),
                        enabled = enabled,
                        busy = viaGoogleFlag && viaGoogle,
                        icon = GoogleLogo,
                        iconTint = Color.Unspecified,
                        shape = RoundedCornerShape(18.dp),
                    )
                }
                // Offers the other mode: login shows the create-account action, sign-up the
                // sign-in action, and both call onSwitch.
                Row(
                    modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        stringResource(if (login) R.string.onboarding_new_to_nibi else R.string.onboarding_have_account),
                        color = NibiColors.TextSecondary,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    NibiTextAction(
                        stringResource(if (login) R.string.onboarding_create_an_account else R.string.onboarding_sign_in),
                        onSwitch,
                        enabled = enabled,
                    )
                }
                // The share-usage line follows enabled. The legal line is given no enabled value
                // here, so viaGoogleFlag does not change it.
                ShareUsageLine(state.shareUsage, onShareUsage, enabled)
                LegalLine(Modifier.padding(bottom = 8.dp))
            }
        } else {
            // Leaves the previously composed content in place without running the body.
            composer.skipToGroupEnd()
        }
    }
}
