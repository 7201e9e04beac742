/*
 * Interface with no members, so implementations need provide nothing.
 */
package app.pritanix.domain.conversation;

public interface ConversationRepository {

}
