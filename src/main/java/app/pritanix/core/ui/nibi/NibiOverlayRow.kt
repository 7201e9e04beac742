package app.pritanix.core.ui.nibi

import androidx.compose.ui.unit.Dp
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** One option row in an overlay menu. */
data class NibiOverlayRow(val icon: ImageVector, val title: String, val helper: String?, val attention: Color? = null, val enabled: Boolean = true, val trailing: (@Composable (Dp) -> Unit)? = null, val onClick: () -> Unit)
