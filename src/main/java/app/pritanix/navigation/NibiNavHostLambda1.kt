/*
 * Supplies the small builder and transition blocks that the nav graph hands to Navigation Compose,
 * with one behaviour for each [classId]. Cases 0–9 configure a NavOptionsBuilder by popping a
 * route pattern and, in some cases, setting single-top. Cases 10–13, 20 and 22 return fade
 * transitions. The remaining cases configure a NavArgumentBuilder as a string argument. p1 is cast
 * to the builder or scope that the chosen case expects, so pairing a classId with the wrong kind
 * of argument fails with ClassCastException. Other classes cast instances to NavOptionsBuilder.()
 * -> Unit, which works because the receiver is the single parameter.
 */
package app.pritanix.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import app.pritanix.core.ui.nibi.OpeningPicture

/**
 * Nav options, route transitions and argument setup of the nav graph, selected by [classId].
 */
class NibiNavHostLambda1(private val classId: Byte) : Function1<Any?, Any?> {
    /**
     * The matched branch's value is returned. For builder cases that is Unit from the last call or
     * assignment. For transition cases it is the EnterTransition or ExitTransition itself.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (classId.toInt()) {
        0 -> run {
            p1 as NavOptionsBuilder
            // inclusive = true also removes the entry that matches the widget route pattern, not
            // just the entries above it, so the widget screen does not stay underneath the new
            // destination.
            p1.popUpTo("widget/{conversationId}?noteId={noteId}&start={start}&source={source}") { inclusive = true }
        }

        1 -> run {
            p1 as NavOptionsBuilder
            // Used whenever the code returns home (NibiNavHostLambda94, NibiNavHostLeaveLambda).
            // It drops the existing home entry and everything above it, and launchSingleTop avoids
            // stacking a second home on a copy that is already on top.
            p1.popUpTo("home") { inclusive = true }
            p1.launchSingleTop = true
        }

        2 -> run {
            p1 as NavOptionsBuilder
            p1.popUpTo("note/{noteId}/history?revisionId={revisionId}") { inclusive = true }
        }

        3 -> run {
            p1 as NavOptionsBuilder
            p1.popUpTo("partnered/{peerUserId}?name={name}") { inclusive = true }
            p1.launchSingleTop = true
        }

        4 -> run {
            p1 as NavOptionsBuilder
            p1.popUpTo("group/new") { inclusive = true }
        }

        5 -> run {
            p1 as NavOptionsBuilder
            p1.popUpTo("peer/{peerUserId}") { inclusive = true }
            p1.launchSingleTop = true
        }

        6 -> run {
            p1 as NavOptionsBuilder
            // Sets single-top only and pops nothing. NibiNavHostLambda94 uses it when the
            // conversation is not already on the stack, so repeating the navigation does not stack
            // two copies.
            p1.launchSingleTop = true
        }

        7 -> run {
            p1 as NavOptionsBuilder
            p1.popUpTo("draft/{conversationId}?start={start}") { inclusive = true }
            p1.launchSingleTop = true
        }

        8 -> run {
            p1 as NavOptionsBuilder
            p1.popUpTo("onboarding") { inclusive = true }
        }

        9 -> run {
            p1 as NavOptionsBuilder
            p1.popUpTo("live-invite/{inviteId}") { inclusive = true }
        }

        // Cases 10–13 are plain 150 ms fades with no route checks: 10 and 12 fade in, 11 and 13
        // fade out.
        10 -> {
            fadeIn(animationSpec = tween(150))
        }

        11 -> {
            fadeOut(animationSpec = tween(150))
        }

        12 -> {
            fadeIn(animationSpec = tween(150))
        }

        13 -> {
            fadeOut(animationSpec = tween(150))
        }

        14 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
        }

        15 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
        }

        16 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
            // The empty default lets the route omit this argument; readers then get "" instead of
            // a missing key.
            p1.defaultValue = ""
        }

        17 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
        }

        18 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
        }

        19 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
            // nullable with a null default makes the argument optional and keeps an absent value
            // distinct from an empty string.
            p1.nullable = true
            p1.defaultValue = null
        }

        20 -> run {
            p1 as AnimatedContentTransitionScope<NavBackStackEntry>
            // When the user enters from home there is no fade, so the screen appears at once. A
            // null initial route compares unequal to "home", so it still fades in.
            val fromRoute = p1.initialState.destination.route
            if (fromRoute == "home") EnterTransition.None else fadeIn(animationSpec = tween(150))
        }

        21 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
        }

        22 -> run {
            p1 as AnimatedContentTransitionScope<NavBackStackEntry>
            val toRoute = p1.targetState.destination.route
            // A null target route makes the safe call yield null, and null == true is false, so
            // the code falls through to the later checks.
            if (toRoute?.startsWith("conversation/") == true) ExitTransition.None
            // A committed opening-picture handoff keeps this screen visible until the note has taken over.
            else if (toRoute == "note/{noteId}?comments={comments}&joining={joining}" &&
                OpeningPicture.handoffState?.committed == true)
                // A 1 ms fade that starts after a 1500 ms delay: the screen stays fully visible
                // for 1.5 s and then disappears almost instantly.
                fadeOut(animationSpec = tween(durationMillis = 1, delayMillis = 1500))
            else fadeOut(animationSpec = tween(150))
        }

        23 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
        }

        24 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
            p1.nullable = true
            p1.defaultValue = null
        }

        25 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
        }

        26 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
        }

        27 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
            p1.nullable = true
            p1.defaultValue = null
        }

        28 -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
            p1.nullable = true
            p1.defaultValue = null
        }

        else -> run {
            p1 as NavArgumentBuilder
            p1.type = NavType.StringType
            p1.nullable = true
            p1.defaultValue = null
        }
    }
}
