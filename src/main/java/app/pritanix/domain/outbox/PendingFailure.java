/*
 * Lists six failure reasons, OFFLINE through STUCK, as enum constants.
 */
package app.pritanix.domain.outbox;

public enum PendingFailure {
  OFFLINE,

  CONFLICT,

  REJECTED,

  DEVICE,

  CAPABILITY_REQUIRED,

  STUCK,
}
