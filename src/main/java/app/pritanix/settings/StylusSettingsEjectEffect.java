package app.pritanix.settings;

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult;

/** Pause-or-dispose result of the stylus eject row's lifecycle effect. */
public final class StylusSettingsEjectEffect implements LifecyclePauseOrDisposeEffectResult {
    @Override
    public void runPauseOrOnDisposeEffect() {}
}
