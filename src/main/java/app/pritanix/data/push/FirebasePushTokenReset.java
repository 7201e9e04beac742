/*
 * Deletes the device's Firebase Cloud Messaging token and suspends until the deletion completes.
 * rotate chooses one of three tasks: an already-failed task, an already-finished task, or one
 * completed by a background deletion. It hands that task to awaitResult and follows the Kotlin
 * coroutine convention of returning either the suspension marker or Unit.
 */
package app.pritanix.data.push;

import app.pritanix.data.identity.FirebaseAccountsKt;
import app.pritanix.data.repository.IdentityRepositoryImpl$signOut$2$1;

import com.android.billingclient.api.zzbl;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessaging$$ExternalSyntheticLambda7;

import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class FirebasePushTokenReset {
    public final WorkManagerPushTokenScheduler scheduler;
    public final FirebaseMessaging messaging;

    public FirebasePushTokenReset(WorkManagerPushTokenScheduler scheduler, FirebaseMessaging messaging) {
        this.scheduler = scheduler;
        this.messaging = messaging;
    }

    /** Deletes the current messaging token, if any, and waits for the deletion to finish. */
    public final Object rotate(IdentityRepositoryImpl$signOut$2$1 continuation) {
        FirebaseMessaging firebaseMessaging = this.messaging;
        Task deleteToken;
        // When this check is true, no deletion runs and the awaited task fails with an
        // IllegalStateException.
        if (firebaseMessaging.gmsRegistrationClient.isV1RegistrationEnabled()) {
            deleteToken = Tasks.forException(new IllegalStateException("API disabled. Please use {@link #unregister()} instead or enable this API by removing {@code <meta-data android:name=\"" + "firebase_messaging_installation_id_enabled" + "\" android:value=\"true\" />} from your app's manifest."));
        } else {
            String cachedToken = firebaseMessaging.getTokenWithoutTriggeringSync();
            // No locally cached token means there is nothing to delete, so a task already
            // completed with null is awaited.
            if (cachedToken == null) {
                deleteToken = Tasks.forResult(null);
            } else {
                TaskCompletionSource deleteTokenTaskCompletionSource = new TaskCompletionSource();
                // The deletion runs on a new single-thread executor and completes
                // deleteTokenTaskCompletionSource; that source's task is what gets awaited.
                Executors.newSingleThreadExecutor(new zzbl("Firebase-Messaging-Network-Io")).execute(new FirebaseMessaging$$ExternalSyntheticLambda7(firebaseMessaging, deleteTokenTaskCompletionSource, (byte) 1));
                deleteToken = deleteTokenTaskCompletionSource.getTask();
            }
        }
        Object withContext = FirebaseAccountsKt.awaitResult(deleteToken, continuation);
        // Returning COROUTINE_SUSPENDED tells the calling coroutine to suspend; it resumes through
        // continuation once the task finishes.
        if (withContext == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return withContext;
        }
        return Unit.INSTANCE;
    }
}
