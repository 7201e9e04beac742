package app.pritanix.feature.conversations;

/** Every action the conversation menu can offer, DM and group together. */
public enum ConversationMenuRow { MUTE, PROPOSE_PARTNER, PROPOSAL_SENT, VIEW_MEMBERS, REMOVE_FRIEND, REMOVE_PARTNER, LEAVE_GROUP }
