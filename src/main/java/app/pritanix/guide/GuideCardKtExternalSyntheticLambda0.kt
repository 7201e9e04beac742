/*
 * Runs one of several small bodies, picked by classId on each call, over a single captured string
 * and one argument. The argument is cast to the type that body expects, so a mismatched argument
 * throws ClassCastException. The bodies set a semantics content description, pick or compare
 * strings, copy an envelope with a new style withdrawal, or store a heartbeat date in preferences.
 */
package app.pritanix.guide

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.datastore.preferences.core.MutablePreferences

import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.feature.live.wire.StyleWithdrawDto

import com.google.firebase.heartbeatinfo.HeartBeatInfoStorage

// Shared one-argument lambda; classId selects which body runs.
class GuideCardKtExternalSyntheticLambda0(val text: String, val classId: Byte) : (Any?) -> Any? {

    /**
     * The storage argument is not kept; this form only fixes classId at 15.
     */
    constructor(storage: HeartBeatInfoStorage, text: String) : this(text, 15)

    override fun invoke(p1: Any?): Any? {
        // result is a local copy, so the last branch never carries text over from one call to the
        // next.
        var result = text
        return when (classId.toInt()) {
            0, 1, 2, 3, 4, 6, 7, 8, 9, 13, 14 -> {
                val receiver = p1 as SemanticsPropertyReceiver
                receiver.contentDescription = result
                Unit
            }
            5 -> {
                val value = p1 as String
                // A blank or empty argument falls back to the captured text.
                if (!value.isBlank()) value else result
            }
            10 -> {
                val dto = p1 as EnvelopeDto
                dto.copy(styleWithdraw = StyleWithdrawDto(result))
            }
            11 -> {
                val value = p1 as String
                // Case-sensitive match of a colon and then the text: with text "b", "a:b" gives
                // true and "a:B" gives false.
                value.endsWith(":" + result, false)
            }
            12 -> {
                val value = p1 as String
                value != result
            }
            15 -> {
                val preferences = p1 as MutablePreferences
                preferences.set(HeartBeatInfoStorage.LAST_STORED_DATE, result)
                HeartBeatInfoStorage.removeStoredDate(preferences, result)
                null
            }
            else -> {
                val value = p1 as String
                // A blank piece replaces the text only if it is at least as long; otherwise it is appended.
                if (value.isBlank()) {
                    if (value.length >= result.length) {
                        result = value
                    }
                } else {
                    result = result + value
                }
                result
            }
        }
    }
}
