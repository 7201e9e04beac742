/*
 * Decides whether a domain error is an authentication failure by checking the status and code of a
 * Service error.
 */
package app.pritanix.domain.identity;

import app.pritanix.domain.error.DomainError;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public abstract class AuthenticationErrorsKt {
    public static final boolean isAuthenticationFailure(DomainError error) {
        // getClass acts as a null check, throwing NullPointerException for a null error before the
        // type test; any error that is not a Service returns false.
        error.getClass();
        if (!(error instanceof DomainError.Service)) {
            return false;
        }
        DomainError.Service service = (DomainError.Service) error;
        int status = service.getStatus();
        // A 403 only counts when the server names one of these account or device states.
        return status == 401 || status == 403
                && CollectionsKt.contains(ArraysKt.toSet(new String[]{"EMAIL_NOT_VERIFIED", "ACCOUNT_NOT_REGISTERED", "DEVICE_NOT_REGISTERED"}), service.getCode());
    }
}
