/*
 * Unit tests for the values that several UI state classes derive from their inputs. Each test
 * builds a state directly from domain objects and asserts on the computed members: home tile order
 * and latest note, comment hints, delete plans, tile resizing and group management. The helpers
 * give every conversation fixed timestamps and every member the role MEMBER and the name
 * "name-<id>". No state is shared between tests.
 */
package app.pritanix.feature.conversations

import app.pritanix.domain.comment.CommentSummary
import app.pritanix.domain.conversation.Conversation
import app.pritanix.domain.conversation.ConversationMember
import app.pritanix.domain.conversation.ConversationType
import app.pritanix.domain.conversation.GroupRole
import app.pritanix.domain.conversation.LatestNote
import app.pritanix.domain.group.GroupDetail
import app.pritanix.domain.group.GroupMember
import app.pritanix.domain.invitation.Relationship
import app.pritanix.domain.invitation.RelationshipType
import app.pritanix.domain.home.HomeLayoutChoices
import app.pritanix.domain.home.TilePin
import app.pritanix.domain.home.TilePlacement
import app.pritanix.domain.home.TileSize
import app.pritanix.domain.note.Note
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StatesTest {
    /**
     * The "name-$id" form is what the group comment hint expects to see, so "a" becomes "name-a".
     */
    private fun member(id: String) = ConversationMember(id, "name-$id", GroupRole.MEMBER)
    /**
     * Only the id, type, latest note and member ids vary; every other constructor argument is
     * fixed.
     */
    private fun chat(id: String, type: ConversationType, latest: LatestNote?, vararg members: String) =
        Conversation(id, type, 0L, 0L, members.map(::member), null, null, 1, false, latest, null)

    @Test fun partnerTileLeadsThenNewestDrawingAndLocalOrPendingWinsOnlyWhenNewer() {
        // The server's latest note for the partner's direct chat "d", at time 100.
        val server = LatestNote("n1", "r1", 100L)
        val state = HomeUiState(
            conversations = listOf(
                chat("g", ConversationType.GROUP, LatestNote("n3", "r3", 500L), "me", "p", "x"),
                chat("d", ConversationType.DIRECT, server, "me", "p"),
                chat("e", ConversationType.DIRECT, LatestNote("n4", "r4", 300L), "me", "y"),
            ),
            partnerUserId = "p",
            localLatest = mapOf("d" to LatestNote("n1", "r0", 50L), "e" to LatestNote("n4", "r5", 400L)),
            previews = mapOf(previewKey(server) to "/server.png"),
            pending = mapOf("d" to PendingPicture("n1", "/old.png", 90L)),
        )
        // "d" comes first because it has the partner "p" as a member. "g" at 500 comes before "e",
        // whose newest note is only 400 even after its local note wins.
        assertEquals(listOf("d", "g", "e"), state.tiles.map { it.conversation.conversationId })
        val partner = state.tiles[0]
        // An older local note loses to the server's, and an older pending picture is dropped.
        assertEquals(server, partner.latest)
        // The pending picture at 90 is older than the server note at 100, so the tile keeps none.
        assertNull(partner.pending)
        // The preview is keyed by previewKey(server), so it is found only because the server note
        // won over the local note at 50.
        assertEquals("/server.png", partner.previewPath)
        // For "e", the local revision r5 at 400 is newer than the server's r4 at 300, so it wins.
        assertEquals("r5", state.tiles[2].latest?.revisionId)
    }

    @Test fun commentHintOnlyForSomeoneElsesUnreadCommentAndNamesAuthorInGroups() {
        // Builds a single tile whose latest note "n" at 100 carries one comment summary and a read
        // time, and returns that tile's hint.
        fun hint(type: ConversationType, author: String, at: Long, readAt: Long): HomeCommentHint? =
            HomeUiState(
                conversations = listOf(chat("c", type, LatestNote("n", "r", 100L), "me", "a")),
                commentSummaries = mapOf("n" to CommentSummary("n", 1, "c1", author, "hi", at)),
                commentReadAt = mapOf("n" to readAt),
                selfUserId = "me",
            ).tiles.single().commentHint
        // In a group, someone else's comment at 200 that is unread (readAt 0) yields the author's
        // member name.
        assertEquals(HomeCommentHint("name-a", "hi"), hint(ConversationType.GROUP, "a", 200L, 0L))
        // A direct chat gives the same hint but with no author name.
        assertEquals(HomeCommentHint(null, "hi"), hint(ConversationType.DIRECT, "a", 200L, 0L))
        // A comment by selfUserId "me" never yields a hint.
        assertNull(hint(ConversationType.GROUP, "me", 200L, 0L))
        // Even with readAt 0, a comment at 100, the same time as the latest note, yields no hint.
        assertNull(hint(ConversationType.GROUP, "a", 100L, 0L))
        // A read time equal to the comment's time of 200 counts as read.
        assertNull(hint(ConversationType.GROUP, "a", 200L, 200L))
    }

    @Test fun deletePlanDeletesOwnNotesForEveryoneAndOthersOnlyForMe() {
        // The third argument is the author that the plan compares with currentUserId.
        fun note(id: String, by: String) = Note(id, "c", by, null, null, "r", 1, 0L, 0L, null, false)
        val state = ConversationUiState(
            notes = listOf(note("a", "me"), note("b", "p"), note("c", "me")),
            currentUserId = "me",
            selection = setOf("c", "b", "gone"),
        )
        // Own note "c" goes in the first list and "b" in the second. "gone" matches no note and is
        // dropped, and own note "a" is not selected, so it is left out.
        assertEquals(DeletePlan(arrayListOf("c"), arrayListOf("b")), state.deletePlan)
    }

    @Test fun resizingRefreshesAPinnedTilesPinButOnlyGivesAnUnpinnedTileASpot() {
        // Three direct chats; only "a" starts pinned, with pinnedAt 1.
        val state = HomeUiState(
            conversations = listOf("a", "b", "c").map { chat(it, ConversationType.DIRECT, null, "me", "x$it") },
            layout = HomeLayoutChoices(pins = mapOf("a" to TilePin(0, 0, 0, 1L))),
        )
        // resized returns the new layout choices together with the settled placement that results
        // from them.
        val (pinned, pinnedSettled) = state.resized("a", TileSize.TWO_BY_ONE, 0, 0, 0)
        // Resizing a pinned tile moves its pin time past the old value of 1.
        assertTrue(pinned.pins.getValue("a").pinnedAt > 1L)
        assertTrue(TilePlacement("a", 0, 0, 0, TileSize.TWO_BY_ONE) in pinnedSettled.placements)
        val (chosen, settled) = state.resized("b", TileSize.ONE_BY_TWO, 1, 0, 0)
        // An unpinned tile stays unpinned after resizing.
        assertFalse("b" in chosen.pins)
        assertEquals(TileSize.ONE_BY_TWO, chosen.sizes["b"])
        // The settled layout gives "b" a spot with its new size.
        assertTrue(TilePlacement("b", 0, 1, 0, TileSize.ONE_BY_TWO) in settled.placements)
    }

    @Test fun groupOffersContactsNotYetMembersByNameAndOnlyOwnersAndAdminsManage() {
        // The fourth argument is the peer id that addable is compared on.
        fun contact(id: String, name: String) = Relationship("r$id", RelationshipType.FRIEND, 0L, id, name, false)
        // The role argument is what canManage reads, as the assertions below show.
        fun detail(role: GroupRole) = GroupDetail("g", "Team", "o", 1, 2, role, null)
        val state = GroupUiState(
            detail = detail(GroupRole.ADMIN),
            members = listOf(GroupMember("b", "Bea", GroupRole.MEMBER, 0L)),
            contacts = listOf(contact("c", "carl"), contact("b", "Bea"), contact("a", "Anna")),
        )
        // "b" is already a member, so it is excluded; Anna and carl remain, in that order.
        assertEquals(listOf("a", "c"), state.addable.map { it.peerUserId })
        assertTrue(state.canManage)
        assertFalse(state.copy(detail = detail(GroupRole.MEMBER)).canManage)
        // With no detail loaded, no one can manage.
        assertFalse(state.copy(detail = null).canManage)
    }
}
