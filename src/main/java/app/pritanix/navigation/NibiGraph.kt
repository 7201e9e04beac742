package app.pritanix.navigation

import android.net.Uri
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import app.pritanix.core.ui.guide.GuideReached
import app.pritanix.core.ui.nibi.OpeningPicture
import app.pritanix.domain.guide.Guide
import app.pritanix.feature.canvas.CanvasScreen
import app.pritanix.feature.canvas.NewNoteOptionsCard
import app.pritanix.feature.canvas.NewNoteStart
import app.pritanix.feature.canvas.NoteHistoryScreen
import app.pritanix.feature.conversations.ConversationScreen
import app.pritanix.feature.conversations.GroupScreen
import app.pritanix.feature.conversations.HomeMenuAction
import app.pritanix.feature.conversations.HomeScreen
import app.pritanix.feature.conversations.NewGroupScreen
import app.pritanix.feature.invitations.InvitePane
import app.pritanix.feature.invitations.InvitePreviewScreen
import app.pritanix.feature.invitations.InviteScreen
import app.pritanix.feature.invitations.JoinPreviewScreen
import app.pritanix.feature.invitations.OnboardingScreen
import app.pritanix.feature.invitations.PartneredScreen
import app.pritanix.feature.live.LiveDiagnosticScreen
import app.pritanix.feature.widget.WidgetEntryScreen
import app.pritanix.live.LiveInviteJoinScreen
import app.pritanix.settings.AdminScreen
import app.pritanix.settings.ArtistScreen
import app.pritanix.settings.SettingsScreen
import app.pritanix.settings.UsageQuestion

/** Route patterns of the graph, as the code navigates to them. */
internal object Routes {
    const val ONBOARDING = "onboarding"
    const val HOME = "home"
    /**
     * The title is an optional query argument. Home appends it only when it is non-blank and
     * Uri-encodes it, so a title containing '&' or '?' still arrives whole.
     */
    const val CONVERSATION = "conversation/{conversationId}?title={title}"
    /**
     * Both query flags are Boolean arguments that default to false, so a plain "note/<id>" matches
     * with comments and joining off.
     */
    const val NOTE = "note/{noteId}?comments={comments}&joining={joining}"
    const val DRAFT = "draft/{conversationId}?start={start}"
    const val PEER = "peer/{peerUserId}"
    /**
     * Starts with "note/" like NOTE, but the extra "/history" path segment keeps the two routes
     * apart.
     */
    const val HISTORY = "note/{noteId}/history?revisionId={revisionId}"
    const val GROUP_NEW = "group/new"
    const val GROUP = "group/{conversationId}"
    const val INVITE = "invite?invitePane={invitePane}"
    const val INVITE_PREVIEW = "invite-preview/{token}"
    const val JOIN_PREVIEW = "join-preview/{code}"
    const val PARTNERED = "partnered/{peerUserId}?name={name}"
    const val LIVE_INVITE = "live-invite/{inviteId}"
    const val LIVE_DIAGNOSTIC = "live-diagnostic"
    /**
     * All query arguments here are optional strings. The destination only tests for the values
     * "start=new" and "source=spen".
     */
    const val WIDGET = "widget/{conversationId}?noteId={noteId}&start={start}&source={source}"
    const val SETTINGS = "settings"
    const val ARTIST = "artist"
    const val ADMIN = "admin"
}

/**
 * A non-nullable string argument with no default, used for the path segments the route needs.
 */
private fun required(name: String) = navArgument(name) { type = NavType.StringType }

/**
 * A nullable string that defaults to null, so an omitted query parameter reads back as null from
 * getString.
 */
private fun optional(name: String) = navArgument(name) {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}

/**
 * A Boolean argument that defaults to false, so a flag left out of the route reads as false.
 */
private fun flag(name: String) = navArgument(name) {
    type = NavType.BoolType
    defaultValue = false
}

/**
 * Builds nav options that pop the stack down to the newest entry matching the route, removing that
 * entry as well, and can skip pushing a duplicate onto the top. For example,
 * navigate("conversation/c1", pop(Routes.DRAFT, singleTop = true)) removes the draft and anything
 * above it before the conversation is pushed.
 */
private fun pop(route: String, singleTop: Boolean = false): NavOptionsBuilder.() -> Unit = {
    popUpTo(route) { inclusive = true }
    launchSingleTop = singleTop
}

/** Returns home, dropping the home entry already there and everything above it. */
private fun NavHostController.goHome() = navigate(Routes.HOME, pop(Routes.HOME, singleTop = true))

/** Returns home, then leaves the app. */
private fun leaveToLauncher(navController: NavHostController, onLeaveApp: () -> Unit) {
    // Home is put in place before the app is left, so home is what shows when the user comes back.
    navController.goHome()
    onLeaveApp()
}

/** Reads a "start" route argument: camera, gallery or "paper:<hex>[:<label>]"; anything else is null. */
private fun parseStart(startArg: String?): NewNoteStart? = when {
    startArg == null -> null
    startArg == "camera" -> NewNoteStart.Camera
    startArg == "gallery" -> NewNoteStart.Gallery
    startArg.startsWith("paper:") -> {
        // limit = 2 keeps every colon after the first one inside the label. For example,
        // "paper:ff000000:a:b" gives ["ff000000", "a:b"]. Parsing as UInt accepts values above
        // Int.MAX_VALUE, and toInt keeps the same 32 bits, here -16777216. "paper:ff000000:" gives
        // a null label, and a bare "paper:" gives null.
        val parts = startArg.removePrefix("paper:").split(':', limit = 2)
        // A non-hex value drops the whole start rather than falling back to a colour.
        parts[0].toUIntOrNull(16)?.let { paper ->
            NewNoteStart.Paper(paper.toInt(), parts.getOrNull(1)?.takeIf { it.isNotEmpty() })
        }
    }
    else -> null
}

/**
 * Leaves a note or draft for its conversation [conversationId]. Reached from the widget, it goes
 * home and leaves the app instead.
 */
private fun leaveCanvas(
    entry: NavBackStackEntry,
    navController: NavHostController,
    onFinish: () -> Unit,
    conversationId: String,
    draft: Boolean,
) {
    // The flag is read from this entry's own savedStateHandle; the widget destination sets it on a
    // draft it opens. A missing flag counts as false. goHome runs before onFinish, so home is on
    // top when the app is left.
    if (entry.savedStateHandle.get<Boolean>("fromWidget") == true) {
        navController.goHome()
        onFinish()
        return
    }
    // The draft is replaced by its conversation: the draft entry and everything above it are
    // popped. singleTop avoids a second copy when that conversation ends up on top.
    if (draft) {
        navController.navigate("conversation/$conversationId", pop(Routes.DRAFT, singleTop = true))
    } else {
        // Back to a conversation already on the stack when there is one, else open it.
        navController.popBackStack()
        // The first pop removes the note itself. popBackStack with inclusive = false then returns
        // false when no entry matching NibiLinks.conversation is on the stack, and only in that
        // case is the conversation opened.
        if (!navController.popBackStack(NibiLinks.conversation(conversationId), inclusive = false)) {
            navController.navigate(NibiLinks.conversation(conversationId)) { launchSingleTop = true }
        }
    }
    // Runs on both paths once the conversation has replaced the canvas.
    showNewestNote(navController)
}

/** Every destination of the app and the nibi:// links that open them. */
fun NavGraphBuilder.nibiGraph(navController: NavHostController, onFinish: () -> Unit) {
    // Finishing onboarding replaces it with home, so going back from home does not return to
    // onboarding.
    composable(Routes.ONBOARDING) {
        OnboardingScreen(
            onDone = remember(navController) { { navController.navigate(Routes.HOME, pop(Routes.ONBOARDING)) } },
        )
    }

    // The delayed fade keeps home fully drawn for 1500 ms and then removes it within a single
    // millisecond. Every other exit fades out over 150 ms.
    composable(
        Routes.HOME,
        deepLinks = listOf(navDeepLink { uriPattern = "nibi://home" }),
        // Leaving for a conversation shows it at once; leaving for the note whose opening
        // picture is handed over keeps home visible until the note has taken over.
        exitTransition = {
            val toRoute = targetState.destination.route
            if (toRoute?.startsWith("conversation/") == true) ExitTransition.None
            else if (toRoute == Routes.NOTE && OpeningPicture.handoffState?.committed == true)
                fadeOut(animationSpec = tween(durationMillis = 1, delayMillis = 1500))
            else fadeOut(animationSpec = tween(150))
        },
    ) { entry ->
        val openAddMenu by entry.savedStateHandle.getStateFlow("openAddMenu", false).collectAsStateWithLifecycle()
        // The positional callbacks open a conversation, open settings, handle an add-menu choice,
        // open a draft and open a note, in that order. The invite preview sets "openAddMenu" when
        // it opens a conversation. onAddMenuOpened resets it, so the menu opens once for each
        // request.
        HomeScreen(
            remember(navController) {
                { conversationId: String, title: String? ->
                    navController.navigate(
                        "conversation/$conversationId" +
                            (title?.takeUnless { it.isBlank() }?.let { "?title=" + Uri.encode(it) } ?: ""),
                    )
                }
            },
            remember(navController) { { navController.navigate(Routes.SETTINGS) } },
            remember(navController) {
                { action: HomeMenuAction ->
                    navController.navigate(
                        when (action.ordinal) {
                            // Targets follow HomeMenuAction's declaration order through ordinal,
                            // so reordering or adding entries changes where a choice leads. An
                            // ordinal above 3 throws.
                            0 -> "invite?invitePane=add"
                            1 -> "invite?invitePane=scan"
                            2 -> Routes.GROUP_NEW
                            3 -> "invite?invitePane=contacts"
                            else -> throw NoWhenBranchMatchedException()
                        },
                    )
                }
            },
            remember(navController) { { draftKey: String -> navController.navigate("draft/$draftKey") } },
            remember(navController) { { noteId: String -> navController.navigate("note/$noteId") } },
            newNoteContent = { slot -> CentredNewNoteChooser(slot, navController) },
            addMenuOpening = openAddMenu,
            onAddMenuOpened = remember(entry) { { entry.savedStateHandle["openAddMenu"] = false } },
            onOpenQueueSettings = remember(navController) { { navController.navigate(Routes.SETTINGS) } },
        )
        // Home's guide waits until the usage question is answered.
        UsageQuestion(content = { GuideReached(Guide.HOME) })
    }

    // Pairs with home's exit of none toward "conversation/", so neither side animates. Arrivals
    // from anywhere else fade in over 150 ms.
    composable(
        Routes.CONVERSATION,
        arguments = listOf(required("conversationId"), optional("title")),
        deepLinks = listOf(navDeepLink { uriPattern = "nibi://conversation/{conversationId}" }),
        // Entered from home, the conversation appears at once.
        enterTransition = {
            if (initialState.destination.route == Routes.HOME) EnterTransition.None
            else fadeIn(animationSpec = tween(150))
        },
    ) { entry ->
        GuideReached(Guide.CHAT)
        // A one-shot request held on this entry's savedStateHandle. onNewestShown sets it back to
        // false once the screen has acted on it.
        val showNewest = entry.savedStateHandle.getStateFlow("showNewest", false).collectAsState().value
        // The history callback appends "?revisionId=" only when a revision is given. Otherwise the
        // history route's optional argument reads as null.
        ConversationScreen(
            conversationId = entry.arguments?.getString("conversationId").orEmpty(),
            title = entry.arguments?.getString("title"),
            remember(navController) { { noteId: String -> navController.navigate("note/$noteId") } },
            remember(navController) { { noteId: String -> navController.navigate("note/$noteId?comments=true") } },
            remember(navController) { { draftKey: String -> navController.navigate("draft/$draftKey") } },
            remember(navController) { { id: String -> navController.navigate("group/$id") } },
            remember(navController) { { navController.popBackStack(); Unit } },
            remember(navController) {
                { noteId: String, revisionId: String? ->
                    navController.navigate("note/$noteId/history" + (revisionId?.let { "?revisionId=$it" } ?: ""))
                }
            },
            remember(navController) { { navController.navigate("invite?invitePane=add") } },
            showNewest = showNewest,
            onNewestShown = remember(entry) { { entry.savedStateHandle["showNewest"] = false } },
            newNoteContent = { slot -> CentredNewNoteChooser(slot, navController) },
        )
    }

    // The deep link only carries comments, so a link always opens with joining false. Only the
    // live-invite destination sets joining.
    composable(
        Routes.NOTE,
        arguments = listOf(required("noteId"), flag("comments"), flag("joining")),
        deepLinks = listOf(navDeepLink { uriPattern = "nibi://note/{noteId}?comments={comments}" }),
    ) { entry ->
        val noteId = entry.arguments?.getString("noteId").orEmpty()
        // Leaving for the conversation goes through leaveCanvas with draft = false. The two other
        // non-null callbacks each pop just this entry.
        CanvasScreen(
            noteId,
            null,
            noteId,
            null,
            null,
            remember(entry, navController, onFinish) {
                { conversationId: String -> leaveCanvas(entry, navController, onFinish, conversationId, draft = false) }
            },
            remember(navController) { { navController.popBackStack(); Unit } },
            remember(navController) { { navController.popBackStack(); Unit } },
            null,
            remember(navController) { { navController.navigate("artist") } },
            entry.arguments?.getBoolean("comments") ?: false,
            entry.arguments?.getBoolean("joining") ?: false,
        )
    }

    // The canvas receives "draft:" followed by the conversation id. A start argument that is
    // missing or not recognised reaches it as null through parseStart.
    composable(Routes.DRAFT, arguments = listOf(required("conversationId"), optional("start"))) { entry ->
        val conversationId = entry.arguments?.getString("conversationId").orEmpty()
        CanvasScreen(
            "draft:$conversationId",
            null,
            null,
            conversationId,
            null,
            remember(entry, navController, onFinish) {
                { id: String -> leaveCanvas(entry, navController, onFinish, id, draft = true) }
            },
            null,
            remember(navController) { { navController.popBackStack(); Unit } },
            parseStart(entry.arguments?.getString("start")),
            remember(navController) { { navController.navigate("artist") } },
            false,
            false,
        )
    }

    // Leaving a peer canvas replaces the peer entry with the conversation.
    composable(Routes.PEER, arguments = listOf(required("peerUserId"))) { entry ->
        val peerUserId = entry.arguments?.getString("peerUserId") ?: ""
        CanvasScreen(
            "peer:$peerUserId",
            peerUserId,
            null,
            null,
            null,
            remember(navController) {
                { conversationId: String ->
                    navController.navigate("conversation/$conversationId", pop(Routes.PEER, singleTop = true))
                    // Called after navigate, once the conversation has taken the peer entry's
                    // place.
                    showNewestNote(navController)
                }
            },
            null,
            remember(navController) { { navController.popBackStack(); Unit } },
            null,
            remember(navController) { { navController.navigate("artist") } },
            false,
            false,
        )
    }

    // Opening the canvas replaces this history entry with the note, so going back from the note
    // skips the history.
    composable(Routes.HISTORY, arguments = listOf(required("noteId"), optional("revisionId"))) { entry ->
        val noteId = entry.arguments?.getString("noteId").orEmpty()
        GuideReached(Guide.HISTORY)
        NoteHistoryScreen(
            conversationId = noteId,
            focusRevisionId = entry.arguments?.getString("revisionId"),
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onOpenCanvas = remember(navController, noteId) { { navController.navigate("note/$noteId", pop(Routes.HISTORY)) } },
            onOpenConversation = remember(navController) { { navController.popBackStack(); Unit } },
        )
    }

    // Opening the new group's conversation removes the new-group screen, so going back from the
    // conversation skips it.
    composable(Routes.GROUP_NEW) {
        NewGroupScreen(
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onOpenConversation = remember(navController) {
                { id: String -> navController.navigate("conversation/$id", pop(Routes.GROUP_NEW)) }
            },
            onInvite = remember(navController) { { navController.navigate("invite?invitePane=add") } },
        )
    }

    // The third callback returns home, dropping this screen and every entry above home.
    composable(Routes.GROUP, arguments = listOf(required("conversationId"))) { entry ->
        GroupScreen(
            conversationId = entry.arguments?.getString("conversationId").orEmpty(),
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            remember(navController) { { navController.goHome() } },
        )
    }

    composable(
        Routes.INVITE,
        arguments = listOf(optional("invitePane")),
        deepLinks = listOf(navDeepLink { uriPattern = "nibi://invite?invitePane={invitePane}" }),
    ) { entry ->
        // Only "scan" and "contacts" choose those panes; anything else opens the link pane.
        val initialPane = when (entry.arguments?.getString("invitePane")) {
            "scan" -> InvitePane.SCAN
            "contacts" -> InvitePane.CONTACTS
            else -> InvitePane.ADD
        }
        InviteScreen(
            initialPane = initialPane,
            onOpenInvitePreview = remember(navController) { { token: String -> navController.navigate("invite-preview/$token") } },
            onOpenJoinPreview = remember(navController) { { code: String -> navController.navigate("join-preview/$code") } },
            onOpenConversation = remember(navController) { { id: String -> navController.navigate("conversation/$id") } },
            onOpenPeer = remember(navController) { { peerUserId: String -> navController.navigate("peer/$peerUserId") } },
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onNewGroup = remember(navController) { { navController.navigate(Routes.GROUP_NEW) } },
            onArtistLink = remember(navController) { { navController.navigate(Routes.ARTIST) } },
        )
    }

    composable(
        Routes.INVITE_PREVIEW,
        arguments = listOf(required("token")),
        deepLinks = listOf(navDeepLink { uriPattern = "nibi://invite/{token}" }),
    ) { entry ->
        InvitePreviewScreen(
            token = entry.arguments?.getString("token").orEmpty(),
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onReceiveWhenInstalled = remember(navController) { { navController.goHome() } },
            onOpenPeer = remember(navController) { { peerUserId: String -> navController.navigate("peer/$peerUserId") } },
            onOpenConversation = remember(navController) {
                { id: String ->
                    // Home opens its add menu when it is shown again. A link opened into the running
                    // task leaves no home below the preview, so home takes the preview's place first.
                    if (runCatching { navController.getBackStackEntry(Routes.HOME) }.isFailure) {
                        // getBackStackEntry throws when there is no home entry. Navigating home
                        // while popping the preview puts home where the preview was.
                        navController.navigate(Routes.HOME, pop(Routes.INVITE_PREVIEW))
                    }
                    // Has to follow the check above, because home must exist for its handle to be
                    // reached. The flag has to be set before home is shown again.
                    navController.getBackStackEntry(Routes.HOME).savedStateHandle["openAddMenu"] = true
                    // The conversation is pushed above home, so going back from it shows home,
                    // which then opens its add menu.
                    navController.navigate("conversation/$id", pop(Routes.INVITE_PREVIEW))
                }
            },
        )
    }

    composable(
        Routes.JOIN_PREVIEW,
        arguments = listOf(required("code")),
        deepLinks = listOf(navDeepLink { uriPattern = "nibi://join/{code}" }),
    ) { entry ->
        JoinPreviewScreen(
            code = entry.arguments?.getString("code").orEmpty(),
            onEnterApp = remember(navController) { { navController.goHome() } },
            onOpenConversation = remember(navController) {
                { id: String -> navController.navigate("conversation/$id", pop(Routes.JOIN_PREVIEW)) }
            },
        )
    }

    // name is a non-nullable string that defaults to empty, so a link without it gives an empty
    // inviter name.
    composable(
        Routes.PARTNERED,
        arguments = listOf(required("peerUserId"), navArgument("name") { type = NavType.StringType; defaultValue = "" }),
        deepLinks = listOf(navDeepLink { uriPattern = "nibi://partnered?peerUserId={peerUserId}&name={name}" }),
    ) { entry ->
        PartneredScreen(
            peerUserId = entry.arguments?.getString("peerUserId").orEmpty(),
            inviterName = entry.arguments?.getString("name").orEmpty(),
            onOpenConversation = remember(navController) {
                { id: String -> navController.navigate("conversation/$id", pop(Routes.PARTNERED, singleTop = true)) }
            },
        )
    }

    // Opening the note replaces this entry, so going back skips the invite screen, and
    // joining=true sets the note destination's joining flag.
    composable(
        Routes.LIVE_INVITE,
        arguments = listOf(required("inviteId")),
        deepLinks = listOf(navDeepLink { uriPattern = "nibi://live-invite/{inviteId}" }),
    ) { entry ->
        LiveInviteJoinScreen(
            inviteId = entry.arguments?.getString("inviteId").orEmpty(),
            onOpenNote = remember(navController) {
                { noteId: String -> navController.navigate("note/$noteId?joining=true", pop(Routes.LIVE_INVITE)) }
            },
            onEnded = remember(navController) { { navController.goHome() } },
        )
    }

    composable(Routes.LIVE_DIAGNOSTIC) {
        LiveDiagnosticScreen()
    }

    // The deep link uses the route's four argument names. All of them except conversationId are
    // optional.
    composable(
        Routes.WIDGET,
        arguments = listOf(required("conversationId"), optional("noteId"), optional("start"), optional("source")),
        deepLinks = listOf(
            navDeepLink { uriPattern = "nibi://widget/{conversationId}?noteId={noteId}&start={start}&source={source}" },
        ),
    ) { entry ->
        val conversationId = entry.arguments?.getString("conversationId") ?: ""
        // Only a tap that came from the S Pen gets the pen callback.
        val fromPen = entry.arguments?.getString("source") == "spen"
        // Every drawing started from here opens "draft/<id>" through openFromWidget.
        val onNewDrawing = remember(navController, conversationId) {
            { id: String? -> openFromWidget(navController, conversationId, "draft/$id") }
        }
        // The widget's empty state asks for a new drawing ("start=new"): the entry screen is left for the canvas
        // once, and is passed as dismissed, so it draws nothing.
        val startNew = entry.arguments?.getString("start") == "new"
        // rememberSaveable keeps started across recreation, so a start=new request opens the draft
        // once. started is set before navigating, so a rerun of the effect does nothing.
        var started by rememberSaveable { mutableStateOf(false) }
        LaunchedEffect(startNew) { if (startNew && !started) { started = true; onNewDrawing(conversationId) } }
        WidgetEntryScreen(
            conversationId,
            entry.arguments?.getString("noteId"),
            startNew,
            remember(navController, conversationId) {
                { noteId: String -> openFromWidget(navController, conversationId, "note/$noteId") }
            },
            onNewDrawing,
            remember(navController, onFinish) { { leaveToLauncher(navController, onFinish) } },
            // A new note started here opens its draft marked as from the widget (set after navigate, so it lands on
            // the draft's entry), so leaving the draft leaves the app.
            drawing = { modifier ->
                val onOption = remember<(NewNoteStart) -> Unit>(navController, conversationId) {
                    { start ->
                        navController.navigate("draft/$conversationId?start=${start.encode()}")
                        // navigate has already run, so currentBackStackEntry is the draft just
                        // pushed. leaveCanvas reads this flag from that entry.
                        navController.currentBackStackEntry?.savedStateHandle?.set("fromWidget", true)
                    }
                }
                NewNoteOptionsCard(onOption, modifier)
            },
            onRefresh = if (fromPen) remember(navController, onFinish) { { leaveToLauncher(navController, onFinish) } } else null,
        )
    }

    // The invitations callback opens the invite screen on its contacts pane.
    composable(Routes.SETTINGS) {
        SettingsScreen(
            onBack = remember(navController) { { navController.popBackStack(); Unit } },
            onOpenArtist = remember(navController) { { navController.navigate(Routes.ARTIST) } },
            onAdmin = remember(navController) { { navController.navigate(Routes.ADMIN) } },
            onInvitations = remember(navController) { { navController.navigate("invite?invitePane=contacts") } },
            onLiveDiagnostic = remember(navController) { { navController.navigate(Routes.LIVE_DIAGNOSTIC) } },
        )
    }

    composable(Routes.ARTIST) {
        ArtistScreen(onBack = remember(navController) { { navController.popBackStack(); Unit } })
    }

    composable(Routes.ADMIN) {
        AdminScreen(onBack = remember(navController) { { navController.popBackStack(); Unit } })
    }
}
