// Part of the stand-in for the app's backend (see LocalBackend.kt): invitation links, friend and partner
// requests, relationships, direct conversations, the conversation list and streak repairs.
package app.pritanix.stubs.backend

object SocialRoutes {

    private fun BackendState.summary(userId: String) = mapOf(
        "userId" to userId, "displayName" to name(userId), "hasPartner" to (partnerOf(userId) != null),
    )

    private fun BackendState.peer(userId: String) = mapOf(
        "userId" to userId, "displayName" to name(userId),
        "devices" to activeDevices(userId).map { mapOf("deviceId" to it.deviceId, "identityPublicKey" to it.identityPublicKey) },
    )

    private fun BackendState.invitation(token: String): Invitation {
        val invitation = invitations.values.firstOrNull { it.token == token } ?: throw ApiError(404, "INVITATION_NOT_FOUND")
        ensure(invitation.revokedAt == null && invitation.expiresAt > now() && invitation.inviter in users, 410, "INVITATION_EXPIRED")
        return invitation
    }

    /** Makes or changes the relationship of [a] and [b]; returns it and whether it was made now. */
    fun BackendState.relate(a: String, b: String, type: String): Relationship {
        val existing = relationship(a, b)
        if (existing != null) {
            if (type == "PARTNER") existing.type = "PARTNER"
            return existing
        }
        return Relationship(id("rel"), a, b, type, now()).also { relationships[it.id] = it }
    }

    private fun BackendState.request(id: String, kind: String): PeerRequest {
        val request = requests[id]
        if (request == null || request.kind != kind) notFound()
        return request
    }

    private fun requestView(s: BackendState, r: PeerRequest, me: String) = mapOf(
        "requestId" to r.id, "direction" to if (r.to == me) "INCOMING" else "OUTGOING", "status" to r.status,
        "otherUserId" to if (r.to == me) r.from else r.to, "otherDisplayName" to s.name(if (r.to == me) r.from else r.to),
    )

    fun register(b: LocalBackend) {
        val s = b.state

        // ---- invitation links ----
        b.route("POST", "/api/v1/invitations") { c ->
            val me = c.user.userId
            val type = c.string("relationshipType")
            ensure(type == "FRIEND" || type == "PARTNER", 400, "VALIDATION_ERROR")
            val seconds = (c.intOrNull("expiresInSeconds") ?: DEFAULT_LINK_SECONDS).toLong()
            ensure(seconds in 60..MAX_LINK_SECONDS, 400, "VALIDATION_ERROR")
            val invitation = Invitation(s.id("inv"), me, type, s.randomToken(), s.now() + seconds * 1000, s.now())
            s.invitations[invitation.id] = invitation
            mapOf(
                "invitationId" to invitation.id, "relationshipType" to type, "token" to invitation.token,
                "url" to "nibi://invite/${invitation.token}", "expiresAt" to invitation.expiresAt,
            )
        }
        b.route("GET", "/api/v1/invitations") { c ->
            val me = c.user.userId
            mapOf("invitations" to s.invitations.values.filter { it.inviter == me }.map {
                mapOf(
                    "invitationId" to it.id, "relationshipType" to it.relationshipType, "expiresAt" to it.expiresAt,
                    "revokedAt" to it.revokedAt, "createdAt" to it.createdAt, "acceptanceCount" to it.acceptanceCount,
                    "active" to (it.revokedAt == null && it.expiresAt > s.now()), "url" to "nibi://invite/${it.token}",
                )
            })
        }
        b.route("DELETE", "/api/v1/invitations/{id}") { c ->
            val invitation = s.invitations[c.param("id")]
            if (invitation == null || invitation.inviter != c.user.userId) notFound()
            if (invitation.revokedAt == null) invitation.revokedAt = s.now()
            Unit
        }
        b.route("POST", "/api/v1/invitations/resolve") { c ->
            val me = c.user.userId
            val invitation = s.invitation(c.string("token"))
            mapOf(
                "invitationId" to invitation.id, "relationshipType" to invitation.relationshipType,
                "expiresAt" to invitation.expiresAt, "inviter" to s.summary(invitation.inviter),
                "isSelfInvite" to (invitation.inviter == me),
                "existingRelationshipType" to s.relationship(me, invitation.inviter)?.type,
            )
        }
        b.route("POST", "/api/v1/invitations/accept") { c ->
            val me = c.user.userId
            val invitation = s.invitation(c.string("token"))
            val inviter = invitation.inviter
            ensure(inviter != me, 400, "SELF_INVITE")
            val existing = s.relationship(me, inviter)
            var effective = invitation.relationshipType
            var reason: String? = null
            if (effective == "PARTNER" && existing?.type != "PARTNER") {
                reason = when {
                    s.partnerOf(inviter) != null -> "INVITER_HAS_PARTNER"
                    s.partnerOf(me) != null -> "ACCEPTER_HAS_PARTNER"
                    else -> null
                }
                if (reason != null) effective = "FRIEND"
            }
            val relationship = s.relate(inviter, me, effective)
            invitation.acceptanceCount += 1
            val (conversation, _) = s.ensureDirect(inviter, me)
            s.push(listOf(inviter), mapOf(
                "eventType" to "INVITATION_ACCEPTED", "conversationId" to conversation.id, "peerUserId" to me,
                "peerDisplayName" to s.name(me), "relationshipType" to relationship.type,
            ))
            mapOf(
                "relationshipId" to relationship.id, "requestedType" to invitation.relationshipType,
                "effectiveType" to relationship.type, "downgraded" to (reason != null), "downgradeReason" to reason,
                "conversationId" to conversation.id, "peer" to s.peer(inviter),
            )
        }

        // ---- friend requests ----
        b.route("POST", "/api/v1/friend-requests") { c ->
            val me = c.user.userId
            val other = c.string("userId")
            ensure(other != me, 400, "VALIDATION_ERROR")
            s.user(other)
            s.relationship(me, other)?.let {
                return@route mapOf(
                    "status" to "ALREADY_FRIENDS", "otherUserId" to other, "otherDisplayName" to s.name(other),
                    "alreadyFriends" to true, "relationshipId" to it.id, "relationshipType" to it.type,
                )
            }
            ensure(other in AccountRoutes.related(s, me), 403, "NOT_CONNECTED")
            val incoming = s.requests.values.firstOrNull { it.kind == "FRIEND" && it.from == other && it.to == me && it.status == "PENDING" }
            if (incoming != null) {
                val relationship = accept(s, incoming)
                return@route mapOf(
                    "status" to "ACCEPTED", "requestId" to incoming.id, "otherUserId" to other,
                    "otherDisplayName" to s.name(other), "relationshipId" to relationship.id, "relationshipType" to relationship.type,
                )
            }
            val request = s.requests.values.firstOrNull { it.kind == "FRIEND" && it.from == me && it.to == other && it.status == "PENDING" }
                ?: PeerRequest(s.id("freq"), "FRIEND", me, other, "PENDING", s.now()).also { s.requests[it.id] = it }
            mapOf("status" to "PENDING", "requestId" to request.id, "otherUserId" to other, "otherDisplayName" to s.name(other))
        }
        b.route("POST", "/api/v1/friend-requests/{requestId}/accept") { c ->
            val request = s.request(c.param("requestId"), "FRIEND")
            ensure(request.to == c.user.userId, 403, "FORBIDDEN")
            val already = request.status == "ACCEPTED"
            ensure(request.status == "PENDING" || already, 409, "REQUEST_CLOSED")
            val relationship = if (already) s.relationship(request.from, request.to) ?: throw ApiError(409, "REQUEST_CLOSED") else accept(s, request)
            mapOf(
                "status" to "ACCEPTED", "alreadyFriends" to already, "otherUserId" to request.from,
                "otherDisplayName" to s.name(request.from), "relationshipId" to relationship.id, "relationshipType" to relationship.type,
            )
        }
        b.route("POST", "/api/v1/friend-requests/{requestId}/decline") { c ->
            val request = s.request(c.param("requestId"), "FRIEND")
            ensure(request.to == c.user.userId, 403, "FORBIDDEN")
            ensure(request.status == "PENDING", 409, "REQUEST_CLOSED")
            request.status = "DECLINED"
            Unit
        }
        b.route("DELETE", "/api/v1/friend-requests/{requestId}") { c ->
            val request = s.request(c.param("requestId"), "FRIEND")
            ensure(request.from == c.user.userId, 403, "FORBIDDEN")
            if (request.status == "PENDING") request.status = "CANCELLED"
            Unit
        }
        b.route("GET", "/api/v1/friend-requests") { c -> pending(s, "FRIEND", c.user.userId) }

        // ---- partner requests ----
        b.route("POST", "/api/v1/partner-requests") { c ->
            val me = c.user.userId
            val other = c.string("userId")
            s.user(other)
            val relationship = s.relationship(me, other) ?: throw ApiError(403, "NOT_FRIENDS")
            if (relationship.type == "PARTNER") {
                return@route mapOf(
                    "status" to "ALREADY_PARTNERS", "otherUserId" to other, "otherDisplayName" to s.name(other),
                    "alreadyPartners" to true, "relationshipId" to relationship.id,
                )
            }
            ensure(s.partnerOf(me) == null && s.partnerOf(other) == null, 409, "ALREADY_PARTNERED")
            val incoming = s.requests.values.firstOrNull { it.kind == "PARTNER" && it.from == other && it.to == me && it.status == "PENDING" }
            if (incoming != null) {
                accept(s, incoming)
                return@route mapOf(
                    "status" to "ACCEPTED", "requestId" to incoming.id, "otherUserId" to other,
                    "otherDisplayName" to s.name(other), "relationshipId" to relationship.id,
                )
            }
            val request = s.requests.values.firstOrNull { it.kind == "PARTNER" && it.from == me && it.to == other && it.status == "PENDING" }
                ?: PeerRequest(s.id("preq"), "PARTNER", me, other, "PENDING", s.now()).also {
                    s.requests[it.id] = it
                    s.push(listOf(other), mapOf(
                        "eventType" to "PARTNER_PROPOSED", "requestId" to it.id, "requesterUserId" to me,
                        "requesterDisplayName" to s.name(me),
                    ))
                }
            mapOf("status" to "PENDING", "requestId" to request.id, "otherUserId" to other, "otherDisplayName" to s.name(other))
        }
        b.route("POST", "/api/v1/partner-requests/{requestId}/accept") { c ->
            val request = s.request(c.param("requestId"), "PARTNER")
            ensure(request.to == c.user.userId, 403, "FORBIDDEN")
            ensure(request.status == "PENDING", 409, "REQUEST_CLOSED")
            ensure(s.partnerOf(request.from) == null && s.partnerOf(request.to) == null, 409, "ALREADY_PARTNERED")
            val relationship = accept(s, request)
            mapOf(
                "status" to "ACCEPTED", "requestId" to request.id, "otherUserId" to request.from,
                "otherDisplayName" to s.name(request.from), "relationshipId" to relationship.id,
            )
        }
        b.route("POST", "/api/v1/partner-requests/{requestId}/decline") { c ->
            val request = s.request(c.param("requestId"), "PARTNER")
            ensure(request.to == c.user.userId, 403, "FORBIDDEN")
            ensure(request.status == "PENDING", 409, "REQUEST_CLOSED")
            request.status = "DECLINED"
            Unit
        }
        b.route("DELETE", "/api/v1/partner-requests/{requestId}") { c ->
            val request = s.request(c.param("requestId"), "PARTNER")
            ensure(request.from == c.user.userId, 403, "FORBIDDEN")
            if (request.status == "PENDING") request.status = "CANCELLED"
            Unit
        }
        b.route("GET", "/api/v1/partner-requests") { c -> pending(s, "PARTNER", c.user.userId) }

        // ---- relationships ----
        b.route("GET", "/api/v1/relationships") { c ->
            val me = c.user.userId
            mapOf("relationships" to s.relationships.values.filter { it.has(me) }.map {
                mapOf("relationshipId" to it.id, "type" to it.type, "createdAt" to it.createdAt, "peer" to s.summary(it.other(me)))
            })
        }
        b.route("PATCH", "/api/v1/relationships/{userId}") { c ->
            val relationship = s.relationship(c.user.userId, c.param("userId")) ?: notFound()
            val type = c.string("type")
            ensure(type == "FRIEND" || type == "PARTNER", 400, "VALIDATION_ERROR")
            // Becoming partners takes the other's consent: only a partner request does that.
            ensure(type == "FRIEND" || relationship.type == "PARTNER", 409, "PARTNER_REQUEST_REQUIRED")
            relationship.type = type
            mapOf("relationshipId" to relationship.id, "type" to relationship.type)
        }
        b.route("DELETE", "/api/v1/relationships/{userId}") { c ->
            val me = c.user.userId
            val other = c.param("userId")
            val relationship = s.relationship(me, other) ?: notFound()
            s.relationships.remove(relationship.id)
            val direct = s.directBetween(me, other)
            direct?.let { conversation ->
                s.conversations.remove(conversation.id)
                s.notes.values.filter { it.conversationId == conversation.id }.forEach { it.deleted = true }
            }
            s.push(listOf(other), mapOf("eventType" to "RELATIONSHIP_REMOVED", "peerUserId" to me, "removedConversationId" to (direct?.id ?: "")))
            mapOf("removed" to true, "peerUserId" to other, "conversationId" to direct?.id)
        }

        // ---- conversations ----
        b.route("POST", "/api/v1/conversations/direct") { c ->
            val me = c.user.userId
            val other = c.string("userId")
            ensure(s.relationship(me, other) != null, 403, "NOT_FRIENDS")
            val (conversation, created) = s.ensureDirect(me, other)
            mapOf("conversationId" to conversation.id, "created" to created, "peerUserId" to other)
        }
        b.route("DELETE", "/api/v1/conversations/direct") { c ->
            val conversation = s.directBetween(c.user.userId, c.string("userId")) ?: notFound()
            ensure(s.notes.values.none { it.conversationId == conversation.id && !it.deleted }, 409, "CONVERSATION_NOT_EMPTY")
            s.conversations.remove(conversation.id)
            Unit
        }
        b.route("GET", "/api/v1/conversations") { c ->
            val me = c.user.userId
            mapOf("conversations" to s.conversations.values
                .filter { me in it.members && me !in it.hiddenFor }
                .sortedByDescending { it.updatedAt }
                .map { s.conversationView(it, me) })
        }
        b.route("DELETE", "/api/v1/conversations/{conversationId}/me") { c ->
            val me = c.user.userId
            val conversation = s.memberConversation(c.param("conversationId"), me)
            conversation.hiddenFor += me
            s.notes.values.filter { it.conversationId == conversation.id }.forEach { it.hiddenFor += me }
            Unit
        }
        b.route("POST", "/api/v1/conversations/{conversationId}/streak/repair") { c ->
            val user = c.user
            val conversation = s.memberConversation(c.param("conversationId"), user.userId)
            val streak = conversation.streak
            val now = s.now()
            ensure(streak != null && now > streak.endsAt && now <= streak.endsAt + BackendState.REPAIR_WINDOW, 409, "STREAK_NOT_REPAIRABLE")
            ensure(s.repairsLeft(user) > 0, 403, "NO_REPAIRS_LEFT")
            s.useRepair(user)
            streak!!.endsAt = now + BackendState.DAY
            s.push(conversation.members.keys - user.userId, mapOf("eventType" to "STREAK_REPAIRED", "conversationId" to conversation.id))
            mapOf("streak" to s.streakView(conversation, user.userId), "repairsLeft" to s.repairsLeft(user))
        }
    }

    private fun pending(s: BackendState, kind: String, me: String): Map<String, Any?> {
        val open = s.requests.values.filter { it.kind == kind && it.status == "PENDING" }
        return mapOf(
            "incoming" to open.filter { it.to == me }.map { requestView(s, it, me) },
            "outgoing" to open.filter { it.from == me }.map { requestView(s, it, me) },
        )
    }

    private fun accept(s: BackendState, request: PeerRequest): Relationship {
        request.status = "ACCEPTED"
        val relationship = s.relate(request.from, request.to, request.kind)
        s.ensureDirect(request.from, request.to)
        if (request.kind == "PARTNER") {
            s.push(listOf(request.from), mapOf(
                "eventType" to "PARTNER_ACCEPTED", "requestId" to request.id, "peerUserId" to request.to,
                "peerDisplayName" to s.name(request.to),
            ))
        }
        return relationship
    }

    const val DEFAULT_LINK_SECONDS = 7 * 24 * 60 * 60
    const val MAX_LINK_SECONDS = 30L * 24 * 60 * 60
}
