package app.pritanix.domain.admin

/** A person's role in the admin console; the backend sends the name. */
enum class AdminRole {
    OWNER,
    ADMIN,
    VIEWER,
}
