/*
 * Lists four statuses; PartnerProposals.pendingIncoming keeps only PENDING ones.
 */
package app.pritanix.domain.partner;

public enum PartnerProposalStatus { PENDING, ACCEPTED, DECLINED, CANCELLED }
