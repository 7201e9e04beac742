/*
 * Holds the user's feedback choices as an immutable value: three switches for canvas sounds, app
 * sounds and vibration, plus volume and vibration strength as floats. Equality, hashing and the
 * text form all cover the same five fields.
 */
package app.pritanix.domain.feedback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The user's feedback preferences.
 */
public final class FeedbackSettings {

    public final boolean canvasSounds;
    public final boolean appSounds;
    public final boolean vibration;

    /** The sound volume. */
    public final float volume;

    /** The vibration strength. */
    public final float vibrationStrength;

    /**
     * No range is checked here, so any float for volume or vibrationStrength, including a negative
     * value or NaN, is stored as given.
     */
    public FeedbackSettings(final boolean canvasSounds, final boolean appSounds, final boolean vibration,
                            final float volume, final float vibrationStrength) {
        this.canvasSounds = canvasSounds;
        this.appSounds = appSounds;
        this.vibration = vibration;
        this.volume = volume;
        this.vibrationStrength = vibrationStrength;
    }

    /**
     * The no-argument form turns every switch on and sets both volume and vibration strength to 1.
     */
    public FeedbackSettings() {
        this(true, true, true, 1f, 1f);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof final FeedbackSettings settings)) {
            return false;
        }
        if (canvasSounds != settings.canvasSounds) {
            return false;
        }
        if (appSounds != settings.appSounds) {
            return false;
        }
        if (vibration != settings.vibration) {
            return false;
        }
        // Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, which matches
        // Float.hashCode below, so settings that compare equal also hash alike.
        if (Float.compare(volume, settings.volume) != 0) {
            return false;
        }
        return Float.compare(vibrationStrength, settings.vibrationStrength) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the fields in declaration order with the multiplier 31; reordering these steps
        // changes hash values but not equality.
        int result = Boolean.hashCode(canvasSounds);
        result = 31 * result + Boolean.hashCode(appSounds);
        result = 31 * result + Boolean.hashCode(vibration);
        result = 31 * result + Float.hashCode(volume);
        result = 31 * result + Float.hashCode(vibrationStrength);
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "FeedbackSettings(canvasSounds=" + canvasSounds + ", appSounds=" + appSounds + ", vibration=" + vibration + ", volume=" + volume + ", vibrationStrength=" + vibrationStrength + ')';
    }
}
