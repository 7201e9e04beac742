/*
 * Wraps app content in the guide overlay. It resolves the guide view model from the nearest view
 * model store through a Hilt factory, unless a restart has already supplied it. It then exposes
 * the view model to content as the guide host. While the view model's showing flow holds a guide,
 * it draws that guide's card after content. The card's done callback is remembered against the
 * view model and the guide, so it is rebuilt only when either of them changes.
 */
package app.pritanix.guide;

import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.hilt.lifecycle.viewmodel.compose.HiltViewModelKt;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider$Factory;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.compose.FlowExtKt;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner;
import androidx.lifecycle.viewmodel.compose.ViewModelKt__ViewModelKt;

import app.pritanix.core.ui.guide.GuideReachedKt;
import app.pritanix.domain.guide.Guide;
import app.pritanix.settings.AppInfoKt$$ExternalSyntheticLambda17;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import okio.Buffer$$ExternalSyntheticBUOutline0;

public abstract class GuideViewModelKt {

  /**
   * Provides the guide host to [content] and draws the step card of the guide being shown, if any.
   */
  public static final void GuideOverlay(GuideViewModel viewModel, ComposableLambdaImpl content, GapComposer $composer, int $changed) {
    $composer.startRestartGroup(1871555680);
    int $dirty = $changed | 2;
    // shouldExecute decides whether the call may be skipped, from the force bit and the change
    // bits packed into $dirty for the two parameters.
    if ($composer.shouldExecute($dirty & 1, ($dirty & 0x13) != 18)) {
      $composer.startDefaults();
      // On a restart with valid defaults the passed viewModel is kept. Otherwise it is always
      // replaced by the store-scoped instance, so the same view model is returned for the same
      // owner.
      if (($changed & 1) != 0 && !$composer.getDefaultsInvalid()) {
        $composer.skipToGroupEnd();
      } else {
        ViewModelStoreOwner current = LocalViewModelStoreOwner.getCurrent($composer);
        // With no owner there is nothing to scope the view model to, so the method stops here with
        // that message.
        if (current == null) {
          Buffer$$ExternalSyntheticBUOutline0.m$3("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner");
          return;
        }
        ViewModelProvider$Factory factory = HiltViewModelKt.rememberHiltViewModelFactory(ViewModelKt.getViewModelProviderFactory(current), $composer);
        CreationExtras extras = ViewModelKt.getViewModelCreationExtras(current);
        viewModel = (GuideViewModel) ViewModelKt__ViewModelKt.viewModel(Reflection.getOrCreateKotlinClass(GuideViewModel.class), current, factory, extras, $composer);
      }
      $composer.endDefaults();
      // Content is composed first with the view model as LocalGuideHost, so the card emitted below
      // follows it in the caller's layout.
      Updater.CompositionLocalProvider(GuideReachedKt.LocalGuideHost.defaultProvidedValue$runtime(viewModel), content, $composer, 56);
      // The showing flow is collected with lifecycle awareness. A null value draws no card, and
      // only an empty replace group is emitted.
      Guide showing = (Guide) FlowExtKt.collectAsStateWithLifecycle(viewModel.showing, $composer).getValue();
      if (showing == null) {
        $composer.startReplaceGroup(-1749881461);
      } else {
        $composer.startReplaceGroup(-1749881460);
        // A movable group keyed by the guide gives each guide its own remembered state, so
        // switching guides does not carry the previous guide's callback over.
        $composer.startMovableGroup(-1389983986, showing);
        // The callback is rebuilt when the view model instance or the guide's ordinal changes, or
        // on the first composition, when nothing has been remembered yet.
        boolean invalid = $composer.changedInstance(viewModel) | $composer.changed(showing.ordinal());
        Object onDone = $composer.rememberedValue();
        if (invalid || onDone == Composer$Companion.Empty) {
          onDone = new GuideViewModel$$ExternalSyntheticLambda0(viewModel, showing, (byte) 1);
          $composer.updateRememberedValue(onDone);
        }
        GuideCardKt.GuideCard(showing, (Function0) onDone, $composer, 0);
        $composer.end(false);
      }
      $composer.end(false);
    } else {
      $composer.skipToGroupEnd();
    }
    // The restart block re-invokes the overlay with the same view model, content and flags when
    // this scope is invalidated.
    RecomposeScopeImpl endRestartGroup = $composer.endRestartGroup();
    if (endRestartGroup != null) {
      endRestartGroup.block = new AppInfoKt$$ExternalSyntheticLambda17(viewModel, content, $changed, (byte) 7);
    }
  }
}
