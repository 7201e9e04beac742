/*
 * Tells an update offered through Play apart from one offered by download link, which has a
 * version name.
 */
package app.pritanix.domain.update

sealed interface AvailableUpdate {
    data object OnPlay : AvailableUpdate

    data class OnDownloadLink(
        val versionName: String,
    ) : AvailableUpdate
}
