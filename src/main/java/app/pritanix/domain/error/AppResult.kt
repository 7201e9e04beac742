package app.pritanix.domain.error

/** Outcome of an operation: either a value or a [DomainError]. */
sealed interface AppResult<out T> {
    data class Success<T>(val value: T) : AppResult<T>
    /**
     * Nothing with covariant T lets one Failure stand for any result type.
     */
    data class Failure(val error: DomainError) : AppResult<Nothing>
}

/** The value of a successful [AppResult], or `null` for any other result. */
fun <T> AppResult<T>.valueOrNull(): T? =
    // A Success holding null also yields null, so callers cannot tell it from a failure.
    (this as? AppResult.Success<T>)?.value
