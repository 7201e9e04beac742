/*
 * Both classIds behave the same. They navigate home with NibiNavHostLambda1 case 1, which pops the
 * old home inclusive and sets single-top, and then call onLeaveApp. The FunctionReferenceImpl base
 * carries the name leaveToLauncher and its signature as reference metadata, which invoke does not
 * use.
 */
package app.pritanix.navigation

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

/**
 * Reference to NibiNavHost's leaveToLauncher: returns to Home, then leaves the app.
 */
class NibiNavHostLeaveLambda(
    private val navController: NavHostController,
    private val onLeaveApp: () -> Unit,
    private val classId: Byte,
) : FunctionReferenceImpl(0, Intrinsics.Kotlin::class.java, "leaveToLauncher",
    "NibiNavHost\$leaveToLauncher(Landroidx/navigation/NavHostController;Lkotlin/jvm/functions/Function0;)V",
    0), () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() = when (classId.toInt()) {
        0 -> run {
            // Navigating first means home is already the current entry when onLeaveApp runs.
            navController.navigate("home", NibiNavHostLambda1(1) as (NavOptionsBuilder.() -> Unit))
            onLeaveApp()
        }
        else -> run {
            navController.navigate("home", NibiNavHostLambda1(1) as (NavOptionsBuilder.() -> Unit))
            onLeaveApp()
        }
    }
}
