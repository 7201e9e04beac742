/*
 * Holds a published release's version code, version name and environment.
 */
package app.pritanix.domain.update

data class PublishedRelease(
    val versionCode: Int,
    val versionName: String,
    val environment: String,
)
