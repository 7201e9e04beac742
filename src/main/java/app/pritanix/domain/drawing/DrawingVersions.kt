/*
 * Holds one language tag and one ideas string, both required, never null.
 */
package app.pritanix.domain.drawing

data class DrawingVersions(val ideasLanguage: String, val ideas: String)
