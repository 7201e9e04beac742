package app.pritanix.data.outbox;

/** A send pass's result. */
public enum SendOutcome {
    /**
     * Same states as CommentSendOutcome except WAITING, which passes do not report.
     */
    DRAINED, RETRY, NOTHING_TO_DO
}
