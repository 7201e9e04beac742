/*
 * Dispatches on classId: case 0 launches two coroutines in the view model's scope and returns a
 * new StylusSettingsPageKtEjectRowOnPauseOrDispose1, ignoring its argument; other ids return a
 * flow.
 */
package app.pritanix.feature.conversations

import androidx.lifecycle.viewModelScope
import app.pritanix.data.identity.LocalDataWiperWipe2
import app.pritanix.settings.StylusSettingsPageKtEjectRowOnPauseOrDispose1
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

class HomeScreenLambda1(
    val viewModel: HomeViewModel,
    val classId: kotlin.Byte,
) : kotlin.jvm.functions.Function1<Any?, Any?> {
    /**
     * Non-zero ids need a String argument or the cast fails; when comments is null the flow emits
     * one empty list.
     */
    override fun invoke(p1: Any?): Any? = when (classId.toInt()) {
        0 -> {
            viewModel.viewModelScope.launch(block = HomeViewModel3(viewModel, null, 8))
            viewModel.viewModelScope.launch(block = LocalDataWiperWipe2(viewModel, null, 11))
            StylusSettingsPageKtEjectRowOnPauseOrDispose1()
        }
        else -> viewModel.comments?.observe(p1 as String) ?: flowOf(emptyList<Any>())
    }
}
