package app.pritanix.domain.conversation;

/* What a member of a group may do. */
public enum GroupRole {
    OWNER,
    ADMIN,
    MEMBER,
}
