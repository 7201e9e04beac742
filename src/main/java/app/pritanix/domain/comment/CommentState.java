package app.pritanix.domain.comment;

/* Where a comment sits in sending it. */
public enum CommentState {
    LIVE,
    CAPTURED,
    QUEUED,
    BLOCKED,
    SAVED,
}
