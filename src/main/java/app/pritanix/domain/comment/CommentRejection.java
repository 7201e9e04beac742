package app.pritanix.domain.comment;

/* Why a comment can't be saved. */
public enum CommentRejection {
    BLANK,
    /**
     * Only these two reasons are declared here.
     */
    TOO_LONG,
}
