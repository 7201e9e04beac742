/*
 * Describes one licensed item: its names, optional version, licence text and link.
 */
package app.pritanix.settings

data class Licence(
  val id: String,
  val name: String,
  val version: String?,
  val licenceName: String,
  val text: String?,
  val url: String?,
)
