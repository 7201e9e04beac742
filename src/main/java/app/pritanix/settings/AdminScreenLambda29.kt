/*
 * Holds the click and confirm handlers of several screens in one Function0. The byte classId picks
 * the behaviour, and three untyped fields carry that case's inputs, which invoke casts back to
 * concrete types. Most cases update a MutableState, such as hiding a menu or dialog, and then call
 * a callback or view model. The fallback branch returns a cleaned certificate list instead of
 * Unit.
 */
package app.pritanix.settings

import android.app.Activity
import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList

import androidx.compose.material3.DatePickerStateImpl
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope

import app.pritanix.core.locale.AppLanguage
import app.pritanix.core.ui.RowReveal
import app.pritanix.domain.billing.ArtistPlan
import app.pritanix.domain.identity.Profile
import app.pritanix.domain.invitation.InvitationSummary
import app.pritanix.feature.conversations.GroupViewModel
import app.pritanix.feature.conversations.GroupViewModelRemove
import app.pritanix.feature.conversations.HomeMenuEntry
import app.pritanix.feature.conversations.MemberConfirmation
import app.pritanix.feature.conversations.MemberOption
import app.pritanix.feature.widget.WidgetConfigurationActivity
import app.pritanix.feature.widget.WidgetConfigurationViewModel
import app.pritanix.guide.GuideViewModelClose

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import okhttp3.Address
import okhttp3.CertificatePinner
import okhttp3.Handshake

@Suppress("UNCHECKED_CAST")
class AdminScreenLambda29 : Function0<Any?> {
    val classId: Byte
    /**
     * The type and meaning of first, second and third depend on classId; a mismatched combination
     * fails with ClassCastException in invoke.
     */
    val first: Any?
    val third: Any?
    val second: Any?

    constructor(summary: InvitationSummary, dialogState: MutableState<*>, invitationIdState: MutableState<*>) {
        // This constructor stores dialogState in third and invitationIdState in second, which is
        // the order in which case 4 reads them back.
        classId = 4
        first = summary
        third = dialogState
        second = invitationIdState
    }

    /**
     * The caller must pass values whose types match the branch that classId selects.
     */
    constructor(first: Any?, second: Any?, third: Any?, classId: Byte) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
    }

    override fun invoke(): Any? {
        when (classId.toInt()) {
            0 -> {
                val pickerState = first as DatePickerStateImpl
                val onPicked = second as Function2<GrantLength, Long, Unit>
                val visible = third as MutableState<Boolean>
                val selectedDateMillis = pickerState.selectedDateMillis
                // A confirm with no date selected only closes the picker. A picked date is
                // reported as GrantLength.DATE with its millis value.
                if (selectedDateMillis != null) {
                    onPicked.invoke(GrantLength.DATE, selectedDateMillis)
                }
                visible.value = false
                return Unit
            }

            1 -> {
                val model = first as GroupViewModel
                // The transfer confirmation is cleared before the remove action is sent, so the
                // dialog closes whatever act does.
                val transfer = second as MemberConfirmation.Transfer
                (third as MutableState<Any?>).value = null
                val userId = transfer.member.userId
                model.act(GroupViewModelRemove(model, userId, null, 7.toByte()))
                return Unit
            }

            2 -> {
                // Cases 2, 3 and 10 close their menu first and then pass on the chosen option,
                // entry action or string.
                val onOption = first as Function1<MemberOption, Unit>
                val option = second as MemberOption
                (third as MutableState<Boolean>).value = false
                onOption.invoke(option)
                return Unit
            }

            3 -> {
                val onAction = first as Function1<Any?, Unit>
                val entry = second as HomeMenuEntry
                (third as MutableState<Boolean>).value = false
                onAction.invoke(entry.action)
                return Unit
            }

            4 -> {
                val summary = first as InvitationSummary
                val dialogState = third as MutableState<Any?>
                val invitationIdState = second as MutableState<Any?>
                // Closes the dialog, then stores this summary's invitationId as the selected one.
                dialogState.value = null
                invitationIdState.value = summary.invitationId
                return Unit
            }

            5 -> {
                val reveal = first as RowReveal
                val onReveal = second as Function1<RowReveal, Unit>
                val onClick = third as Function0<Unit>
                // A revealed row closes first; only a closed row handles the click
                val none = RowReveal.NONE
                if (reveal != none) {
                    onReveal.invoke(none)
                } else {
                    onClick.invoke()
                }
                return Unit
            }

            6 -> {
                val scope = first as CoroutineScope
                val model = second as WidgetConfigurationViewModel
                val activity = third as WidgetConfigurationActivity
                // The launch returns at once, and its Job is not kept.
                scope.launch(block = GuideViewModelClose(model, activity, null, 16.toByte()))
                return Unit
            }

            7 -> {
                val activity = first as Activity?
                val model = second as ArtistViewModel
                val plan = third as ArtistPlan
                // A null activity does nothing. The buying flag is checked, then set to true with
                // error cleared before the purchase coroutine starts, so a tap while buying is
                // true starts no second purchase.
                if (activity != null) {
                    val uiState = model._uiState
                    if (!uiState.value.buying) {
                        uiState.update { it.copy(error = null, buying = true) }
                        model.viewModelScope.launch(block = ArtistViewModelBuy(model, activity, plan, null, 0.toByte()))
                    }
                }
                return Unit
            }

            8 -> {
                val language = first as AppLanguage
                val context = second as Context
                (third as MutableState<Any?>).value = language
                val tag = language.tag
                // From API 33 the system LocaleManager holds the app locale. The language was
                // already written to state above, and a null tag gives an empty list, which
                // returns the app to the system language.
                if (Build.VERSION.SDK_INT >= 33) {
                    val localeManager = context.getSystemService(LocaleManager::class.java)
                    if (localeManager != null) {
                        val locales = tag?.let { LocaleList.forLanguageTags(it) } ?: LocaleList.getEmptyLocaleList()
                        localeManager.setApplicationLocales(locales)
                    }
                } else {
                    // Older systems: store the tag and rebuild the activity to apply it
                    val editor = context.getSharedPreferences("app_language", 0).edit()
                    if (tag == null) {
                        editor.remove("tag")
                    } else {
                        editor.putString("tag", tag)
                    }
                    // commit writes synchronously, so the tag is stored before recreate. A Context
                    // that is not an Activity saves the tag without being recreated.
                    editor.commit()
                    (context as? Activity)?.recreate()
                }
                return Unit
            }

            9 -> {
                val profile = first as Profile
                val onPickAvatar = second as Function0<Unit>
                val avatarMenu = third as MutableState<Boolean>
                // With no avatar the picker opens directly; with an avatar the avatar menu is
                // shown instead.
                if (profile.avatarMediaId == null) {
                    onPickAvatar.invoke()
                } else {
                    avatarMenu.value = true
                }
                return Unit
            }

            10 -> {
                val onSelect = first as Function1<String, Unit>
                val selection = second as String
                (third as MutableState<Boolean>).value = false
                onSelect.invoke(selection)
                return Unit
            }

            else -> {
                val pinner = first as CertificatePinner
                val handshake = second as Handshake
                val address = third as Address
                // Any id outside 0 to 10 runs this branch. The handshake's peer certificates go
                // through the pinner's chain cleaner for the address host, and the cleaned list is
                // returned. A pinner without a cleaner throws NullPointerException at the !!
                // check.
                val certificateChainCleaner = pinner.certificateChainCleaner!!
                val certificates = handshake.peerCertificates
                return certificateChainCleaner.clean(certificates, address.url.host)
            }
        }
    }
}
