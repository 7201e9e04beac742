/*
 * Holds the injected preferences and reads their feedback settings flow once, at construction.
 * Every consumer of this singleton then shares that one flow instance.
 */
package app.pritanix.data.preferences;

import app.pritanix.domain.feedback.FeedbackSettings;
import kotlinx.coroutines.flow.Flow;

/**
 * Exposes the feedback settings held in the app preferences.
 */
@javax.inject.Singleton
public final class FeedbackPreferencesStore {
    public final AppPreferences preferences;
    public final Flow<FeedbackSettings> settings;

    @javax.inject.Inject
    public FeedbackPreferencesStore(AppPreferences preferences) {
        this.preferences = preferences;
        this.settings = preferences.getFeedbackSettings();
    }

}
