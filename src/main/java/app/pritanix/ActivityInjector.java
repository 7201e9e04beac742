/*
 * Injects fields into one of two activity types once the host activity has a context. The classId
 * byte passed at construction picks the branch. Each branch checks and then sets the host's
 * injected flag, so later context callbacks do nothing. The MainActivity branch reads five objects
 * from the singleton component's providers. The other branch hands the host to its component's
 * injector method.
 */
package app.pritanix;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;

import app.pritanix.data.analytics.UsageRecorderImpl;
import app.pritanix.data.push.LiveInviteCoordinator;
import app.pritanix.data.repository.DrawingUpdatesImpl;
import app.pritanix.domain.feedback.Feedback;
import app.pritanix.feature.live.LiveSessionController;
import app.pritanix.feature.widget.WidgetConfigurationActivity;
import app.pritanix.feature.widget.WidgetConfigurationActivity_GeneratedInjector;

public final class ActivityInjector implements OnContextAvailableListener {
  private final ComponentActivity host;

  // 0 injects a MainActivity, any other value a WidgetConfigurationActivity.
  private final byte classId;

  public ActivityInjector(final ComponentActivity host, final byte classId) {
    this.classId = classId;
    this.host = host;
  }

  @Override
  public final void onContextAvailable(Context context) {
    // The host's type must match classId; for example, classId 0 with a
    // WidgetConfigurationActivity host throws ClassCastException at the cast.
    switch (classId) {
      case 0:{
        final MainActivity castedHost = (MainActivity) host;
        if (castedHost.injected) {
          return;
        }
        // Setting the flag here makes a repeated callback return at the check above.
        castedHost.injected = true;
        // The singleton component is reached through the activity's component, and each field
        // below is read from one of its providers.
        final DaggerNibiApplication_HiltComponents_SingletonC.SingletonCImpl singletonCImpl =
            ((DaggerNibiApplication_HiltComponents_SingletonC.ActivityCImpl) castedHost.generatedComponent()).singletonCImpl;
        castedHost.live = (LiveSessionController) singletonCImpl.liveSessionControllerProvider.get();
        castedHost.liveInvites = (LiveInviteCoordinator) singletonCImpl.liveInviteCoordinatorProvider.get();
        castedHost.drawingUpdates = (DrawingUpdatesImpl) singletonCImpl.drawingUpdatesImplProvider.get();
        castedHost.usage = (UsageRecorderImpl) singletonCImpl.provideUsageRecorderProvider.get();
        castedHost.feedback = (Feedback) singletonCImpl.androidFeedbackProvider.get();
        return;
      }
      default:{
        final WidgetConfigurationActivity castedHost = (WidgetConfigurationActivity) host;
        if (castedHost.injected) {
          return;
        }
        castedHost.injected = true;
        ((WidgetConfigurationActivity_GeneratedInjector) castedHost.generatedComponent()).injectWidgetConfigurationActivity(castedHost);
        return;
      }
    }
  }
}
