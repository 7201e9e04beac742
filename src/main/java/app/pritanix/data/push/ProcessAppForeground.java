package app.pritanix.data.push;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.pritanix.feature.canvas.CanvasViewModel$1$1;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

/** Whether the app is in the foreground, read live off the process lifecycle. */
@SuppressWarnings({"unchecked", "deprecation", "all"})
public final class ProcessAppForeground {
  @NonNull public final Flow<Boolean> changes;

  public ProcessAppForeground() {
    // Process lifecycle resume/pause changes, collected on the main thread and de-duplicated.
    Flow<Boolean> runningFlow = FlowKt.callbackFlow(new CanvasViewModel$1$1(this, null, (byte) 2));
    MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
    // Lifecycle observers must be registered on the main thread. Using the immediate dispatcher
    // skips a re-dispatch when collection already runs there.
    Flow<Boolean> flowWith = FlowKt.flowOn(runningFlow, dispatcher.getImmediate());
    // Repeated identical states are dropped, so collectors see only real transitions.
    this.changes = FlowKt.distinctUntilChanged(flowWith);
  }

  // This is a one-off snapshot. Only RESUMED counts, so a started but paused process reads as
  // background.
  public static boolean isForeground() {
    Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
    return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
  }
}
