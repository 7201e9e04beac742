package app.pritanix.domain.identity

import app.pritanix.domain.error.DomainError

/** Only Service errors can qualify: any 401 counts whatever its code, a 403 only when the server names one of these account or device states. */
fun isAuthenticationFailure(error: DomainError): Boolean =
    error is DomainError.Service &&
        (error.status == 401 || error.status == 403 && error.code in setOf("EMAIL_NOT_VERIFIED", "ACCOUNT_NOT_REGISTERED", "DEVICE_NOT_REGISTERED"))
