/*
 * Carries one color change for a target mark, and rejects blank edit, target, user or device ids
 * at construction.
 */
package app.pritanix.domain.drawing

/** Changes the [colorArgb] of the mark [targetId]. */
data class StyleEdit(
    val colorArgb: Int,
    val editId: String,
    val authorUserId: String,
    val authorDeviceId: String,
    val targetId: String,
) {
    init {
        require(editId.isNotBlank() && targetId.isNotBlank())
        require(authorUserId.isNotBlank() && authorDeviceId.isNotBlank())
    }
}
