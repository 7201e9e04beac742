/*
 * States of a terms check: checking, must accept, or settled.
 */
package app.pritanix.domain.identity;

public enum TermsStatus {
    CHECKING,
    MUST_ACCEPT,
    SETTLED;

    private TermsStatus() {
    }
}
