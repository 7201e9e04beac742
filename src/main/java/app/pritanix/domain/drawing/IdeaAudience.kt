package app.pritanix.domain.drawing

/** Whom drawing ideas are for; [DrawingIdeas.of] picks its list by this order. */
enum class IdeaAudience {
    FRIEND,
    PARTNER,
    GROUP,
}
