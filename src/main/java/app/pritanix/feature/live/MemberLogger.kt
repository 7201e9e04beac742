package app.pritanix.feature.live

import app.pritanix.domain.live.LiveMember

/** Logs a message prefixed with the first 8 characters of [member]'s
 *  device id. */
internal class MemberLogger(
    private val owner: LiveSessionController,
    private val member: LiveMember,
    private val kind: Byte,
) : (String) -> Unit {
    override fun invoke(message: String) {
        val id8 = when (kind.toInt()) {
            // An id shorter than 8 characters is logged whole.
            0 -> member.deviceId.take(8)
            else -> member.deviceId.take(8)
        }
        owner.log("$id8 $message")
    }
}
