/*
 * Declares the partner request operations as suspend calls returning AppResult; propose and accept
 * yield the partnership, while decline and cancel yield only Unit.
 */
package app.pritanix.data.repository

import app.pritanix.domain.error.AppResult
import app.pritanix.domain.partner.PartnerPartnership

/** The partner request lifecycle: propose, accept, decline and cancel. */
interface PartnerRepository {
    suspend fun propose(email: String): AppResult<PartnerPartnership>
    suspend fun accept(requestId: String): AppResult<PartnerPartnership>
    suspend fun decline(requestId: String): AppResult<Unit>
    suspend fun cancel(requestId: String): AppResult<Unit>
}
