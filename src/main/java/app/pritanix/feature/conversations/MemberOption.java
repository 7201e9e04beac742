package app.pritanix.feature.conversations;

/** One row in a member's overflow actions. */
public enum MemberOption { MAKE_ADMIN, MAKE_MEMBER, TRANSFER_OWNERSHIP, ADD_FRIEND, REMOVE }
