package app.pritanix.feature.canvas

import androidx.compose.ui.unit.dp

/** Diameter of the centre tool in the canvas's bottom band; the comments box grows to this height. */
val CenterToolSize = 64.dp

/** How far the centre tool stands above the bottom band. */
val CenterToolRaise = 20.dp

/** Height of the tool band along the canvas's bottom edge, above the navigation bar. */
val BottomBandHeight = 88.dp
