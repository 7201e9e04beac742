package app.pritanix

import android.content.Intent
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.Flow

/**
 * What the root of the UI is started with: the first route (home when this installation is
 * enrolled, else onboarding), whether it is enrolled, and the link intents that reach the running
 * activity later.
 */
class AppState(
    val startDestination: String,
    val isRegistered: Boolean,
    val freshIntents: Flow<Intent>? = null,
)

/**
 * The app's navigation host. The activity's launch intent is followed by the host itself; an
 * intent handed over later through [AppState.freshIntents] opens the route its link names.
 */
@Composable
fun NibiNavHost(appState: AppState, modifier: Modifier = Modifier) {
    val navController = rememberNavController()
    val activity = LocalActivity.current
    val freshIntents = appState.freshIntents
    if (freshIntents != null) {
        LaunchedEffect(navController, freshIntents) {
            freshIntents.collect { navController.handleDeepLink(it) }
        }
    }
    app.pritanix.navigation.NibiNavHost(
        startDestination = appState.startDestination,
        modifier = modifier,
        navController = navController,
        onFinish = { activity?.finish() },
    )
}
