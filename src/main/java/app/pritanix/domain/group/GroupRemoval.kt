/*
 * A removed user's id and name, the removal time, and whether rejoining is allowed.
 */
package app.pritanix.domain.group

data class GroupRemoval(val userId: String, val displayName: String, val removedAt: Long, val rejoinAllowed: Boolean)
