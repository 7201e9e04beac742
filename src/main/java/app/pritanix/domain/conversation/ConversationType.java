package app.pritanix.domain.conversation;

/* What a conversation is. */
public enum ConversationType {
    DIRECT,
    GROUP,
}
