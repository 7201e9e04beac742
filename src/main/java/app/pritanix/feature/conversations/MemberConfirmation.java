package app.pritanix.feature.conversations;

/** A member action waiting for confirmation. */
public interface MemberConfirmation {
}
