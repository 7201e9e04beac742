/*
 * Picks one of three onboarding steps from the view model's UI state and renders it, passing
 * view-model methods down as callbacks so that every user action goes back to the model. Each
 * recomposition checks the state in a fixed order: the e-mail verification panel first, then the
 * display-name step, then the sign-in or sign-up form. The form scrolls vertically, and its layout
 * is handed to OnboardingMeasurePolicy with the screen height in pixels and a minimum scale, so
 * the longer sign-up form can shrink to fit. NoIntrinsicHeight wraps a weighted empty slot in the
 * form so that the slot reports zero intrinsic height.
 */
package app.pritanix.feature.invitations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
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

/**
 * Sign-up and sign-in: the form, the wait for the verification link and the display-name step.
 * [onDone] runs once this installation is signed in and enrolled.
 */
@Composable
internal fun OnboardingScreen(
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
    model: OnboardingViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsStateWithLifecycle()
    // Keyed on the flag, so onDone runs whenever registered changes to true, including on first
    // composition if it is already true. A change to false triggers the effect but does nothing.
    LaunchedEffect(state.registered) { if (state.registered) onDone() }
    // LocalContext can only be read during composition, so it is captured here for the Google
    // lambda that runs later on click.
    val context = LocalContext.current
    BoxWithConstraints(
        modifier = modifier.fillMaxSize().background(NibiColors.Background).safeDrawingPadding(),
    ) {
        // The value is copied to a local so that the when branch can smart-cast it to non-null; a
        // property read through the state delegate cannot be smart-cast.
        val verifyingEmail = state.verifyingEmail
        // The branch order sets the precedence. If verifyingEmail is set and needsName is also
        // true, the verification panel is shown.
        when {
            verifyingEmail != null -> VerifyEmailPanel(
                email = verifyingEmail,
                state = state,
                onCheck = model::checkVerified,
                onResend = model::resendVerification,
                onOtherAccount = model::useAnotherAccount,
            )
            // The name step receives the same display-name handler as the form, but submits
            // through submitName instead of submit.
            state.needsName -> DisplayNameStep(state, model::onDisplayNameChange, model::submitName)
            else -> {
                // The height limit is read in px because the layout policy sits after
                // verticalScroll, where the measured height is unbounded.
                val maxHeightPx = with(LocalDensity.current) { maxHeight.roundToPx() }
                // showLogin and state.login carry the same value here, and busy is
                // state.registering. A null onSecondary, chosen when no Google web client id is
                // configured, removes the divider and the Google button from the form.
                OnboardingForm(
                    showLogin = state.login,
                    state = state,
                    maxHeightPx = maxHeightPx,
                    busy = state.registering,
                    onForgot = model::forgotPassword,
                    onPrimary = model::submit,
                    onSecondary = if (state.googleWebClientId != null) ({ model.register(context) }) else null,
                    onShareUsage = model::onShareUsageChange,
                    onNameChanged = model::onDisplayNameChange,
                    onEmailChanged = model::onEmailChange,
                    onPasswordChanged = model::onPasswordChange,
                    onTogglePassword = model::togglePasswordVisible,
                    onSwitch = model::switchMode,
                )
            }
        }
    }
}

/**
 * The sign-in or sign-up form, scaled down by [OnboardingMeasurePolicy] so that it fits the
 * available height. While [busy], every field, link, toggle and button is disabled.
 */
@Composable
private fun OnboardingForm(
    showLogin: Boolean,
    state: OnboardingUiState,
    maxHeightPx: Int,
    busy: Boolean,
    onForgot: () -> Unit,
    onPrimary: () -> Unit,
    onSecondary: (() -> Unit)?,
    onShareUsage: (Boolean) -> Unit,
    onNameChanged: (String) -> Unit,
    onEmailChanged: (String) -> Unit,
    onPasswordChanged: (String) -> Unit,
    onTogglePassword: () -> Unit,
    onSwitch: () -> Unit,
) {
    // The login form never shrinks (minScale 1.0), while sign-up may shrink to 70%. The padding
    // comes after the layout policy, so it is scaled along with the form.
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
            .layout(OnboardingMeasurePolicy(maxHeightPx, if (showLogin) 1.0f else 0.7f))
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Login mode uses a smaller top gap and wordmark.
        Spacer(Modifier.height(if (showLogin) 12.dp else 24.dp))
        // The wordmark uses the same two heights as the verification and name steps, 52 dp, in
        // sign-up; login drops it to 36 dp.
        NibiWordmark(modifier = Modifier.height(if (showLogin) 36.dp else 52.dp))
        // Empty; shown only for sign-up, where it takes weighted space without filling it.
        AnimatedVisibility(
            visible = !showLogin,
            modifier = Modifier.weight(1.0f, fill = false).then(NoIntrinsicHeight),
        ) {}
        // showLogin sets the sizes and the scale floor, while state.login picks the texts and fields.
        val login = state.login
        val password = state.password
        val submitAttempted = state.submitAttempted
        Text(
            stringResource(if (login) R.string.onboarding_title_login else R.string.onboarding_title_signup),
            modifier = Modifier.padding(top = 24.dp).semantics { heading() },
            color = NibiColors.TextPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.displaySmall,
        )
        // reauthenticating only changes the subtitle in login mode.
        Text(
            stringResource(
                if (login && state.reauthenticating) R.string.onboarding_subtitle_reauthenticate
                else if (login) R.string.onboarding_subtitle_login
                else R.string.onboarding_subtitle_signup,
            ),
            modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
            color = NibiColors.TextSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        // This single flag gates the fields, the forgot link, the mode switch, the Google button
        // and the consent checkbox, so nothing can change while a request is running.
        val enabled = !busy
        // The nested column spaces only the input fields 12 dp apart. The surrounding column
        // places its children with no spacing of its own.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.Top)) {
            // The display name field appears only in sign-up mode.
            if (!login) {
                NibiTextField(
                    state.displayName,
                    onNameChanged,
                    stringResource(R.string.onboarding_display_name),
                    leadingIcon = NibiIcons.User,
                    enabled = enabled,
                    errorText = state.nameError?.asString(),
                    keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
                )
            }
            // Before the first submit no email error shows, whatever the field contains.
            val emailError = if (!submitAttempted || state.emailLooksValid) null else UiText.Res(R.string.onboarding_error_email)
            // The email error is resolved to text during composition, so it follows the current
            // locale and the field's latest value on every recomposition.
            NibiTextField(
                state.email,
                onEmailChanged,
                stringResource(R.string.onboarding_email),
                leadingIcon = NibiIcons.Mail,
                enabled = enabled,
                errorText = emailError?.asString(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            )
            // After a submit, a password shorter than 8 characters gets an error, in login too.
            val passwordError = if (!submitAttempted || password.length >= 8) null else UiText.Plural(R.plurals.onboarding_error_password, 8)
            // The plural error carries 8 as its count. For example, "secret1" (7 characters) after
            // a submit shows the message for 8, while "secret12" clears it. The hint below the
            // field appears only in sign-up.
            NibiTextField(
                password,
                onPasswordChanged,
                stringResource(R.string.onboarding_password),
                leadingIcon = NibiIcons.Lock,
                enabled = enabled,
                isSecret = true,
                secretVisible = state.passwordVisible,
                onToggleSecretVisible = onTogglePassword,
                helperText = if (login) null else stringResource(R.string.onboarding_password_helper),
                errorText = passwordError?.asString(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            )
        }
        // The forgot-password link appears only in login mode and is aligned to the end.
        if (login) {
            NibiTextAction(
                stringResource(R.string.onboarding_forgot_password),
                onForgot,
                Modifier.align(Alignment.End),
                enabled = enabled,
            )
        }
        // The notice is shown whenever resetSentTo is non-null, in either mode, with the address
        // as its format argument. The live region makes screen readers announce it when it
        // appears.
        val resetSentTo = state.resetSentTo
        if (resetSentTo != null) {
            Text(
                stringResource(R.string.onboarding_reset_sent, resetSentTo),
                modifier = Modifier.padding(top = 8.dp).semantics { liveRegion = LiveRegionMode.Polite },
                color = NibiColors.TextSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The error sits between the reset notice and the primary button, and is also announced
        // politely.
        val errorMessage = state.errorMessage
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
        val primaryBusy = busy && !state.viaGoogle
        // The label is chosen in this order: please-wait, then sign-in, then create-account.
        // During a Google sign-in, primaryBusy is false, so the button keeps its normal label but
        // is still disabled through enabled.
        NibiPrimaryButton(
            text = if (primaryBusy) stringResource(R.string.onboarding_please_wait)
            else if (login) stringResource(R.string.onboarding_sign_in)
            else stringResource(R.string.onboarding_create_account),
            onClick = onPrimary,
            modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
            enabled = enabled,
            isLoading = primaryBusy,
            shape = RoundedCornerShape(18.dp),
        )
        // The divider and the Google button appear only when Google sign-in is configured.
        if (onSecondary != null) {
            // The two dividers share the same weight, so they split the width left over by the
            // centered "or" text equally.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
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
            // This spinner condition mirrors primaryBusy, so at most one of the two buttons shows
            // loading for a given request.
            NibiSecondaryButton(
                stringResource(R.string.onboarding_continue_google),
                onSecondary,
                Modifier.fillMaxWidth().padding(top = 12.dp),
                enabled = enabled,
                isLoading = busy && state.viaGoogle,
                icon = GoogleLogo,
                shape = RoundedCornerShape(18.dp),
            )
        }
        // The question text and the switch action swap together by mode, and the action calls
        // switchMode on the model.
        Row(
            modifier = Modifier.padding(top = 8.dp, bottom = 8.dp),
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
        // The consent box is disabled while busy, like the fields, so the flag cannot change
        // during a request.
        ShareUsageLine(state.shareUsage, onShareUsage, enabled)
        // Only the bottom padding is set here; the row centers its two links horizontally.
        LegalLine(Modifier.padding(bottom = 8.dp))
    }
}

/** The consent, given before the account exists, to share usage figures. */
@Composable
private fun ShareUsageLine(checked: Boolean, onCheckedChange: (Boolean) -> Unit, enabled: Boolean) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
        Text(
            stringResource(R.string.settings_usage_body),
            color = NibiColors.TextSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** Links to the terms of use and the privacy policy. */
@Composable
private fun LegalLine(modifier: Modifier = Modifier) {
    // Read during composition so that the click lambdas below can use it.
    val uriHandler = LocalUriHandler.current
    Row(modifier = modifier, horizontalArrangement = Arrangement.Center) {
        // runCatching drops any exception that openUri throws, for example when no app can open
        // the link, so a failed tap does nothing instead of crashing.
        NibiTextAction(
            text = stringResource(R.string.legal_terms),
            onClick = { runCatching { uriHandler.openUri("https://app.example/terms") } },
            color = NibiColors.TextSecondary,
        )
        NibiTextAction(
            text = stringResource(R.string.legal_privacy),
            onClick = { runCatching { uriHandler.openUri("https://app.example/privacy") } },
            color = NibiColors.TextSecondary,
        )
    }
}

/** Waiting for the link in the verification mail: check again, resend, or use another account. */
@Composable
private fun VerifyEmailPanel(
    email: String,
    state: OnboardingUiState,
    onCheck: () -> Unit,
    onResend: () -> Unit,
    onOtherAccount: () -> Unit,
) {
    // Unlike the form, this panel has no scale policy; it only scrolls when the content is taller
    // than the screen.
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        NibiWordmark(modifier = Modifier.height(52.dp))
        Text(
            stringResource(R.string.onboarding_verify_title),
            modifier = Modifier.padding(top = 24.dp).semantics { heading() },
            color = NibiColors.TextPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.displaySmall,
        )
        Text(
            stringResource(R.string.onboarding_verify_body, email),
            modifier = Modifier.padding(top = 8.dp, bottom = 24.dp),
            color = NibiColors.TextSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Only one notice is shown, chosen in this order: an error message, then "not verified
        // yet", then "resent". For example, resent together with notVerifiedYet shows the not-yet
        // text.
        val notice = when {
            state.errorMessage != null -> state.errorMessage
            state.notVerifiedYet -> UiText.Res(R.string.onboarding_verify_not_yet)
            state.resent -> UiText.Res(R.string.onboarding_verify_resent)
            else -> null
        }
        if (notice != null) {
            Text(
                notice.asString(),
                modifier = Modifier.padding(bottom = 16.dp).semantics { liveRegion = LiveRegionMode.Polite },
                color = if (state.error != null) NibiColors.Danger else NibiColors.TextSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // This button has no enabled flag, only a loading state driven by registering. Each tap
        // calls checkVerified.
        NibiPrimaryButton(
            text = stringResource(R.string.onboarding_verify_done),
            onClick = onCheck,
            modifier = Modifier.fillMaxWidth(),
            isLoading = state.registering,
            shape = RoundedCornerShape(18.dp),
        )
        // The resend link stays quiet while its wait runs.
        NibiTextAction(
            if (state.resendWaitSeconds > 0) stringResource(R.string.onboarding_verify_resend_wait, state.resendWaitSeconds)
            else stringResource(R.string.onboarding_verify_resend),
            onResend,
            Modifier.padding(top = 8.dp),
            enabled = !state.registering && state.resendWaitSeconds <= 0,
        )
        // Switching accounts is blocked only while registering; the resend wait does not affect
        // it.
        NibiTextAction(
            stringResource(R.string.onboarding_verify_other),
            onOtherAccount,
            enabled = !state.registering,
            color = NibiColors.TextSecondary,
        )
    }
}

/** A signed-in account without a display name: just the name, to complete it. */
@Composable
private fun DisplayNameStep(state: OnboardingUiState, onNameChanged: (String) -> Unit, onSubmit: () -> Unit) {
    // This column does not scroll, unlike the form and the verification panel.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))
        NibiWordmark(modifier = Modifier.height(52.dp))
        Text(
            stringResource(R.string.onboarding_display_name),
            modifier = Modifier.padding(top = 24.dp, bottom = 16.dp).semantics { heading() },
            color = NibiColors.TextPrimary,
            style = MaterialTheme.typography.headlineSmall,
        )
        // A name-specific error takes precedence over the general error message, and at most one
        // of them is shown under the field.
        NibiTextField(
            state.displayName,
            onNameChanged,
            stringResource(R.string.onboarding_display_name),
            leadingIcon = NibiIcons.User,
            enabled = !state.registering,
            errorText = state.nameError?.asString() ?: state.errorMessage?.asString(),
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Done),
        )
        // Submit reuses the sign-in label, and isLoading follows the same registering flag that
        // disables the field.
        NibiPrimaryButton(
            text = stringResource(R.string.onboarding_sign_in),
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth().padding(top = 20.dp),
            isLoading = state.registering,
            shape = RoundedCornerShape(18.dp),
        )
    }
}

/**
 * Reports zero min and max intrinsic height for what it wraps; measurement and placement are
 * passed through unchanged.
 */
internal object NoIntrinsicHeight : LayoutModifier {
    /**
     * Measures the wrapped content with the incoming constraints and places it at its own size at
     * the origin, so layout is unchanged and only the intrinsic answers below differ.
     */
    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) { placeable.place(0, 0) }
    }

    /**
     * Returns zero for every width without asking the wrapped content, so this node adds nothing
     * to a parent's minimum intrinsic height.
     */
    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurable: IntrinsicMeasurable, width: Int): Int = 0

    /**
     * Returns zero for the maximum intrinsic height as well, matching the minimum, so both
     * intrinsic height queries treat the wrapped slot as empty.
     */
    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurable: IntrinsicMeasurable, width: Int): Int = 0
}
