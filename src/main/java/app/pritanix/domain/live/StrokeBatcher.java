/*
 * Holds three untyped public fields that its methods read under different roles, and each method
 * casts them to the type it needs, so a wrong role's values in place cause a cast error. For live
 * drawing, add collects points into pending while openStrokeId holds a stroke id, flush turns them
 * into a points operation and stamps lastFlushMillis, and close emits the final operations and
 * clears the stroke. parse and encode map a token, app version and timestamp onto the same fields
 * as JSON. The capture-result getters delegate to a result held in openStrokeId,
 * addPosition_Uv8p0NA feeds two velocity trackers, and zza builds its result from all three
 * fields.
 */
package app.pritanix.domain.live;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.camera.core.AndroidImageReaderProxy;
import androidx.camera.core.LegacySessionConfig;
import androidx.camera.core.impl.CameraCaptureMetaData$AeState;
import androidx.camera.core.impl.CameraCaptureMetaData$AfState;
import androidx.camera.core.impl.CameraCaptureMetaData$AwbState;
import androidx.camera.core.impl.CameraCaptureResult;
import androidx.camera.core.impl.TagBundle;
import androidx.compose.ui.input.pointer.util.VelocityTracker1D;
import androidx.room.concurrent.CloseBarrier;

import app.pritanix.domain.drawing.NormalizedPoint;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zznz;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zzoa;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zzrf;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zztk;
import com.google.mlkit.vision.segmentation.subject.internal.zzj;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import okio.Buffer$$ExternalSyntheticBUOutline0;

import org.json.JSONException;
import org.json.JSONObject;

// Buffers normalized points and flushes them about every 50 ms or 16
// points, whichever comes first. Methods take the current time in
// milliseconds; the batcher decides nothing about when points arrive.
public final class StrokeBatcher implements CameraCaptureResult, zztk {

  private static final int FLUSH_AFTER_POINTS = 16;
  private static final long FLUSH_AFTER_MILLIS = 50L;

  /**
   * Nothing here opens a stroke: it is assigned from outside, and only close clears it.
   */
  public Object openStrokeId;
  /**
   * Must hold an ArrayList of NormalizedPoint while a stroke is open; the no-argument constructor
   * leaves it null, so set it before opening a stroke on such an instance.
   */
  public Object pending;
  /**
   * Changes only on a non-empty flush, so the 50 ms window counts from the last sent batch, not
   * the last point; getTimestamp reads -1 as no time.
   */
  public long lastFlushMillis;

  /**
   * parse passes token, timestamp and app version to these parameters in this order.
   */
  public StrokeBatcher(Object openStrokeId, long lastFlushMillis, Object pending) {
    this.openStrokeId = openStrokeId;
    this.pending = pending;
    this.lastFlushMillis = lastFlushMillis;
  }

  public StrokeBatcher() {}

  // Appends a point to the open stroke. Returns a points operation when the
  // batch hit its size or time limit; null while still batching or when no
  // stroke is open.
  public final LiveStrokeOperation$Points add(NormalizedPoint point, long nowMillis) {
    String strokeId = (String) this.openStrokeId;
    // Without an open stroke the point is dropped, not kept for a later stroke.
    if (strokeId == null) return null;
    ((ArrayList) this.pending).add(point);
    // Example: with lastFlushMillis 1000, a 5th point at 1049 stays batched and one at 1050
    // flushes all 5; a 16th point flushes whatever the time.
    return ((ArrayList) this.pending).size() >= FLUSH_AFTER_POINTS
            || nowMillis - this.lastFlushMillis >= FLUSH_AFTER_MILLIS
        ? this.flush(nowMillis, strokeId)
        : null;
  }

  // Closes the open stroke. Returns the operations to send, in order: a
  // final points operation (when finished, holding any still-batched
  // points) and then end or cancel. An empty list means no stroke was open.
  public final List close(long nowMillis, boolean finished) {
    String strokeId = (String) this.openStrokeId;
    if (strokeId == null) return EmptyList.INSTANCE;
    // Only a finished stroke sends its leftover points; flush returns null when none remain, and
    // filterNotNull then drops that slot.
    LiveStrokeOperation$Points trailing = finished ? this.flush(nowMillis, strokeId) : null;
    this.openStrokeId = null;
    // A cancelled stroke's batched points are discarded here, and lastFlushMillis keeps its old
    // value.
    this.pending = new ArrayList<NormalizedPoint>();
    // Example: finished with 3 batched points gives [Points of 3, End], finished with none gives
    // [End], and not finished gives [Cancel].
    LiveStrokeOperation[] lastItem = {trailing, finished ? new LiveStrokeOperation$End(strokeId) : new LiveStrokeOperation$Cancel(strokeId)};
    return ArraysKt.filterNotNull(lastItem);
  }

  /**
   * With nothing batched it returns null and leaves lastFlushMillis alone, so an empty flush does
   * not restart the time window; otherwise the operation gets a copy of the points and pending
   * starts over empty.
   */
  public final LiveStrokeOperation$Points flush(long nowMillis, String strokeId) {
    if (((ArrayList) this.pending).isEmpty()) return null;
    LiveStrokeOperation$Points op = new LiveStrokeOperation$Points(
        strokeId, CollectionsKt.toList((ArrayList) this.pending));
    this.pending = new ArrayList<NormalizedPoint>();
    this.lastFlushMillis = nowMillis;
    return op;
  }

  /**
   * Static counterpart of parse; when JSONObject rejects a value it logs the error and returns
   * null.
   */
  public static String encode(long timestamp, String token, String appVersion) {
    try {
      JSONObject json = new JSONObject();
      json.put("token", token);
      json.put("appVersion", appVersion);
      json.put("timestamp", timestamp);
      return json.toString();
    } catch (JSONException e) {
      Log.w("FirebaseMessaging", "Failed to encode token: " + e);
      return null;
    }
  }

  /**
   * Null or empty input gives null, and JSON missing any of the three keys is logged and also
   * gives null.
   */
  public static StrokeBatcher parse(String tokenDetailsString) {
    if (TextUtils.isEmpty(tokenDetailsString)) {
      return null;
    }
    if (tokenDetailsString.startsWith("{")) {
      try {
        JSONObject json = new JSONObject(tokenDetailsString);
        String token = json.getString("token");
        String appVersion = json.getString("appVersion");
        long timestamp = json.getLong("timestamp");
        return new StrokeBatcher(token, timestamp, appVersion);
      } catch (JSONException e) {
        Log.w("FirebaseMessaging", "Failed to parse token: " + e);
        return null;
      }
    }
    // No JSON present, so the entire String is just the token.
    return new StrokeBatcher(tokenDetailsString, 0L, null);
  }

  /**
   * Prefers the timestamp of a capture result held in openStrokeId, then lastFlushMillis unless it
   * is -1; otherwise it passes the message below to Buffer$$ExternalSyntheticBUOutline0 and
   * returns 0.
   */
  public long getTimestamp() {
    CameraCaptureResult cameraCaptureResult = (CameraCaptureResult) this.openStrokeId;
    if (cameraCaptureResult != null) {
      return cameraCaptureResult.getTimestamp();
    }
    long fallbackTimestamp = this.lastFlushMillis;
    if (fallbackTimestamp != -1L) {
      return fallbackTimestamp;
    }
    Buffer$$ExternalSyntheticBUOutline0.m$3("No timestamp is available.");
    return 0L;
  }

  /**
   * Each state getter forwards to the wrapped capture result and reports UNKNOWN when none is
   * held.
   */
  public CameraCaptureMetaData$AfState getAfState() {
    CameraCaptureResult cameraCaptureResult = (CameraCaptureResult) this.openStrokeId;
    return cameraCaptureResult != null ? cameraCaptureResult.getAfState() : CameraCaptureMetaData$AfState.UNKNOWN;
  }

  public CameraCaptureMetaData$AwbState getAwbState() {
    CameraCaptureResult cameraCaptureResult = (CameraCaptureResult) this.openStrokeId;
    return cameraCaptureResult != null ? cameraCaptureResult.getAwbState() : CameraCaptureMetaData$AwbState.UNKNOWN;
  }

  public CameraCaptureMetaData$AeState getAeState() {
    CameraCaptureResult cameraCaptureResult = (CameraCaptureResult) this.openStrokeId;
    return cameraCaptureResult != null ? cameraCaptureResult.getAeState() : CameraCaptureMetaData$AeState.UNKNOWN;
  }

  /**
   * Falls back to the number 1 when nothing is wrapped.
   */
  public int getFlashState() {
    CameraCaptureResult cameraCaptureResult = (CameraCaptureResult) this.openStrokeId;
    return cameraCaptureResult != null ? cameraCaptureResult.getFlashState() : 1;
  }

  public TagBundle getTagBundle() {
    return (TagBundle) this.pending;
  }

  /**
   * position packs two floats as raw bits: the high 32 bits go to the tracker in openStrokeId and
   * the low 32 bits to the one in pending, both at timeMillis; 0x3FC0000040000000 adds 1.5 and
   * 2.0.
   */
  public void addPosition_Uv8p0NA(long timeMillis, long position) {
    ((VelocityTracker1D) this.openStrokeId).addDataPoint(Float.intBitsToFloat((int) (position >> 32)), timeMillis);
    ((VelocityTracker1D) this.pending).addDataPoint(Float.intBitsToFloat((int) (position & 0xffffffffL)), timeMillis);
  }

  @Override
  public final AndroidImageReaderProxy zza() {
    zzj segmenter = (zzj) this.openStrokeId;
    zzoa details = (zzoa) this.pending;
    long startMillis = this.lastFlushMillis;
    LegacySessionConfig legacySessionConfig = new LegacySessionConfig((byte) 7);
    legacySessionConfig.useCases = zznz.TYPE_THIN;
    CloseBarrier closeBarrier = new CloseBarrier((byte) 17);
    closeBarrier.closeCompleted = segmenter.zzd.zza();
    closeBarrier.blockers = details;
    // lastFlushMillis must come from SystemClock.elapsedRealtime for this to be a duration, and
    // the mask clears the sign bit; start 1000 and now 1250 give 250.
    closeBarrier.closeInitiated = (SystemClock.elapsedRealtime() - startMillis) & Long.MAX_VALUE;
    legacySessionConfig.requiredFeatureGroup = new zzrf(closeBarrier);
    return new AndroidImageReaderProxy(legacySessionConfig, 0);
  }
}
