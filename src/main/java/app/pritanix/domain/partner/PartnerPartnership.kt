/*
 * Another user's id and name, with a flag showing whether they are already partners.
 */
package app.pritanix.domain.partner

data class PartnerPartnership(
    val alreadyPartners: Boolean,
    val otherUserId: String,
    val otherDisplayName: String,
)
