/*
 * Hosts the app's navigation graph with fade transitions and, while an opening-picture handoff
 * exists, draws the opening picture layer above it using the host's measured bounds. The helpers
 * navigate on the shared controller. Widget and newest-note signals are flags in the current
 * back-stack entry's saved state, so they reach whichever destination is on top when set.
 */
package app.pritanix.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import app.pritanix.core.ui.nibi.OpeningPicture
import app.pritanix.core.ui.nibi.OpeningPictureLayer
import app.pritanix.feature.canvas.NewNoteChooser
import app.pritanix.feature.canvas.NewNoteStart
import app.pritanix.feature.conversations.NewNoteChooserSlot

/** Shows the new-note chooser for [slot]; a chosen start opens a draft in the slot's conversation. */
@Composable
fun CentredNewNoteChooser(slot: NewNoteChooserSlot, navController: NavHostController) {
    fun open(start: NewNoteStart) {
        // Dismisses the chooser first, then pushes a draft route carrying the slot's conversation
        // id and the encoded start as a query argument.
        slot.onDismiss()
        navController.navigate("draft/${slot.conversationId}?start=${start.encode()}")
    }

    // An attached slot passes false for the flag after visibility and 0.15 instead of 0.9 as the
    // final value; the chooser scales from its bottom-right corner.
    val attached = slot.attached
    NewNoteChooser(
        { open(NewNoteStart.Camera) },
        { open(NewNoteStart.Gallery) },
        { argb, style -> open(NewNoteStart.Paper(argb, style)) },
        { slot.onDismiss() },
        Modifier,
        slot.visible,
        !attached,
        slot.bottomOffset,
        TransformOrigin(1f, 1f),
        if (attached) 0.15f else 0.9f,
    )
}

@Composable
fun NibiNavHost(
    startDestination: String,
    modifier: Modifier = Modifier,
    navController: NavHostController,
    onFinish: () -> Unit,
) {
    // Root bounds, handed to the opening picture so it can lay itself over the host.
    var rootBounds by remember { mutableStateOf(Rect.Zero) }
    Box(
        modifier = modifier
            .fillMaxSize()
            .onGloballyPositioned { rootBounds = it.boundsInRoot() },
    ) {
        NavHost(
            navController = navController,
            startDestination = startDestination,
            modifier = Modifier.fillMaxSize(),
            enterTransition = { fadeIn() },
            exitTransition = { fadeOut() },
            popEnterTransition = { fadeIn() },
            popExitTransition = { fadeOut() },
        ) {
            nibiGraph(navController, onFinish)
        }
        // Drawn after the NavHost inside the Box, so the layer sits above every destination.
        val handoff = OpeningPicture.handoffState
        if (handoff != null) {
            OpeningPictureLayer(handoff, rootBounds)
        }
    }
}

/** Opens [route] on top of the conversation it belongs to, marking it as reached from a widget. */
fun openFromWidget(navController: NavHostController, conversationId: String, route: String) {
    navController.navigate(NibiLinks.conversation(conversationId)) {
        // If the conversation is already on top, it is not pushed twice; the route then stacks on
        // it, so back returns to the conversation.
        launchSingleTop = true
    }
    navController.navigate(route)
    // Set after the second navigate, so the flag lands on the route's entry, not the
    // conversation's; nothing happens when the back stack is empty.
    navController.currentBackStackEntry?.savedStateHandle?.set("fromWidget", true)
}

/** Asks the current destination to scroll to its newest note. */
fun showNewestNote(navController: NavHostController) {
    navController.currentBackStackEntry?.savedStateHandle?.set("showNewest", true)
}
