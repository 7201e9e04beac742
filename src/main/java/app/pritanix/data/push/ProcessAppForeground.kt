package app.pritanix.data.push

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import javax.inject.Inject
import javax.inject.Singleton

/** Whether the app is in the foreground, read live off the process lifecycle. */
@Singleton
class ProcessAppForeground @Inject constructor() {
    // Process lifecycle resume/pause changes, collected on the main thread and de-duplicated.
    val changes: Flow<Boolean> = callbackFlow {
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        val observer = LifecycleEventObserver { _, _ -> trySend(isForeground()) }
        lifecycle.addObserver(observer)
        awaitClose { lifecycle.removeObserver(observer) }
    }
        // Lifecycle observers must be registered on the main thread. Using the immediate
        // dispatcher skips a re-dispatch when collection already runs there.
        .flowOn(Dispatchers.Main.immediate)
        // Repeated identical states are dropped, so collectors see only real transitions.
        .distinctUntilChanged()

    // This is a one-off snapshot. Only RESUMED counts, so a started but paused process reads as
    // background.
    fun isForeground(): Boolean =
        ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
}
