package app.pritanix.data.outbox;

/** A comment's send result. */
public enum CommentSendOutcome {
    /**
     * WAITING exists only here; SendOutcome has no such state.
     */
    NOTHING_TO_DO, DRAINED, RETRY, WAITING
}
