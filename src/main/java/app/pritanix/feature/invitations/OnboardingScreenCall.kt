/*
 * Replays one OnboardingScreen call as a composable lambda. It keeps the back handler, modifier
 * and view model it was built with. Each time the composer invokes it, it passes them to
 * OnboardingScreen with changed flags built from 1.
 */
package app.pritanix.feature.invitations

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

internal class OnboardingScreenCall(
    val onBack: () -> Unit,
    val modifier: Modifier,
    val model: OnboardingViewModel,
    val classId: Byte,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        when (classId) {
            0 -> OnboardingScreen(onBack = onBack, modifier = modifier, model = model, composer, updateChangedFlags(1))
            1 -> OnboardingScreen(onBack = onBack, modifier = modifier, model = model, composer, updateChangedFlags(1))
            else -> OnboardingScreen(onBack = onBack, modifier = modifier, model = model, composer, updateChangedFlags(1))
        }
    }
}
