/*
 * Renders each destination of the nav graph as the content lambda that receives the
 * AnimatedContentScope, the NavBackStackEntry and the Composer, with one destination per
 * [classId]. Each case reads its route arguments from the entry's arguments bundle, and most turn
 * missing values into empty strings. Each then hands the screen callbacks that act on
 * [controller]. Callbacks are wrapped in remember keyed on the controller, so a recomposition
 * reuses the same lambda instance. Keys on the entry or on noteId rebuild the lambda when those
 * values change. Navigation with one value goes through NibiNavHostLambda73, with two values
 * through NibiNavHostLambda78, flag resets through NibiNavHostLambda80, and chooser content
 * through NibiNavHostLambda81.
 */
package app.pritanix.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.`NavController$$ExternalSyntheticLambda0`
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.pritanix.core.ui.guide.GuideReached
import app.pritanix.domain.guide.Guide
import app.pritanix.feature.canvas.CanvasScreen
import app.pritanix.feature.canvas.NoteHistoryScreen
import app.pritanix.feature.conversations.ConversationScreen
import app.pritanix.feature.conversations.GroupScreen
import app.pritanix.feature.conversations.HomeScreen
import app.pritanix.feature.conversations.NewGroupScreen
import app.pritanix.feature.invitations.InvitePane
import app.pritanix.feature.invitations.InvitePreviewScreen
import app.pritanix.feature.invitations.InviteScreen
import app.pritanix.feature.invitations.JoinPreviewScreen
import app.pritanix.feature.invitations.OnboardingScreen
import app.pritanix.feature.invitations.PartneredScreen
import app.pritanix.live.LiveInviteJoinScreen
import app.pritanix.settings.AdminScreen
import app.pritanix.settings.AppInfoLambda22
import app.pritanix.settings.ArtistScreen
import app.pritanix.settings.SettingsScreen
import app.pritanix.settings.UsageQuestion

/**
 * Route bodies of the nav graph, selected by [classId]. Each reads its route arguments
 * from the back-stack entry and wires the screen's callbacks to [controller].
 */
class NibiNavHostLambda26(
    private val controller: NavHostController,
    private val classId: Byte,
) : Function4<Any?, Any?, Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = when (classId.toInt()) {
        0 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            OnboardingScreen(
                onDone = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 15) as () -> Unit
                },
            )
        }
        1 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // A missing code becomes "". onOpenConversation uses NibiNavHostLambda73 case 3, which
            // navigates to conversation/<id> with options from SPenLifecycleLambda0.
            JoinPreviewScreen(
                code = p2.arguments?.getString("code").orEmpty(),
                onEnterApp = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 2) as () -> Unit
                },
                onOpenConversation = remember(controller) { NibiNavHostLambda73(controller, 3) },
            )
        }
        2 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // Back uses NibiNavHostLambda95 case 3, which pops one entry. Receive-when-installed
            // uses its default branch, which navigates home. Opening a conversation uses
            // NibiNavHostLambda73 case 2, which also sets home's openAddMenu flag before
            // navigating.
            InvitePreviewScreen(
                token = p2.arguments?.getString("token").orEmpty(),
                onBack = remember(controller) { NibiNavHostLambda95(controller, 3) },
                onReceiveWhenInstalled = remember(controller) { NibiNavHostLambda95(controller, 4) },
                onOpenPeer = remember(controller) { NibiNavHostLambda73(controller, 1) },
                onOpenConversation = remember(controller) { NibiNavHostLambda73(controller, 2) },
            )
        }
        3 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // Opening the conversation uses NibiNavHostLambda73 case 16. That case pops the
            // partnered route inclusive, so going back from the conversation does not return here.
            PartneredScreen(
                peerUserId = p2.arguments?.getString("peerUserId").orEmpty(),
                inviterName = p2.arguments?.getString("name").orEmpty(),
                onOpenConversation = remember(controller) { NibiNavHostLambda73(controller, 16) },
            )
        }
        4 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // A missing peerUserId gives conversationId "peer:". A peerUserId of "u7" gives
            // "peer:u7".
            val peerUserId = p2.arguments?.getString("peerUserId") ?: ""
            // onOpenConversation uses NibiNavHostLambda73 case 15. It pops the peer route
            // inclusive, opens the conversation single-top, and then calls
            // NibiLinks.showNewestNote.
            CanvasScreen(
                conversationId = "peer:" + peerUserId,
                peerUserId = peerUserId,
                onOpenConversation = remember(controller) { NibiNavHostLambda73(controller, 15) },
                onBack = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 21) as () -> Unit
                },
                onClose = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 22) as () -> Unit
                },
            )
        }
        5 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            GuideReached(Guide.CHAT)
            val conversationId = p2.arguments?.getString("conversationId").orEmpty()
            // There is no orEmpty here, so a missing title stays null and ConversationScreen
            // receives null.
            val title = p2.arguments?.getString("title")
            // showNewest is read from this entry's SavedStateHandle and defaults to false.
            // onNewestShown writes false back through NibiNavHostLambda80 case 0, so each true
            // value is consumed once the screen reports it.
            val showNewest = p2.savedStateHandle.getStateFlow("showNewest", false).collectAsState().value
            // The positional callbacks, in order, are: open a note (NibiNavHostLambda73 case 0),
            // open a note with comments (12), open a draft (13), open a group (14), a controller
            // action, open note history with an optional revision (NibiNavHostLambda78 case 0),
            // and another controller action.
            ConversationScreen(
                conversationId = conversationId,
                title = title,
                remember(controller) { NibiNavHostLambda73(controller, 0) },
                remember(controller) { NibiNavHostLambda73(controller, 12) },
                remember(controller) { NibiNavHostLambda73(controller, 13) },
                remember(controller) { NibiNavHostLambda73(controller, 14) },
                remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 19) as () -> Unit
                },
                remember(controller) { NibiNavHostLambda78(controller, 0) },
                remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 20) as () -> Unit
                },
                showNewest = showNewest,
                onNewestShown = remember(p2) { NibiNavHostLambda80(p2, 0) as () -> Unit },
                newNoteContent = rememberComposableLambda(318471412, true, NibiNavHostLambda81(controller, 0)),
            )
        }
        6 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // onOpenConversation uses NibiNavHostLambda73 case 4, which pops group/new inclusive,
            // so going back from the new conversation skips the creation screen.
            NewGroupScreen(
                onBack = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 6) as () -> Unit
                },
                onOpenConversation = remember(controller) { NibiNavHostLambda73(controller, 4) },
                onInvite = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 7) as () -> Unit
                },
            )
        }
        7 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // A missing conversationId gives the group screen "".
            GroupScreen(
                conversationId = p2.arguments?.getString("conversationId").orEmpty(),
                onBack = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 28) as () -> Unit
                },
                remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 29) as () -> Unit
                },
            )
        }
        8 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // The draft canvas uses the draftKey argument as its conversationId; with no draftKey
            // it gets "".
            CanvasScreen(
                conversationId = p2.arguments?.getString("draftKey").orEmpty(),
                onBack = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 17) as () -> Unit
                },
                onClose = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 18) as () -> Unit
                },
            )
        }
        9 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // openAddMenu is collected in a lifecycle-aware way. NibiNavHostLambda73 case 2 sets
            // it to true on the home entry. onAddMenuOpened resets it to false through
            // NibiNavHostLambda80 case 2, so the menu opens once per request.
            val openAddMenu by p2.savedStateHandle.getStateFlow(
            "openAddMenu", false).collectAsStateWithLifecycle()
            // The positional callbacks are: open a conversation with an optional title
            // (NibiNavHostLambda78 case 1), a controller action, route a menu action
            // (NibiNavHostLambda73 case 9), then open a draft (case 10) and open a note (case 11).
            HomeScreen(
                remember(controller) { NibiNavHostLambda78(controller, 1) },
                remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 11) as () -> Unit
                },
                remember(controller) { NibiNavHostLambda73(controller, 9) },
                remember(controller) { NibiNavHostLambda73(controller, 10) },
                remember(controller) { NibiNavHostLambda73(controller, 11) },
                newNoteContent = rememberComposableLambda(642374335, true, NibiNavHostLambda81(controller, 1)),
                addMenuOpening = openAddMenu,
                onAddMenuOpened = remember(p2) { NibiNavHostLambda80(p2, 2) as () -> Unit },
                onOpenQueueSettings = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 12) as () -> Unit
                },
            )
            UsageQuestion(content = NibiLinks.usageQuestionContent)
        }
        10 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // noteId is read once and used both as the history screen's conversationId and as a
            // remember key, so onOpenCanvas is rebuilt when the entry's note changes.
            val noteId = p2.arguments?.getString("noteId").orEmpty()
            GuideReached(Guide.HISTORY)
            NoteHistoryScreen(
                conversationId = noteId,
                focusRevisionId = p2.arguments?.getString("revisionId"),
                onBack = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 3) as () -> Unit
                },
                onOpenCanvas = remember(controller, noteId) {
                    AppInfoLambda22(controller, noteId, 1) as () -> Unit
                },
                onOpenConversation = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 4) as () -> Unit
                },
            )
        }
        11 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // onOpenNote uses NibiNavHostLambda73's default branch. It navigates to
            // note/<id>?joining=true and pops the live-invite route inclusive.
            LiveInviteJoinScreen(
                inviteId = p2.arguments?.getString("inviteId").orEmpty(),
                onOpenNote = remember(controller) { NibiNavHostLambda73(controller, 17) },
                onEnded = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 27) as () -> Unit
                },
            )
        }
        12 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            // Settings, artist and admin take no route arguments; all of their callbacks are
            // controller actions remembered on the controller.
            SettingsScreen(
                onBack = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 23) as () -> Unit
                },
                onOpenArtist = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 24) as () -> Unit
                },
                onAdmin = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 25) as () -> Unit
                },
                onInvitations = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 26) as () -> Unit
                },
            )
        }
        13 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            ArtistScreen(
                onBack = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 16) as () -> Unit
                },
            )
        }
        14 -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
            AdminScreen(
                onBack = remember(controller) {
                    `NavController$$ExternalSyntheticLambda0`(controller, 5) as () -> Unit
                },
            )
        }
        else -> run {
            p1 as AnimatedContentScope
            p2 as NavBackStackEntry
            p3 as androidx.compose.runtime.Composer
// Only the exact strings "scan" and "contacts", as produced by NibiNavHostLambda73 case 9, choose
// those panes. A missing or unknown value falls back to ADD.
val initialPane = when (p2.arguments?.getString("invitePane")) {
    "scan" -> InvitePane.SCAN
    "contacts" -> InvitePane.CONTACTS
    else -> InvitePane.ADD
}
// The invite-preview, join-preview, conversation and peer links use NibiNavHostLambda73 cases 5–8.
// Each is a plain navigate with the id appended to the route.
InviteScreen(
    initialPane = initialPane,
    onOpenInvitePreview = remember(controller) { NibiNavHostLambda73(controller, 5) },
    onOpenJoinPreview = remember(controller) { NibiNavHostLambda73(controller, 6) },
    onOpenConversation = remember(controller) { NibiNavHostLambda73(controller, 7) },
    onOpenPeer = remember(controller) { NibiNavHostLambda73(controller, 8) },
    onBack = remember(controller) {
        `NavController$$ExternalSyntheticLambda0`(controller, 8) as () -> Unit
    },
    onNewGroup = remember(controller) {
        `NavController$$ExternalSyntheticLambda0`(controller, 9) as () -> Unit
    },
    onArtistLink = remember(controller) {
        `NavController$$ExternalSyntheticLambda0`(controller, 10) as () -> Unit
    },
)
        }
    }
}
