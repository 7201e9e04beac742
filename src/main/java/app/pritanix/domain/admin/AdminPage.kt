package app.pritanix.domain.admin

/** One page of the people table, plus the cursor to fetch the next one (or no next one). */
public data class AdminPage(val people: ArrayList<AdminPerson>, val nextCursor: String?)
