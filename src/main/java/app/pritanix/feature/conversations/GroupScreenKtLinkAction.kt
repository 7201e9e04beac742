package app.pritanix.feature.conversations

/**
 * Passes the invite link to [action]; [kind] 0 is the copy action, 1 the share action.
 */
class GroupScreenKtLinkAction(
    private val action: (String) -> Unit,
    private val link: String,
    private val kind: Byte,
) : () -> Any? {
    override fun invoke(): Any? {
        val unit = Unit
        // Both kinds run the same call. Whether the link is copied or shared depends only on which
        // action was passed in.
        when (kind.toInt()) {
            0 -> {
                action(link)
                return unit
            }
            else -> {
                action(link)
                return unit
            }
        }
    }
}
