@file:JvmName("PartnerRepositoryImplKt")

package app.pritanix.data.repository

import app.pritanix.data.remote.dto.PartnerRequestDto
import app.pritanix.data.remote.dto.PartnerRequestResponseDto
import app.pritanix.domain.partner.PartnerPartnership
import app.pritanix.domain.partner.PartnerProposal
import app.pritanix.domain.partner.PartnerProposalDirection
import app.pritanix.domain.partner.PartnerProposalStatus

/** alreadyPartners is the server's flag that the pair were partners before this request. */
internal fun PartnerRequestResponseDto.toDomain(): PartnerPartnership =
    PartnerPartnership(
        alreadyPartners = alreadyPartners,
        otherUserId = otherUserId,
        otherDisplayName = otherDisplayName,
    )

// An unrecognized status degrades to PENDING.
internal fun PartnerRequestDto.toDomain(): PartnerProposal =
    PartnerProposal(
        requestId = requestId,
        direction = if (direction == "INCOMING") PartnerProposalDirection.INCOMING else PartnerProposalDirection.OUTGOING,
        status = runCatching { PartnerProposalStatus.valueOf(status) }.getOrDefault(PartnerProposalStatus.PENDING),
        otherUserId = otherUserId,
        otherDisplayName = otherDisplayName,
    )
