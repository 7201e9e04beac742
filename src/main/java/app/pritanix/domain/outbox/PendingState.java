/*
 * Lists three states as enum constants: QUEUED, SENDING, BLOCKED.
 */
package app.pritanix.domain.outbox;

public enum PendingState { QUEUED, SENDING, BLOCKED }
