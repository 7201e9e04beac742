package app.pritanix.domain.drawing

/** The kind of one edit in a drawing's edit order; drafts store the name. */
enum class EditKind {
    STROKE,
    STICKER,
    FILL,
    STYLE,
}
