package app.pritanix.domain.error;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The value of a successful [AppResult], or `null` for any other result. */
public abstract class AppResultKt {

    @Nullable
    public static <T> T valueOrNull(@NonNull final AppResult<T> result) {
        // A Success holding null also yields null, so callers cannot tell it from a failure.
        @Nullable final AppResult.Success<T> success = result instanceof AppResult.Success ? (AppResult.Success<T>) result : null;
        if (success == null) {
            return null;
        }
        return success.getValue();
    }
}
