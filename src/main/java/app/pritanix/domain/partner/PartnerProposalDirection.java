/*
 * Marks a proposal as either INCOMING or OUTGOING, with no other value.
 */
package app.pritanix.domain.partner;

public enum PartnerProposalDirection { INCOMING, OUTGOING }
