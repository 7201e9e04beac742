/*
 * Holds incoming and outgoing proposals as two lists and compares by their contents;
 * pendingIncoming picks out the incoming proposals whose status is still PENDING.
 */
package app.pritanix.domain.partner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PartnerProposals {
  public final ArrayList incoming;
  public final ArrayList outgoing;

  /**
   * The lists are kept by reference, so later changes the caller makes to them show through here.
   */
  public PartnerProposals(ArrayList incoming, ArrayList outgoing) {
    this.incoming = incoming;
    this.outgoing = outgoing;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PartnerProposals)) return false;
    PartnerProposals other = (PartnerProposals) o;
    // Both lists must be non-null, and equality is element by element in order.
    return incoming.equals(other.incoming) && outgoing.equals(other.outgoing);
  }

  @Override
  public final int hashCode() {
    return incoming.hashCode() * 31 + outgoing.hashCode();
  }

  /**
   * Returns a new list in incoming order, empty when nothing is PENDING; every element must be a
   * PartnerProposal or the cast fails.
   */
  public final ArrayList pendingIncoming() {
    List proposals = this.incoming;
    ArrayList pending = new ArrayList();
    Iterator iterator = proposals.iterator();

    while (iterator.hasNext()) {
      Object element = iterator.next();
      PartnerProposal proposal = (PartnerProposal) element;
      if (proposal.getStatus() == PartnerProposalStatus.PENDING) {
        pending.add(element);
      }
    }

    return pending;
  }

  @Override
  public final String toString() {
    return "PartnerProposals(incoming=" + incoming + ", outgoing=" + outgoing + ")";
  }
}
