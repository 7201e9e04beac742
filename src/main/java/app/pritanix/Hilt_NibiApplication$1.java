/*
 * Packs many unrelated small adapters into one class. Each instance carries a classId set by its
 * constructor and a target object, and every interface method casts target to the type its role
 * needs. Constructors either take target directly or build it, for example arc segments, a sign-in
 * Storage, a stream-sharing options bundle, a token refresher or a depth-sorted node set. Methods
 * such as accept, onFailure, onSuccess and toString switch on classId, so each call has to go to
 * an instance whose classId and target match that method, or a cast throws ClassCastException.
 * getSharedInstance keeps one process-wide instance built from the application context.
 */
package app.pritanix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.arch.core.util.Function;
import androidx.camera.camera2.compat.quirk.DeviceQuirks;
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.AutoValue_Config_Option;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.ReadableConfig;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfig$Builder;
import androidx.camera.core.impl.UseCaseConfigFactory$CaptureType;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.impl.utils.futures.FutureCallback;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.internal.TargetConfig;
import androidx.camera.core.processing.SurfaceEdge$$ExternalSyntheticLambda0;
import androidx.camera.core.streamsharing.StreamSharing;
import androidx.camera.core.streamsharing.StreamSharingConfig;
import androidx.compose.animation.core.ArcSpline$Arc;
import androidx.compose.foundation.contextmenu.ContextMenuPopupPositionProviderKt;
import androidx.compose.runtime.CompositionContext;
import androidx.compose.ui.internal.InlineClassHelperKt;
import androidx.compose.ui.node.HitTestResultKt;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.node.SortedSet;
import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.unit.IntRect;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.compose.ui.unit.TextUnit;
import androidx.compose.ui.unit.TextUnitType;
import androidx.compose.ui.window.PopupPositionProvider;
import androidx.core.util.AtomicFile;
import androidx.core.util.Preconditions;
import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.viewsintegration.EmojiKeyListener;
import androidx.emoji2.viewsintegration.EmojiTextWatcher;
import androidx.emoji2.viewsintegration.EmojiTextWatcher$InitCallbackImpl;
import androidx.fragment.app.FragmentActivity$HostCallbacks;
import androidx.lifecycle.viewmodel.ViewModelStoreProvider$Entry;
import androidx.lifecycle.viewmodel.ViewModelStoreProvider$StateHolder;
import androidx.room.EntityUpsertAdapter;
import androidx.work.SystemClock;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.android.billingclient.api.zzak;
import com.android.billingclient.api.zzdw;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest;
import com.google.android.gms.common.api.internal.BackgroundDetector;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.GmsClient;
import com.google.android.gms.common.internal.service.zab;
import com.google.android.gms.common.internal.service.zaj;
import com.google.android.gms.internal.auth_api.zban;
import com.google.android.gms.internal.auth_api.zbaq;
import com.google.android.gms.internal.auth_api.zbar;
import com.google.android.gms.internal.auth_api.zbc;
import com.google.android.gms.internal.auth_api.zbw;
import com.google.android.gms.internal.auth_blockstore.zzaa;
import com.google.android.gms.internal.auth_blockstore.zzc;
import com.google.android.gms.internal.auth_blockstore.zzf;
import com.google.android.gms.internal.auth_blockstore.zzg;
import com.google.android.gms.internal.auth_blockstore.zzv;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.internal.base.zao;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.crypto.tink.subtle.EngineFactory$Policy;
import com.google.crypto.tink.subtle.EngineWrapper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.internal.zzas;
import com.google.firebase.auth.internal.zzcf;
import com.google.firebase.datastorage.JavaDataStorage$$ExternalSyntheticLambda0;

import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.NoSuchPaddingException;

import kotlin.SynchronizedLazyImpl;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.sync.MutexImpl;

import okio.Path$Companion;

import org.json.JSONException;

import retrofit2.Utils$$ExternalSyntheticBUOutline0;

/**
 * Several small helpers sharing one class; {@code classId} selects the role an instance plays
 * and {@code target} holds the object that role works on.
 */
public class Hilt_NibiApplication$1 implements ReadableConfig, FutureCallback, AsyncFunction, UseCaseConfig$Builder,
        PopupPositionProvider, CorruptionHandler, ActivityResultCallback, RemoteCall, EngineFactory$Policy {
    /**
     * Created lazily by getSharedInstance under the class lock, then returned by every later call.
     */
    public static Hilt_NibiApplication$1 sharedInstance;
    /**
     * Fixed at construction, it selects the branch that accept, onFailure, onSuccess and toString
     * take.
     */
    public final byte classId;
    /**
     * The object the current role works on. Its runtime type must fit the method called, because
     * each method casts it without checking.
     */
    public Object target;

    /**
     * Builds one arc for each pair of values on each gap between consecutive time points, and
     * stores the result as an array of arc arrays in target. timePoints and values need one entry
     * per point, and arcModes needs one per segment.
     */
    public Hilt_NibiApplication$1(int[] arcModes, float[] timePoints, float[][] values) {
        classId = 10;
        // For example, 3 time points give 2 segments.
        int segmentCount = timePoints.length - 1;
        ArcSpline$Arc[][] arcs = new ArcSpline$Arc[segmentCount][];
        // lastMode carries over from one segment to the next so that mode 3 can flip, and mode
        // keeps its previous value when arcMode matches no branch.
        int lastMode = 1;
        int mode = 1;
        int next;
        for (int index = 0; index < segmentCount; index = next) {
            // Traced mapping: arcMode 0 gives 3, 1 gives 1, 2 gives 2, 4 gives 4 and 5 gives 5.
            // Mode 3 flips from lastMode, so its first use after a start or a 1 gives 2. Any other
            // value repeats the previous segment's mode, and the first segment then gets 1.
            int arcMode = arcModes[index];
            int candidate = 3;
            // Arc mode 3 alternates the start mode between 1 and 2.
            if (arcMode != 0) {
                if (arcMode != 1) {
                    if (arcMode != 2) {
                        if (arcMode != 3) {
                            candidate = 4;
                            if (arcMode != 4) {
                                candidate = 5;
                                if (arcMode == 5) {
                                    mode = candidate;
                                }
                            } else {
                                mode = candidate;
                            }
                        } else {
                            if (lastMode != 1) {
                                lastMode = 1;
                            } else {
                                lastMode = 2;
                            }
                            mode = lastMode;
                        }
                    } else {
                        lastMode = 2;
                        mode = lastMode;
                    }
                } else {
                    lastMode = 1;
                    mode = lastMode;
                }
            } else {
                mode = candidate;
            }
            float[] startValues = values[index];
            next = index + 1;
            float[] endValues = values[next];
            float startTime = timePoints[index];
            float endTime = timePoints[next];
            // One arc is made for each (first, second) pair of coordinates, for example 4 values
            // per point give 2 arcs.
            int half = startValues.length / 2;
            int arcCount = startValues.length % 2 + half;
            ArcSpline$Arc[] segmentArcs = new ArcSpline$Arc[arcCount];
            for (int j = 0; j < arcCount; j++) {
                int first = j * 2;
                int second = first + 1;
                segmentArcs[j] = new ArcSpline$Arc(mode, startTime, endTime, startValues[first], startValues[second],
                        endValues[first], endValues[second]);
            }
            arcs[index] = segmentArcs;
        }
        target = arcs;
    }

    private final void ignoreSurfaceRequestFailure(Throwable e) {}

    /**
     * On first call, creates the shared instance from the application context rather than the
     * given one. Later calls ignore their argument and return the same object.
     */
    public static Hilt_NibiApplication$1 getSharedInstance(Context context) {
        Class<Hilt_NibiApplication$1> lock = Hilt_NibiApplication$1.class;
        Hilt_NibiApplication$1 result;
        synchronized (lock) {
            Context applicationContext = context.getApplicationContext();
            synchronized (lock) {
                result = Hilt_NibiApplication$1.sharedInstance;
                if (result == null) {
                    result = new Hilt_NibiApplication$1(applicationContext);
                    Hilt_NibiApplication$1.sharedInstance = result;
                }
            }
        }
        return result;
    }

    @Override
    public void accept(Object client, Object completion) {
        // Any throwable, checked ones included, leaves unwrapped through rethrow.
        try {
            switch (classId) {
                case 24:
                    {
                        TaskCompletionSource source = (TaskCompletionSource) completion;
                        zaa service = (zaj) ((zab) client).getService();
                        com.google.android.gms.common.internal.zab payload = (com.google.android.gms.common.internal.zab) target;
                        Parcel parcel = service.zaa();
                        zac.zab(parcel, payload);
                        try {
                            service.zaa.transact(1, parcel, null, 1);
                        } finally {
                            // Recycling in finally returns the parcel even when transact throws.
                            parcel.recycle();
                        }
                        // Completion comes only after transact returns, so a failed transact skips
                        // setResult and the throwable reaches the caller.
                        source.setResult(null);
                        return;
                    }
                case 25:
                    {
                        zbaq request = (zbaq) target;
                        GmsClient gmsClient = (zbar) client;
                        TaskCompletionSource source = (TaskCompletionSource) completion;
                        zban callback = new zban(source);
                        zaa service = (zbw) gmsClient.getService();
                        String requestString = request.zbd;
                        Parcel parcel = service.zba();
                        int classInit = zbc.$r8$clinit;
                        parcel.writeStrongBinder(callback);
                        parcel.writeString(requestString);
                        service.zbb(parcel, 2);
                        return;
                    }
                default:
                    {
                        GmsClient gmsClient = (zzf) client;
                        TaskCompletionSource source = (TaskCompletionSource) completion;
                        zzv callback = new zzv(source, (byte) 1);
                        zzg service = (zzg) gmsClient.getService();
                        RetrieveBytesRequest request = (RetrieveBytesRequest) target;
                        Parcel parcel = service.obtainAndWriteInterfaceToken();
                        int classInit = zzc.$r8$clinit;
                        parcel.writeStrongBinder(callback);
                        zzc.zzb(parcel, request);
                        service.transactAndReadExceptionReturnVoid(parcel, 12);
                        return;
                    }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Lets only attached nodes into the depth-ordered SortedSet that the byte constructor builds
     * for id 16.
     */
    public void add(LayoutNode node) {
        if (!node.isAttached$1()) {
            InlineClassHelperKt.throwIllegalStateException("DepthSortedSet.add called on an unattached node");
        }
        ((SortedSet) target).add(node);
    }

    @Override
    public ListenableFuture apply(Object input) throws Exception {
        return Futures.immediateFuture(((Function) target).apply(input));
    }

    @Override
    public long calculatePosition_llwVHH4(IntRect anchorBounds, long windowSize, LayoutDirection layoutDirection,
            long popupContentSize) {
        long packedValue = ((IntOffset) ((Function0) target).invoke()).packedValue;
        int alignedX = ContextMenuPopupPositionProviderKt.alignPopupAxis(anchorBounds.left + (int) (packedValue >> 32),
                (int) (popupContentSize >> 32), (int) (windowSize >> 32), layoutDirection == LayoutDirection.Ltr);
        return ContextMenuPopupPositionProviderKt.alignPopupAxis(anchorBounds.top + (int) (packedValue & 0xffffffffL),
                (int) (popupContentSize & 0xffffffffL), (int) (windowSize & 0xffffffffL), true) & 0xffffffffL
                | (long) alignedX << 32;
    }

    public void clear(String key) {
        // Looks up key among the lazily created holder's entries. A found entry is marked
        // disposable, removed and its store cleared, and a missing key changes nothing.
        ViewModelStoreProvider$StateHolder value = (ViewModelStoreProvider$StateHolder) ((SynchronizedLazyImpl) ((AtomicFile) target).mLegacyBackupName)
                .getValue();
        ViewModelStoreProvider$Entry entry = (ViewModelStoreProvider$Entry) value.entries.get(key);
        if (entry != null) {
            entry.isDisposable = true;
            ViewModelStoreProvider$Entry removed = (ViewModelStoreProvider$Entry) value.entries.remove(key);
            if (removed != null) {
                removed.store.clear();
            }
        }
    }

    public void current() {
        ((CompositionContext) target).getClass();
    }

    public void encode(byte value) {
        ((Parcel) target).writeByte(value);
    }

    /**
     * Writes a TextUnit as a type byte followed by its float value, and omits the value when the
     * type equals 0. A type equal to 4294967296 writes 1 and one equal to 8589934592 writes 2. Any
     * other non-zero type writes 0 and is still followed by its value.
     */
    public void encode__R2X_6o(long textUnit) {
        long type = TextUnit.getType_UIouoOA(textUnit);
        boolean unspecified = TextUnitType.equals_impl0(type, 0L);
        int typeCode = 0;
        if (!unspecified) {
            if (TextUnitType.equals_impl0(type, 4294967296L)) {
                typeCode = 1;
            } else if (TextUnitType.equals_impl0(type, 8589934592L)) {
                typeCode = 2;
            }
        }
        encode((byte) typeCode);
        if (!TextUnitType.equals_impl0(TextUnit.getType_UIouoOA(textUnit), 0L)) {
            encode(TextUnit.getValue_impl(textUnit));
        }
    }

    @Override
    public Config getConfig() {
        return (Config) target;
    }

    @Override
    public Object getInstance() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return ((EngineWrapper) target).getInstance(null);
    }

    /**
     * Wraps the listener in EmojiKeyListener. It returns the listener unchanged when it is null,
     * already an EmojiKeyListener, or a NumberKeyListener.
     */
    public KeyListener getKeyListener(KeyListener listener) {
        if (!(listener instanceof NumberKeyListener)) {
            if (listener instanceof EmojiKeyListener) {
                return listener;
            }
            if (listener == null) {
                return null;
            }
            if (listener instanceof NumberKeyListener) {
                return listener;
            }
            return new EmojiKeyListener(listener);
        }
        return listener;
    }

    @Override
    public MutableOptionsBundle getMutableConfig() {
        return (MutableOptionsBundle) target;
    }

    @Override
    public UseCaseConfig getUseCaseConfig() {
        // Builds a new StreamSharingConfig from OptionsBundle.from of the target bundle on every
        // call.
        return new StreamSharingConfig(OptionsBundle.from((MutableOptionsBundle) target));
    }

    @Override
    public Object handleCorruption(CorruptionException e) {
        return ((JavaDataStorage$$ExternalSyntheticLambda0) target).invoke(e);
    }

    public void noteStateNotSaved() {
        ((FragmentActivity$HostCallbacks) target).mFragmentManager.noteStateNotSaved();
    }

    @Override
    public void onActivityResult(Object o) {
        ProxyBillingActivityV2 activity = (ProxyBillingActivityV2) target;
        ActivityResult result = (ActivityResult) o;
        Intent data = result.data;
        int resultCode = result.resultCode;
        Bundle bundle;
        if (data == null) {
            bundle = null;
        } else {
            bundle = data.getExtras();
        }
        if (resultCode != -1) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            com.google.android.gms.internal.play_billing.zzc.zzo("ProxyBillingActivityV2",
                    "Launch external link flow finished with resultCode: " + resultCode);
            bundle.putInt("INTERNAL_LOG_ERROR_REASON", 134);
            bundle.putString("INTERNAL_LOG_ERROR_ADDITIONAL_DETAILS",
                    "Launch external link flow finished with error resultCode: " + resultCode);
        }
        int responseCode = com.google.android.gms.internal.play_billing.zzc.zzi(data, "ProxyBillingActivityV2").zza;
        ResultReceiver receiver = activity.zzh;
        if (receiver != null) {
            receiver.send(responseCode, bundle);
        } else {
            com.google.android.gms.internal.play_billing.zzc.zzo("ProxyBillingActivityV2",
                    "Launch external link flow result receiver is null");
        }
        if (responseCode != 0) {
            com.google.android.gms.internal.play_billing.zzc.zzo("ProxyBillingActivityV2",
                    "Launch external link flow finished with billing responseCode: " + responseCode);
        }
        activity.finish();
    }

    @Override
    public void onFailure(Throwable e) {
        try {
            switch (classId) {
                case 6:
                    ((ImageProxy) target).close();
                    return;
                default:
                    return;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onSuccess(Object result) {
        switch (classId) {
            case 6:
                {
                    Void ignored = (Void) result;
                    return;
                }
            default:
                {
                    Void ignored = (Void) result;
                    ((SurfaceEdge$$ExternalSyntheticLambda0) target).run();
                    return;
                }
        }
    }

    public boolean remove(LayoutNode node) {
        if (!node.isAttached$1()) {
            InlineClassHelperKt.throwIllegalStateException("DepthSortedSet.remove called on an unattached node");
        }
        return ((SortedSet) target).remove(node);
    }

    /**
     * Turns the emoji text watcher reached through target on or off, and does nothing when the
     * state is already equal. On a change, a registered init callback is first removed from
     * EmojiCompat under its write lock. Turning the watcher on then reprocesses the edit text
     * against the current load state.
     */
    public void setEnabled(boolean mEnabled) {
        EmojiTextWatcher updateAdapter = (EmojiTextWatcher) ((EntityUpsertAdapter) ((zzdw) target).zza).updateAdapter;
        if (updateAdapter.mEnabled != mEnabled) {
            if (updateAdapter.mInitCallback != null) {
                EmojiCompat compat = EmojiCompat.get();
                EmojiTextWatcher$InitCallbackImpl mInitCallback = updateAdapter.mInitCallback;
                compat.getClass();
                Preconditions.checkNotNull(mInitCallback, "initCallback cannot be null");
                ReentrantReadWriteLock mInitLock = compat.mInitLock;
                ((ReadWriteLock) mInitLock).writeLock().lock();
                // The unlock in finally releases the write lock even if the removal throws.
                try {
                    compat.mInitCallbacks.remove(mInitCallback);
                } finally {
                    ((ReadWriteLock) mInitLock).writeLock().unlock();
                }
            }
            updateAdapter.mEnabled = mEnabled;
            if (mEnabled) {
                EmojiTextWatcher.processTextOnEnablingEvent(updateAdapter.mEditText, EmojiCompat.get().getLoadState());
            }
        }
    }

    @Override
    public String toString() {
        switch (classId) {
            case 16:
                return ((SortedSet) target).toString();
            case 22:
                return "NavControllerViewModel(provider=" + (AtomicFile) target + ")";
            default:
                return super.toString();
        }
    }

    /**
     * Clears everything in storage.zad and applies it while holding storage.zac as well as this
     * instance's monitor. The unlock in finally runs even if the edit throws.
     */
    public synchronized void clearStorage() {
        Storage storage = (Storage) target;
        ReentrantLock storageLock = storage.zac;
        storageLock.lock();
        try {
            storage.zad.edit().clear().apply();
        } finally {
            storageLock.unlock();
        }
    }

    public void encode(float value) {
        ((Parcel) target).writeFloat(value);
    }

    /**
     * Role 26 keeps only the request. Because 26 is neither 24 nor 25, accept later writes it in
     * its default branch.
     */
    public Hilt_NibiApplication$1(zzaa client, RetrieveBytesRequest request) {
        classId = 26;
        target = request;
    }

    public Hilt_NibiApplication$1(Object target, byte classId) {
        this.classId = classId;
        this.target = target;
    }

    /**
     * Role 1 binds target to the sign-in Storage and reads the saved default account. When an
     * account key exists, its stored options JSON is parsed and a JSONException is swallowed, so a
     * malformed entry does not stop construction.
     */
    public Hilt_NibiApplication$1(Context context) {
        classId = 1;
        Storage storage = Storage.getInstance(context);
        target = storage;
        storage.getSavedDefaultGoogleSignInAccount();
        String accountKey = storage.zab("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(accountKey)) {
            String optionsJson = storage.zab(Storage.zae("googleSignInOptions", accountKey));
            if (optionsJson != null) {
                try {
                    GoogleSignInOptions.zaa(optionsJson);
                } catch (JSONException e) {}
            }
        }
    }

    /**
     * Sets target from id: 5 gives a new MutexImpl, 16 an empty SortedSet ordered by
     * DepthComparator, 17 a SystemClock on API 28 or higher and otherwise a Path$Companion. Any
     * other id takes the ExtraCroppingQuirk entry from the device quirks.
     */
    public Hilt_NibiApplication$1(byte id) {
        classId = id;
        switch (id) {
            case 5:
                target = new MutexImpl();
                return;
            case 16:
                target = new SortedSet(HitTestResultKt.DepthComparator);
                return;
            case 17:
                target = Build.VERSION.SDK_INT >= 28 ? new SystemClock((byte) 7) : new Path$Companion((byte) 7);
                return;
            default:
                {
                    ExtraCroppingQuirk quirk = (ExtraCroppingQuirk) DeviceQuirks.getAll().get(ExtraCroppingQuirk.class);
                    target = quirk;
                    return;
                }
        }
    }

    /**
     * Sets classId only, and target stays null until something assigns it.
     */
    public Hilt_NibiApplication$1(byte id, boolean marker) {
        classId = id;
    }

    /**
     * Role 2 wraps the text view in a zzdw, which setEnabled later reads through its zza field.
     */
    public Hilt_NibiApplication$1(AppCompatAutoCompleteTextView view) {
        classId = 2;
        target = new zzdw(view);
    }

    /**
     * Role 9 checks and fills the bundle in place. A target class other than StreamSharing is
     * rejected, and an absent one is allowed. Capture type and target class are then written, and
     * a missing target name is filled with StreamSharing's canonical name, a dash and a random
     * UUID, so each such config gets its own name.
     */
    public Hilt_NibiApplication$1(MutableOptionsBundle bundle) {
        classId = 9;
        target = bundle;
        AutoValue_Config_Option targetClassOption = TargetConfig.OPTION_TARGET_CLASS;
        Class targetClass = (Class) bundle.retrieveOption(targetClassOption, null);
        if (targetClass != null && !targetClass.equals(StreamSharing.class)) {
            Utils$$ExternalSyntheticBUOutline0.m("Invalid target class configuration for ", this, ": ", targetClass);
            throw null;
        }
        UseCaseConfigFactory$CaptureType type = UseCaseConfigFactory$CaptureType.STREAM_SHARING;
        bundle.insertOption(UseCaseConfig.OPTION_CAPTURE_TYPE, type);
        bundle.insertOption(targetClassOption, StreamSharing.class);
        AutoValue_Config_Option targetNameOption = TargetConfig.OPTION_TARGET_NAME;
        if (bundle.retrieveOption(targetNameOption, null) == null) {
            bundle.insertOption(targetNameOption, StreamSharing.class.getCanonicalName() + "-" + UUID.randomUUID());
        }
    }

    /**
     * Role 28 builds the token refresher around a handler on a new HandlerThread with priority 10,
     * names it after the app, and registers a background listener. checkNotDeleted runs before the
     * context and the name are read, so a deleted app fails here.
     */
    public Hilt_NibiApplication$1(FirebaseApp app) {
        classId = 28;
        app.checkNotDeleted();
        Context applicationContext = app.applicationContext;
        zzas refresher = new zzas();
        zzas.zzc.v("Initializing TokenRefresher");
        HandlerThread thread = new HandlerThread("TokenRefresher", 10);
        // The thread has to start before getLooper, which returns null for a thread that was never
        // started.
        thread.start();
        Looper looper = thread.getLooper();
        zao handler = new zao(looper);
        Looper.getMainLooper();
        refresher.zzf = handler;
        app.checkNotDeleted();
        String name = app.name;
        refresher.zzg = new zzak(refresher, name);
        target = refresher;
        // BackgroundDetector is initialized before its zza listener list is used on the next line.
        BackgroundDetector.initialize((Application) applicationContext.getApplicationContext());
        BackgroundDetector.zza.addListener(new zzcf(this, (byte) 0));
    }

    /** Throws the given throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets a checked throwable pass where none is declared. The
        // RuntimeException return type only lets callers write throw rethrow(...) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }
}
