/*
 * Defines the failure kinds an AppResult.Failure can carry; because the interface is sealed, a
 * `when` over them can be exhaustive.
 */
package app.pritanix.domain.error

/** Kinds of failure reported through [AppResult.Failure]. */
sealed interface DomainError {
    data object Offline : DomainError
    data class Service(val status: Int, val code: String?) : DomainError
    data object Malformed : DomainError
    data object Storage : DomainError
    data object Unknown : DomainError
}
