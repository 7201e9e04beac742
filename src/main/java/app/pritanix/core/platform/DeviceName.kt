package app.pritanix.core.platform

import android.os.Build

/** Manufacturer and model, e.g. "Google Pixel 8a", cut to 60 characters; null when both are blank. */
public fun androidDeviceName(): String? {
    val manufacturer = Build.MANUFACTURER.orEmpty().trim().replaceFirstChar { it.uppercase() }
    val model = Build.MODEL.orEmpty().trim()
    // Blank parts are dropped, so a missing manufacturer leaves no leading space.
    return listOf(manufacturer, model)
        .filter { it.isNotEmpty() }
        .joinToString(" ")
        .take(60)
        .takeIf { it.isNotEmpty() }
}
