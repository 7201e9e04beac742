/*
 * Runs one of many no-argument UI actions, chosen by classId, against the receiver held by the
 * function reference. Each branch casts that receiver to the view model or activity it expects, so
 * an id paired with the wrong receiver fails with a ClassCastException. Most branches change
 * immutable UI state with a retry loop: read the value, build a copy, and call compareAndSet until
 * no other write came in between. Several branches that start work first check a busy flag, set it
 * in the state, and only then launch a coroutine in the view model's scope, so a repeat tap sees
 * the flag and does nothing.
 */
package app.pritanix.settings

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import androidx.lifecycle.viewModelScope
import app.pritanix.core.ui.UiText
import app.pritanix.data.gif.NoteGifExporterImplExport2
import app.pritanix.data.identity.LocalDataWiperWipe2
import app.pritanix.domain.feedback.Cue
import app.pritanix.feature.canvas.ColourPickerViewModelUsed1
import app.pritanix.feature.conversations.HomeViewModel
import app.pritanix.feature.conversations.NewGroupViewModel
import app.pritanix.feature.conversations.NewGroupViewModelCreate2
import app.pritanix.feature.invitations.InviteViewModel
import app.pritanix.feature.invitations.OnboardingViewModel
import app.pritanix.feature.invitations.OnboardingViewModel1
import app.pritanix.feature.invitations.PreviewViewModel
import app.pritanix.feature.invitations.PreviewViewModelLoad2
import app.pritanix.feature.live.LiveDiagnosticViewModel
import app.pritanix.feature.live.LiveProtocol
import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.feature.live.wire.StrokeCancelDto
import app.pritanix.feature.widget.DoodleWidgetReceiver
import app.pritanix.feature.widget.WidgetConfigurationActivity
import app.pritanix.feature.widget.WidgetConfigurationViewModel
import app.pritanix.feature.widget.WidgetPinnedReceiver
import app.pritanix.guide.GuideViewModelClose2
import app.pritanix.staging.R
import java.util.UUID
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.launch

/**
 * Carries the usual reflection fields of a Kotlin function reference plus classId, which alone
 * decides what invoke does. The receiver handed to the superclass is the object every branch acts
 * on.
 */
internal class AdminLogTabAction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val classId: Byte,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function0<Unit> {
    override fun invoke() {
        // Ids 0 to 28 have their own branches; any other value falls to the last branch, which
        // treats the receiver as an AdminAnalyticsViewModel.
        when (classId.toInt()) {
            0 -> {
                val model = receiver as AdminAnalyticsViewModel
                val backingField = model._log
                val state = backingField.value
                val nextCursor = state.nextCursor
                // A null nextCursor stops paging here, and a true loadingMore makes a tap during a
                // running page request do nothing.
                if (nextCursor != null && !state.loadingMore) {
                    // loadingMore is set before the launch, so the flag is already in the state
                    // for any caller that arrives before the coroutine runs.
                    do {
                        val current = backingField.value
                    } while (!backingField.compareAndSet(current, current.copy(loadingMore = true)))
                    // The cursor read before the loop goes to GuideViewModelClose2 together with
                    // the model.
                    model.viewModelScope.launch(
                        block = GuideViewModelClose2(model, nextCursor, null, 20),
                    )
                }
            }

            // Plays a feedback cue only; no UI state changes.
            1 -> (receiver as HomeViewModel).feedback.play(Cue.SWIPE_REACHED)
            2 -> {
                val home = receiver as HomeViewModel
                val backingField1 = home._uiState
                val widgetOffer = backingField1.value.widgetOffer
                // The offer is cleared before the pin request, so the prompt is gone whether or
                // not the launcher accepts the pin.
                if (widgetOffer != null) {
                    do {
                        val current = backingField1.value
                    } while (!backingField1.compareAndSet(current, current.copy(widgetOffer = null)))
                    val widgetPinning = home.widgetPinning
                    val conversationId = widgetOffer.conversationId
                    val context = widgetPinning.context
                    // The conversation id travels in this extra, so WidgetPinnedReceiver gets it
                    // back when the system fires the callback.
                    val intent = Intent(context, WidgetPinnedReceiver::class.java)
                        .putExtra("app.pritanix.widget.CONVERSATION", conversationId)
                    // Mutable so the system can add the new widget id to the callback.
                    val broadcast = PendingIntent.getBroadcast(
                        context,
                        conversationId.hashCode(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
                    )
                    // Request code conversationId.hashCode() gives each conversation its own
                    // PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras when the same
                    // conversation asks again. No extras bundle goes to the launcher; the
                    // broadcast is the success callback.
                    AppWidgetManager.getInstance(context).requestPinAppWidget(
                        ComponentName(context, DoodleWidgetReceiver::class.java),
                        null,
                        broadcast,
                    )
                }
            }

            // Dismisses the widget offer without pinning anything.
            3 -> {
                val backingField2 = (receiver as HomeViewModel)._uiState
                do {
                    val current = backingField2.value
                } while (!backingField2.compareAndSet(current, current.copy(widgetOffer = null)))
            }

            4 -> {
                val home = receiver as HomeViewModel
                val backingField3 = home._uiState
                val streakRepair = backingField3.value.streakRepair
                // Runs only while a repair offer exists. The state then holds a copy of that offer
                // with repairing set, and the coroutine gets the offer as it was read before the
                // loop.
                if (streakRepair != null) {
                    do {
                        val current = backingField3.value
                    } while (!backingField3.compareAndSet(
                            current,
                            current.copy(streakRepair = streakRepair.copy(repairing = true)),
                        ))
                    home.viewModelScope.launch(
                        block = GuideViewModelClose2(home, streakRepair, null, 7),
                    )
                }
            }

            5 -> (receiver as HomeViewModel).dismissStreakRepair()
            6 -> (receiver as NewGroupViewModel).createLink()
            7 -> (receiver as NewGroupViewModel).createLink()
            8 -> (receiver as NewGroupViewModel).next()
            9 -> (receiver as NewGroupViewModel).next()
            10 -> {
                val group = receiver as NewGroupViewModel
                val backingField4 = group._uiState
                val state = backingField4.value
                // Nothing happens while a create is running or a picture import is in progress.
                if (!state.creating && !state.importingPicture) {
                    val groupName = state.name.trim()
                    // A whitespace-only name trims to empty and does nothing; for example, " Team
                    // " is sent as "Team".
                    if (groupName.isNotEmpty()) {
                        do {
                            val current = backingField4.value
                        } while (!backingField4.compareAndSet(
                                current,
                                current.copy(creating = true, error = null),
                            ))
                        // creating is set and any old error is cleared before the launch, so a
                        // second tap hits the guard above.
                        group.viewModelScope.launch(
                            block = NewGroupViewModelCreate2(group, groupName, null),
                        )
                    }
                }
            }

            11 -> {
                val preview = receiver as PreviewViewModel
                val backingField6 = preview._uiState
                val token = preview.token
                // Accepting needs the invite token, and taps while accepting is true are ignored.
                // The old error is cleared so it does not stay beside the new attempt.
                if (token != null && !backingField6.value.accepting) {
                    do {
                        val current = backingField6.value
                    } while (!backingField6.compareAndSet(
                            current,
                            current.copy(accepting = true, error = null),
                        ))
                    preview.viewModelScope.launch(
                        block = PreviewViewModelLoad2(preview, token, null, 1),
                    )
                }
            }

            12 -> {
                // Clears only the invite error; the other fields keep the values read in the same
                // pass of the loop.
                val backingField = (receiver as InviteViewModel)._uiState
                do {
                    val current = backingField.value
                } while (!backingField.compareAndSet(current, current.copy(error = null)))
            }

            // The toggle is worked out inside the loop from the value being swapped, so a retry
            // flips the latest state and not an old one.
            13 -> {
                val backingField = (receiver as OnboardingViewModel)._uiState
                do {
                    val current = backingField.value
                } while (!backingField.compareAndSet(
                        current,
                        current.copy(passwordVisible = !current.passwordVisible),
                    ))
            }

            14 -> {
                val backingField = (receiver as OnboardingViewModel)._uiState
                do {
                    val current = backingField.value
                    // While a request is running, the loop writes back the same value, which
                    // succeeds at once and leaves the mode as it was.
                    val next = if (current.registering) {
                        current
                    } else {
                        // Changing mode clears errors, notices and showErrors, so messages from
                        // one form do not carry into the other.
                        current.copy(
                            login = !current.login,
                            registering = false,
                            showErrors = false,
                            error = null,
                            notice = null,
                        )
                    }
                } while (!backingField.compareAndSet(current, next))
            }

            15 -> {
                val onboarding = receiver as OnboardingViewModel
                val backingField7 = onboarding._uiState
                // showErrors is set before validation, so field errors appear even when the checks
                // below reject the input.
                do {
                    val current = backingField7.value
                } while (!backingField7.compareAndSet(current, current.copy(showErrors = true)))
                val state = backingField7.value
                val displayName = state.displayName
                // In login mode the display name may be blank, but its trimmed length must still
                // be 80 or less. Example: email "a@b" with password "secret12" (8 chars) passes;
                // "secret1" (7 chars) fails, and only showErrors changes.
                if ((state.login || !displayName.isBlank()) &&
                    state.email.contains("@") &&
                    state.password.length >= 8 &&
                    displayName.trim().length <= 80 &&
                    !state.registering) {
                    do {
                        val current = backingField7.value
                    } while (!backingField7.compareAndSet(
                            current,
                            current.copy(registering = true, resetSent = false, error = null),
                        ))
                    // The coroutine gets the snapshot that was read after showErrors was set and
                    // before registering was set.
                    onboarding.viewModelScope.launch(
                        block = AdminViewModelSearch2(state, onboarding, null, 1),
                    )
                }
            }

            16 -> {
                val onboarding = receiver as OnboardingViewModel
                val backingField8 = onboarding._uiState
                val state = backingField8.value
                if (!state.registering) {
                    // An email that fails emailLooksValid sets a resource error and clears any
                    // notice, and no request starts.
                    if (!state.emailLooksValid) {
                        do {
                            val current = backingField8.value
                        } while (!backingField8.compareAndSet(
                                current,
                                current.copy(
                                    error = UiText.Res(R.string.onboarding_reset_needs_email),
                                    notice = null,
                                ),
                            ))
                    } else {
                        // registering also serves as the busy flag for the reset, and resetSent is
                        // cleared before the new request begins.
                        val email = state.email.trim()
                        do {
                            val current = backingField8.value
                        } while (!backingField8.compareAndSet(
                                current,
                                current.copy(registering = true, resetSent = false, error = null),
                            ))
                        onboarding.viewModelScope.launch(
                            block = GuideViewModelClose2(onboarding, email, null, 10),
                        )
                    }
                }
            }

            17 -> {
                val onboarding = receiver as OnboardingViewModel
                val backingField9 = onboarding._uiState
                do {
                    val current = backingField9.value
                } while (!backingField9.compareAndSet(current, current.copy(showErrors = true)))
                val state = backingField9.value
                val displayName = state.displayName.trim()
                // The trimmed name must be 1 to 80 characters long. "  Ann " is sent as "Ann",
                // while " " fails and leaves only showErrors set.
                if (!state.registering &&
                    displayName.isNotEmpty() &&
                    displayName.length <= 80) {
                    do {
                        val current = backingField9.value
                    } while (!backingField9.compareAndSet(current, current.copy(registering = true)))
                    onboarding.viewModelScope.launch(
                        block = AdminViewModelSearch2(onboarding, displayName, null, 2),
                    )
                }
            }

            18 -> {
                val onboarding = receiver as OnboardingViewModel
                // Any pending resendWait job is cancelled before the new coroutine starts.
                onboarding.resendWait?.cancel(null)
                onboarding.viewModelScope.launch(
                    block = OnboardingViewModel1(onboarding, null, 3),
                )
            }

            19 -> {
                val onboarding = receiver as OnboardingViewModel
                val backingField10 = onboarding._uiState
                // Skipped while a request runs. Otherwise the awaitingLink and linkExpired flags
                // are cleared as registering is set.
                if (!backingField10.value.registering) {
                    do {
                        val current = backingField10.value
                    } while (!backingField10.compareAndSet(
                            current,
                            current.copy(registering = true, awaitingLink = false, linkExpired = false),
                        ))
                    onboarding.viewModelScope.launch(
                        block = LocalDataWiperWipe2(onboarding, null, 13),
                    )
                }
            }

            20 -> {
                val onboarding = receiver as OnboardingViewModel
                val state = onboarding._uiState.value
                // Resend is allowed only when no request is running and resendWaitSeconds is zero
                // or below.
                if (!state.registering && state.resendWaitSeconds <= 0) {
                    // The old job is cancelled before the new one is stored, so resendWait only
                    // ever refers to the latest job.
                    onboarding.resendWait?.cancel(null)
                    onboarding.resendWait = onboarding.viewModelScope.launch(
                        block = ColourPickerViewModelUsed1(onboarding, null, 8),
                    )
                    // This launch is separate from the stored resendWait job, so cancelling
                    // resendWait does not stop it.
                    onboarding.viewModelScope.launch(
                        block = OnboardingViewModel1(onboarding, null, 2),
                    )
                }
            }

            21 -> {
                val onboarding = receiver as OnboardingViewModel
                onboarding.resendWait?.cancel(null)
                onboarding.viewModelScope.launch(
                    block = OnboardingViewModel1(onboarding, null, 3),
                )
            }

            22 -> (receiver as LiveDiagnosticViewModel).connect(false)
            23 -> (receiver as LiveDiagnosticViewModel).connect(true)
            24 -> {
                (receiver as LiveDiagnosticViewModel).controller.stop()
            }

            25 -> {
                val diagnostic = receiver as LiveDiagnosticViewModel
                val controller = diagnostic.controller
                val profile = diagnostic.local.value.profile
                // Nothing is sent unless both a local profile and a live session id exist.
                if (profile != null) {
                    controller.diagnostics.value.sessionId?.let { sessionId ->
                        val strokeCancelDto = StrokeCancelDto(strokeId = "diagnostic")
                        // A random UUID gives each message its own id, and the stroke id is always
                        // the fixed string "diagnostic".
                        val envelopeDto = EnvelopeDto(
                            sessionId = sessionId,
                            senderUserId = profile.userId,
                            senderDeviceId = profile.deviceId,
                            messageId = UUID.randomUUID().toString(),
                            atMillis = System.currentTimeMillis(),
                            strokeCancel = strokeCancelDto,
                        )
                        // The envelope is encoded by LiveProtocol and the encoded result is given
                        // to the controller to send.
                        controller.send(LiveProtocol.encode(envelopeDto))
                    }
                }
            }

            26 -> (receiver as WidgetConfigurationActivity).finish()
            27 -> {
                val widget = receiver as WidgetConfigurationViewModel
                widget.viewModelScope.launch(
                    block = NoteGifExporterImplExport2(widget, null, 26),
                )
            }

            28 -> (receiver as AdminAnalyticsViewModel).loadAnalytics()
            else -> {
                // The failed flag is cleared before showLog runs, so the reload starts from a
                // state with no failure set.
                val model = receiver as AdminAnalyticsViewModel
                val backingField12 = model._log
                do {
                    val current = backingField12.value
                } while (!backingField12.compareAndSet(current, current.copy(failed = false)))
                model.showLog()
            }
        }
    }
}
