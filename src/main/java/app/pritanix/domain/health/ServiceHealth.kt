/*
 * Holds a service's reported status and environment, with the base URL defaulting to
 * ServiceOrigins.service.
 */
package app.pritanix.domain.health

data class ServiceHealth(
    val status: String,
    val environment: String,
    val baseUrl: String = app.pritanix.core.environment.ServiceOrigins.service,
)
