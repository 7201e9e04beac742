package app.pritanix.domain.conversation;

/* The conversation plant, grown from the streak of a pair. */
public enum Sprout {
    SPROUT,
    LEAFY,
    BLOOM,
    ROSEBUD,
    ROSE,
    PEONY,
    SUNFLOWER,
    TREE,
    OAK,
    /**
     * WILTING and LAPSED depend on time left or past rather than on days, as Streak.sprout shows.
     */
    WILTING,
    LAPSED,
}
