package app.pritanix.domain.guide

/**
 * The guides the app can show; the settings list orders them, and their icons and titles, by
 * ordinal. Seen guides are stored by name.
 */
enum class Guide {
    HOME,
    CHAT,
    HISTORY,
    DRAW,
    WRITE,
    CAMERA,
    CUT,
    PEN,
}
