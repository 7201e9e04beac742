package app.pritanix.settings

/** What the maintainer is asked to confirm about one person. */
internal sealed interface AdminQuestion {
    val userId: String

    /** Give Artist for [length]; [date] is the chosen day when the length is [GrantLength.DATE]. */
    data class Give(override val userId: String, val length: GrantLength, val date: Long?) : AdminQuestion

    /** Take a given Artist grant back. */
    data class TakeBack(override val userId: String) : AdminQuestion

    /** Make the person an admin ([promote]) or take the role away. */
    data class Role(override val userId: String, val promote: Boolean) : AdminQuestion
}
