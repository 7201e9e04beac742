package app.pritanix.core.designsystem.theme

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Composition local that carries the Nibi palette. Static local, so a new provided value
 * recomposes the whole subtree rather than only its readers.
 */
val LocalNibiColors = staticCompositionLocalOf { NibiColors }
