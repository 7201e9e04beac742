// Part of the stand-in for the app's backend (see LocalBackend.kt): groups, their members and roles
// (OWNER > ADMIN > MEMBER), removals and rejoin, and group invitation links.
package app.pritanix.stubs.backend

object GroupRoutes {

    private fun BackendState.group(id: String, me: String): Conversation {
        val conversation = memberConversation(id, me)
        ensure(conversation.type == "GROUP", 404, "NOT_FOUND")
        return conversation
    }

    private fun Conversation.roleOf(userId: String) = members[userId]?.role

    private fun manage(conversation: Conversation, me: String) =
        ensure(conversation.roleOf(me) == "OWNER" || conversation.roleOf(me) == "ADMIN", 403, "FORBIDDEN")

    private fun BackendState.changed(conversation: Conversation, change: String, actor: String, target: String?) {
        conversation.updatedAt = now()
        push(conversation.members.keys - actor, mapOf(
            "eventType" to "GROUP_CHANGED", "conversationId" to conversation.id, "change" to change,
            "groupName" to (conversation.name ?: ""), "actorDisplayName" to name(actor),
            "targetDisplayName" to (target?.let { name(it) } ?: ""),
        ))
    }

    private fun BackendState.join(conversation: Conversation, userId: String) {
        ensure(conversation.members.size < BackendState.GROUP_CAPACITY, 409, "GROUP_FULL")
        conversation.members[userId] = Member(userId, "MEMBER", now())
        conversation.removals.remove(userId)
        conversation.hiddenFor.remove(userId)
        conversation.membershipVersion += 1
        updateFreeSize(conversation)
    }

    private fun BackendState.link(token: String): GroupLink {
        val link = groupLinks.values.firstOrNull { it.token == token || it.shortCode == token } ?: throw ApiError(404, "INVITATION_NOT_FOUND")
        ensure(link.revokedAt == null && link.expiresAt > now() && link.conversationId in conversations, 410, "INVITATION_EXPIRED")
        return link
    }

    private fun linkView(link: GroupLink) = mapOf(
        "invitationId" to link.id, "conversationId" to link.conversationId, "shortCode" to link.shortCode,
        "token" to link.token, "url" to "nibi://join/${link.shortCode}", "expiresAt" to link.expiresAt,
    )

    fun register(b: LocalBackend) {
        val s = b.state

        b.route("POST", "/api/v1/conversations") { c ->
            val me = c.user.userId
            val name = c.string("name").trim()
            ensure(name.isNotEmpty() && name.length <= AccountRoutes.MAX_NAME, 400, "VALIDATION_ERROR")
            val conversation = Conversation(s.id("conv"), "GROUP", s.now())
            conversation.name = name
            conversation.ownerUserId = me
            conversation.members[me] = Member(me, "OWNER", s.now())
            s.conversations[conversation.id] = conversation
            s.groupView(conversation, me)
        }
        b.route("GET", "/api/v1/conversations/{conversationId}") { c ->
            val me = c.user.userId
            s.groupView(s.memberConversation(c.param("conversationId"), me), me)
        }
        b.route("PATCH", "/api/v1/conversations/{conversationId}") { c ->
            val me = c.user.userId
            val conversation = s.group(c.param("conversationId"), me)
            manage(conversation, me)
            c.stringOrNull("name")?.let {
                ensure(it.isNotBlank() && it.trim().length <= AccountRoutes.MAX_NAME, 400, "VALIDATION_ERROR")
                conversation.name = it.trim()
            }
            c.stringOrNull("avatarMediaId")?.let {
                val media = s.media[it] ?: throw ApiError(404, "MEDIA_NOT_FOUND")
                ensure(media.owner == me, 403, "FORBIDDEN")
                conversation.avatarMediaId = it
            }
            s.changed(conversation, "RENAMED", me, null)
            s.groupView(conversation, me)
        }
        b.route("POST", "/api/v1/conversations/{conversationId}/ownership") { c ->
            val me = c.user.userId
            val conversation = s.group(c.param("conversationId"), me)
            ensure(conversation.roleOf(me) == "OWNER", 403, "FORBIDDEN")
            val target = c.string("userId")
            val member = conversation.members[target] ?: throw ApiError(404, "NOT_A_MEMBER")
            ensure(target != me, 400, "VALIDATION_ERROR")
            conversation.members.getValue(me).role = "ADMIN"
            member.role = "OWNER"
            conversation.ownerUserId = target
            conversation.membershipVersion += 1
            s.updateFreeSize(conversation)
            s.changed(conversation, "OWNERSHIP_TRANSFERRED", me, target)
            s.groupView(conversation, me)
        }
        b.route("POST", "/api/v1/conversations/{conversationId}/members") { c ->
            val me = c.user.userId
            val conversation = s.group(c.param("conversationId"), me)
            manage(conversation, me)
            val target = c.string("userId")
            s.user(target)
            ensure(target !in conversation.members, 409, "ALREADY_MEMBER")
            // Only people the adder knows can be added.
            ensure(s.relationship(me, target) != null, 403, "NOT_FRIENDS")
            s.join(conversation, target)
            s.changed(conversation, "MEMBER_JOINED", me, target)
            Unit
        }
        b.route("GET", "/api/v1/conversations/{conversationId}/members") { c ->
            val conversation = s.group(c.param("conversationId"), c.user.userId)
            mapOf(
                "conversationId" to conversation.id, "membershipVersion" to conversation.membershipVersion,
                "members" to conversation.members.values.map {
                    mapOf("userId" to it.userId, "displayName" to s.name(it.userId), "role" to it.role, "joinedAt" to it.joinedAt)
                },
            )
        }
        b.route("PATCH", "/api/v1/conversations/{conversationId}/members/{userId}") { c ->
            val me = c.user.userId
            val conversation = s.group(c.param("conversationId"), me)
            ensure(conversation.roleOf(me) == "OWNER", 403, "FORBIDDEN")
            val member = conversation.members[c.param("userId")] ?: throw ApiError(404, "NOT_A_MEMBER")
            val role = c.string("role")
            ensure(role == "ADMIN" || role == "MEMBER", 400, "VALIDATION_ERROR")
            ensure(member.role != "OWNER", 409, "OWNER_ROLE_FIXED")
            member.role = role
            conversation.membershipVersion += 1
            s.changed(conversation, "ROLE_CHANGED", me, member.userId)
            Unit
        }
        b.route("POST", "/api/v1/conversations/{conversationId}/members/{userId}/rejoin") { c ->
            val me = c.user.userId
            val conversation = s.group(c.param("conversationId"), me)
            manage(conversation, me)
            val removal = conversation.removals[c.param("userId")] ?: throw ApiError(404, "NOT_REMOVED")
            removal.rejoinAllowed = true
            Unit
        }
        b.route("DELETE", "/api/v1/conversations/{conversationId}/members/me") { c ->
            val me = c.user.userId
            val conversation = s.group(c.param("conversationId"), me)
            if (conversation.roleOf(me) == "OWNER" && conversation.members.size > 1) {
                // The owner hands the group on: to the longest-standing admin, else the longest-standing member.
                val heir = conversation.members.values.firstOrNull { it.role == "ADMIN" }
                    ?: conversation.members.values.first { it.userId != me }
                heir.role = "OWNER"
                conversation.ownerUserId = heir.userId
            }
            conversation.members.remove(me)
            conversation.membershipVersion += 1
            s.updateFreeSize(conversation)
            if (conversation.members.isEmpty()) s.conversations.remove(conversation.id)
            else s.changed(conversation, "MEMBER_LEFT", me, null)
            Unit
        }
        b.route("DELETE", "/api/v1/conversations/{conversationId}/members/{userId}") { c ->
            val me = c.user.userId
            val conversation = s.group(c.param("conversationId"), me)
            val target = c.param("userId")
            val member = conversation.members[target] ?: throw ApiError(404, "NOT_A_MEMBER")
            val myRole = conversation.roleOf(me)
            // The owner can never be removed; an owner removes anyone else, an admin only plain members.
            ensure(target != me && member.role != "OWNER" && (myRole == "OWNER" || (myRole == "ADMIN" && member.role == "MEMBER")), 403, "FORBIDDEN")
            conversation.members.remove(target)
            conversation.removals[target] = Removal(target, s.now(), false)
            conversation.membershipVersion += 1
            s.updateFreeSize(conversation)
            s.push(listOf(target), mapOf(
                "eventType" to "GROUP_ACCESS_REVOKED", "conversationId" to conversation.id,
                "membershipVersion" to conversation.membershipVersion.toString(), "groupName" to (conversation.name ?: ""),
            ))
            s.changed(conversation, "MEMBER_REMOVED", me, target)
            Unit
        }
        b.route("GET", "/api/v1/conversations/{conversationId}/removals") { c ->
            val conversation = s.group(c.param("conversationId"), c.user.userId)
            mapOf("conversationId" to conversation.id, "removals" to conversation.removals.values.map {
                mapOf("userId" to it.userId, "displayName" to s.name(it.userId), "removedAt" to it.removedAt, "rejoinAllowed" to it.rejoinAllowed)
            })
        }

        // ---- group links ----
        b.route("GET", "/api/v1/conversations/{conversationId}/invitations") { c ->
            val me = c.user.userId
            val conversation = s.group(c.param("conversationId"), me)
            manage(conversation, me)
            mapOf("conversationId" to conversation.id, "invitations" to s.groupLinks.values.filter { it.conversationId == conversation.id }.map {
                mapOf(
                    "invitationId" to it.id, "expiresAt" to it.expiresAt, "revokedAt" to it.revokedAt, "createdAt" to it.createdAt,
                    "acceptanceCount" to it.acceptanceCount, "active" to (it.revokedAt == null && it.expiresAt > s.now()),
                    "url" to "nibi://join/${it.shortCode}",
                )
            })
        }
        b.route("POST", "/api/v1/conversations/{conversationId}/invitations") { c ->
            val me = c.user.userId
            val conversation = s.group(c.param("conversationId"), me)
            manage(conversation, me)
            val seconds = (c.intOrNull("expiresInSeconds") ?: SocialRoutes.DEFAULT_LINK_SECONDS).toLong()
            ensure(seconds in 60..SocialRoutes.MAX_LINK_SECONDS, 400, "VALIDATION_ERROR")
            val code = s.randomToken().filter { it.isLetterOrDigit() }.take(8).uppercase()
            val link = GroupLink(s.id("glink"), conversation.id, code, s.randomToken(), s.now() + seconds * 1000, s.now())
            s.groupLinks[link.id] = link
            linkView(link)
        }
        b.route("DELETE", "/api/v1/conversations/{conversationId}/invitations/{invitationId}") { c ->
            val me = c.user.userId
            val conversation = s.group(c.param("conversationId"), me)
            manage(conversation, me)
            val link = s.groupLinks[c.param("invitationId")]
            if (link == null || link.conversationId != conversation.id) notFound()
            if (link.revokedAt == null) link.revokedAt = s.now()
            Unit
        }
        b.route("POST", "/api/v1/group-invitations/resolve") { c ->
            val me = c.user.userId
            val link = s.link(c.string("token"))
            val conversation = s.conversation(link.conversationId)
            val removal = conversation.removals[me]
            mapOf(
                "invitationId" to link.id, "conversationId" to conversation.id, "name" to (conversation.name ?: ""),
                "ownerUserId" to (conversation.ownerUserId ?: ""), "membershipVersion" to conversation.membershipVersion,
                "memberCount" to conversation.members.size, "expiresAt" to link.expiresAt,
                "alreadyMember" to (me in conversation.members), "removed" to (removal != null && !removal.rejoinAllowed),
                "full" to (conversation.members.size >= BackendState.GROUP_CAPACITY), "capacity" to BackendState.GROUP_CAPACITY,
                "avatarMediaId" to conversation.avatarMediaId,
            )
        }
        b.route("POST", "/api/v1/group-invitations/accept") { c ->
            val me = c.user.userId
            val link = s.link(c.string("token"))
            val conversation = s.conversation(link.conversationId)
            val already = me in conversation.members
            if (!already) {
                val removal = conversation.removals[me]
                ensure(removal == null || removal.rejoinAllowed, 403, "REMOVED_FROM_GROUP")
                s.join(conversation, me)
                link.acceptanceCount += 1
                s.changed(conversation, "MEMBER_JOINED", me, me)
            }
            mapOf(
                "joined" to !already, "alreadyMember" to already, "conversationId" to conversation.id,
                "name" to (conversation.name ?: ""), "ownerUserId" to (conversation.ownerUserId ?: ""),
                "membershipVersion" to conversation.membershipVersion, "memberCount" to conversation.members.size,
                "myRole" to conversation.members.getValue(me).role,
            )
        }
        b.route("POST", "/api/v1/group-invitations/avatar") { c ->
            c.user
            val link = s.link(c.string("token"))
            val mediaId = s.conversation(link.conversationId).avatarMediaId ?: throw ApiError(404, "NO_AVATAR")
            s.mediaDownload(s.media[mediaId] ?: notFound())
        }
    }
}
