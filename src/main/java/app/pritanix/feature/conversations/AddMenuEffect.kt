package app.pritanix.feature.conversations

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

// Opens the add menu when asked.
suspend fun openAddMenuEffect(
    openAddMenu: Boolean,
    onAddMenuOpened: () -> Unit,
    menuOpen: MutableState<Boolean>,
) {
    // The menu state is set before the callback runs, so the callback already sees it open.
    if (openAddMenu) {
        menuOpen.value = true
        onAddMenuOpened()
    }
}

// While the menu is open, reports it as opened after a short delay.
suspend fun openAddMenuAfterDelay(
    onAddMenuOpened: () -> Unit,
    menuOpen: MutableState<Boolean>,
) {
    // The open state is read once, before the 320 ms wait.
    if (menuOpen.value) {
        delay(320)
        onAddMenuOpened()
    }
}
