/*
 * Bundles unrelated zero-argument callbacks from canvas, sheet, camera, animation,
 * background-work, invitation and onboarding code into one class: each instance holds four untyped
 * slots and a classId byte, and invoke casts the slots to the types the matching branch expects.
 * Ids 0 through 14 each have a branch, and every other value falls to the last branch. When a slot
 * holds the wrong class, the cast fails with a ClassCastException at invoke time rather than at
 * construction. The secondary constructors reorder their arguments so the slot order matches what
 * the target branch reads. Depending on the branch, the result is Unit, null, true or a built
 * object.
 */
package app.pritanix.feature.canvas

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.os.Trace
import android.util.Log

import androidx.camera.camera2.adapter.CameraCoordinatorAdapter
import androidx.camera.camera2.adapter.CameraFactoryProvider
import androidx.camera.camera2.config.DaggerCameraAppComponent
import androidx.camera.camera2.impl.CameraInteropStateCallbackRepository.CameraDeviceStateCallbacks
import androidx.camera.camera2.pipe.CameraPipe
import androidx.camera.camera2.pipe.CameraPipeImpl
import androidx.camera.camera2.pipe.core.DurationNs
import androidx.camera.core.CameraXConfig
import androidx.camera.core.Logger
import androidx.camera.core.impl.AutoValue_CameraThreadConfig
import androidx.camera.core.impl.utils.ContextUtil
import androidx.camera.core.impl.utils.executor.SequentialExecutor
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FloatToVector
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.InfiniteTransition.TransitionAnimationState
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NestedContentMap
import androidx.compose.ui.graphics.AndroidImageBitmap
import androidx.compose.ui.node.NodeChain
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWrapper
import androidx.lifecycle.viewModelScope
import androidx.work.ForegroundInfo
import androidx.work.Logger.LogcatLogger
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.foreground.SystemForegroundDispatcher
import androidx.work.impl.foreground.SystemForegroundService
import androidx.work.impl.model.generationalId
import androidx.work.impl.utils.WakeLocks
import androidx.work.impl.utils.WorkForegroundUpdater

import app.pritanix.core.ui.RowReveal
import app.pritanix.core.ui.swipeToRevealRowSettleTo
import app.pritanix.domain.drawing.CanvasAspectRatio
import app.pritanix.domain.drawing.CanvasGeometry
import app.pritanix.domain.group.GroupLink
import app.pritanix.domain.invitation.Invitation
import app.pritanix.domain.invitation.InvitationSummary
import app.pritanix.feature.conversations.NoteCardState
import app.pritanix.feature.invitations.InviteViewModel
import app.pritanix.feature.invitations.OnboardingViewModel

import com.google.firebase.messaging.GmsRpc

import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Zero-argument callbacks of several screens, selected by [classId]. */
class CanvasScreenLambda71(
  private val arg0: Any?,
  private val arg1: Any?,
  private val arg2: Any?,
  private val arg3: Any?,
  private val classId: Byte,
) : () -> Any? {

  /**
   * Builds the id-9 geometry callback. View goes to the second slot and canvasSize to the third,
   * because branch 9 reads the scale from arg1 and the pixel size from arg2.
   */
  constructor(
    previewMode: CanvasAspectRatio,
    canvasSize: MutableState<*>,
    view: CanvasZoom,
    zoomPan: CanvasZoom,
  ) : this(previewMode, view, canvasSize, zoomPan, 9)

  /**
   * Builds the id-5 sheet-dismiss callback, with onCompleted placed second and scope third to
   * match the casts in branch 5.
   */
  constructor(
    state: SheetState,
    scope: CoroutineScope,
    hideSheet: Animatable<*, *>,
    onCompleted: () -> Unit,
  ) : this(state, onCompleted, scope, hideSheet, 5)

  // The state argument is stored third, ahead of the last value.
  constructor(
    arg0: Any?,
    state: MutableState<*>,
    arg1: Any?,
    arg3: Any?,
    classId: Byte,
  ) : this(arg0, arg1, state, arg3, classId)

  /**
   * Any classId outside 0–14, including a negative byte, reaches the else branch.
   */
  override fun invoke(): Any? =
      when (classId.toInt()) {
        // Closing the canvas resets confirmClose first, so the confirmation dialog is dropped
        // whichever path follows.
        0 -> {
          val vm = arg0 as CanvasViewModel
          val onClose = arg1 as () -> Unit
          val confirmClose = arg2 as MutableState<Boolean>
          val state = arg3 as MutableState<CanvasUiState>
          confirmClose.value = false
          // When the draft slot is taken, closing is handed to vm.confirmLoseSlot through
          // fill.inTurn, and onClose is not called here.
          if (state.value.draftSlotTaken) {
            vm.fill.inTurn { vm.confirmLoseSlot() }
          } else {
            // With an unposted live note, two fields of the draft are cleared before the hand-over.
            if (vm.liveNote != null && !vm.postedLiveNote) {
              vm._uiState.update {
                it.copy(draft = it.draft.copy(it.draft.component1(), null, null))
              }
            }
            // The UI state and draftKey are read before persist() runs, so handOver receives the
            // values as they stand at this moment.
            val grounded = vm._uiState.value
            val draftKey = vm.draftKey
            vm.persist()
            // Launching with NonCancellable means handOver is not cancelled when viewModelScope
            // is, for example after the screen is torn down.
            vm.viewModelScope.launch(NonCancellable) {
              vm.handOver(draftKey, grounded)
            }
            // onClose runs right after the launch, without waiting for handOver to finish.
            onClose()
          }
          Unit
        }
        1 -> {
          val appContext = arg0 as Context
          val threadConfig = arg1 as AutoValue_CameraThreadConfig
          val delegate = arg2 as NodeChain
          val contentMap = arg3 as NestedContentMap
          // Opens a trace section and records a start time so that building the camera component
          // can be timed.
          Trace.beginSection("CameraFactoryAdapter#appComponent")
          val startCreateTimeNs = SystemClock.elapsedRealtimeNanos()
          // layoutNode is a Lazy, so reading its value here creates the CameraPipeImpl if it was
          // not created before.
          val cameraPipe = (delegate.layoutNode as Lazy<*>).value as CameraPipeImpl
          val cameraCoordinator = delegate.tail as CameraCoordinatorAdapter
          val cameraConfig = delegate.outerCoordinator as CameraXConfig
          // All six builder fields are set before CameraAppComponentImpl reads the builder.
          val builder = GmsRpc()
          builder.app = appContext
          builder.metadata = threadConfig
          builder.rpc = cameraPipe
          builder.userAgentPublisher = contentMap
          builder.heartbeatInfo = cameraCoordinator
          builder.firebaseInstallations = cameraConfig
          val component = DaggerCameraAppComponent.CameraAppComponentImpl(builder)
          // Elapsed time is formatted only when debug logging is enabled for the CXCP tag. With a
          // null Locale no localization applies, so 2,345,000 ns logs as "2.345 ms".
          if (Logger.isLogLevelEnabled(Log.DEBUG, "CXCP")) {
            Log.d(
              "CXCP",
              "Created CameraFactoryAdapter in " +
                "%.3f ms".format(
                  null as Locale?,
                  (SystemClock.elapsedRealtimeNanos() - startCreateTimeNs) / 1e6,
                ),
            )
          }
          // Closes the section opened above before the component is returned.
          Trace.endSection()
          component
        }
        // Creates the CameraPipe with the same tracing and timing, but here the section is closed
        // in finally, so it ends even if construction throws.
        2 -> {
          val cameraXConfig = arg0 as CameraFactoryProvider
          val application = arg1 as Context
          val threadConfig = arg2 as AutoValue_CameraThreadConfig
          val llamaController = arg3 as DurationNs
          try {
            Trace.beginSection("Create CameraPipe")
            val startCreateTimeNs = SystemClock.elapsedRealtimeNanos()
            val delegate =
              ContextUtil.getPersistentApplicationContext(application).let {
                CameraPipe(
                  CameraPipe.Config(
                    it,
                    CameraPipe.ThreadConfig(
                      defaultCameraExecutor = SequentialExecutor(threadConfig.cameraExecutor)
                    ),
                    CameraPipe.CameraInteropConfig(
                      cameraXConfig.sharedInteropCallbacks.contentMap as CameraDeviceStateCallbacks,
                      cameraXConfig.sharedInteropCallbacks.containerMap as NestedContentMap,
                      llamaController,
                    ),
                  )
                )
              }
            if (Logger.isLogLevelEnabled(Log.DEBUG, "CXCP")) {
              Log.d(
                "CXCP",
                "Created CameraPipe in " +
                  "%.3f ms".format(
                    null as Locale?,
                    (SystemClock.elapsedRealtimeNanos() - startCreateTimeNs) / 1e6,
                  ),
              )
            }
            delegate
          } finally {
            Trace.endSection()
          }
        }
        // Restarts a float animation only when its start or target changed. For example, with a
        // stored 0f → 1f, passing 0f and 1f leaves it alone, while passing 0f and 0.5f rebuilds
        // it.
        3 -> {
          val target_char = arg0 as Float
          val newTargetValue = arg1 as TransitionAnimationState<Float, AnimationVector1D>
          val duration = arg2 as Float
          val isInfinite = arg3 as InfiniteRepeatableSpec<Float>
          if (
            !target_char.equals(newTargetValue.initialValue) ||
              !duration.equals(newTargetValue.targetValue)
          ) {
            newTargetValue.initialValue = target_char
            newTargetValue.targetValue = duration
            // The new animation starts at target_char with no initial velocity, using isInfinite
            // as its spec.
            newTargetValue.animation =
              TargetBasedAnimation(
                animationSpec = isInfinite,
                typeConverter = FloatToVector,
                initialValue = target_char,
                targetValue = duration,
                initialVelocity = null,
              )
            // The owner is flagged and the state is marked unfinished, so the rebuilt animation
            // begins on the next frame instead of being treated as done.
            newTargetValue.owner.refreshChildNeededDelegate.value = true
            newTargetValue.isFinished = false
            newTargetValue.startOnTheNextFrame = true
          }
          Unit
        }
        4 -> {
          // Installs three springs on peerSheetState: arg1 for showing, arg2 for hiding and arg3
          // for anchored dragging.
          val peerSheetState = arg0 as SheetState
          val animationSpec = arg1 as SpringSpec<Float>
          val endPeekHeightPx = arg2 as SpringSpec<Float>
          val endAnimationSpec = arg3 as SpringSpec<Float>
          // Store the spring animation specifications
          peerSheetState.showMotionSpec = animationSpec
          peerSheetState.hideMotionSpec = endPeekHeightPx
          peerSheetState.anchoredDraggableMotionSpec = endAnimationSpec
          Unit
        }
        5 -> {
          val state = arg0 as SheetState
          val onCompleted = arg1 as () -> Unit
          val scope = arg2 as CoroutineScope
          val hideSheet = arg3 as Animatable<Float, AnimationVector1D>
          // From Expanded, when a PartiallyExpanded anchor exists, the sheet steps down one level
          // instead of hiding.
          val gimme = state.anchoredDraggableState.currentValue
          if (
            gimme == SheetValue.Expanded &&
              state.anchoredDraggableState.anchors.anchors.containsKey(SheetValue.PartiallyExpanded)
          ) {
            // The two launches run concurrently: hideSheet animates to 0 while the state snaps to
            // PartiallyExpanded. onCompleted is not called on this path.
            scope.launch { hideSheet.animateTo(targetValue = 0f) }
            scope.launch { state.anchoredDraggableState.snapTo(SheetValue.PartiallyExpanded) }
          } else {
            // invokeOnCompletion fires when the hide coroutine ends for any reason, including
            // cancellation, so onCompleted also runs if the animation is interrupted.
            scope.launch { state.anchoredDraggableState.animateTo(SheetValue.Hidden) }
              .invokeOnCompletion { onCompleted() }
          }
          Unit
        }
        6 -> {
          val composition = arg0 as DialogWrapper
          val onDismissRequest = arg1 as () -> Unit
          val properties = arg2 as DialogProperties
          val layoutDirection = arg3 as LayoutDirection
          // Passes the current dismiss callback, properties and layout direction to the dialog
          // wrapper on each invoke.
          composition.updateParameters(onDismissRequest, properties, layoutDirection)
          Unit
        }
        // Moves running work to a foreground service. The WorkSpec must exist and must not be
        // finished; otherwise this throws before any service is touched.
        7 -> {
          val foregroundInfo = arg0 as WorkForegroundUpdater
          val setForegroundAsync = arg1 as UUID
          val applicationContext = arg2 as ForegroundInfo
          val id = arg3 as Context
          // The UUID's string form is the key for both the DAO lookup and the processor's work
          // maps.
          val str = setForegroundAsync.toString()
          val workSpec = foregroundInfo.mWorkSpecDao.getWorkSpec(str)
          if (workSpec == null || workSpec.state.isFinished) {
            throw IllegalStateException(
              "Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result."
            )
          }
          val foregroundProcessor = foregroundInfo.mForegroundProcessor
          // Under the processor lock, the wrapper moves from the enqueued map to the foreground
          // map. If the id is not enqueued, nothing moves and no start intent is sent from here.
          synchronized(foregroundProcessor.mLock) {
            LogcatLogger.get()
              .info(Processor.TAG, "Moving WorkSpec (" + str + ") to the foreground")
            val wrapper = foregroundProcessor.mEnqueuedWorkMap.remove(str) as WorkerWrapper?
            if (wrapper != null) {
              // All foreground work shares one wake lock, which is created and acquired only when
              // none is held yet.
              if (foregroundProcessor.mForegroundLock == null) {
                val wakeLock = WakeLocks.newWakeLock(foregroundProcessor.mAppContext)
                foregroundProcessor.mForegroundLock = wakeLock
                wakeLock.acquire()
              }
              foregroundProcessor.mForegroundWorkMap.put(str, wrapper)
              val intent: Intent =
                SystemForegroundDispatcher.createStartForegroundIntent(
                  foregroundProcessor.mAppContext,
                  wrapper.workSpec.generationalId(),
                  applicationContext,
                )
              foregroundProcessor.mAppContext.startForegroundService(intent)
            }
          }
          // Whether or not a wrapper moved, an ACTION_NOTIFY intent is sent to
          // SystemForegroundService. It carries the notification, its id and service type, plus
          // the spec's id and generation. The branch returns null.
          val workId = workSpec.generationalId()
          val intent = Intent(id, SystemForegroundService::class.java)
          intent.action = "ACTION_NOTIFY"
          intent.putExtra("KEY_NOTIFICATION_ID", applicationContext.mNotificationId)
          intent.putExtra(
            "KEY_FOREGROUND_SERVICE_TYPE",
            applicationContext.mForegroundServiceType,
          )
          intent.putExtra("KEY_NOTIFICATION", applicationContext.mNotification)
          intent.putExtra("KEY_WORKSPEC_ID", workId.workSpecId)
          intent.putExtra("KEY_GENERATION", workId.generation)
          id.startService(intent)
          null
        }
        8 -> {
          val commit = arg0 as (RowReveal) -> Unit
          val scope = arg1 as CoroutineScope
          val offsetX = arg2 as MutableState<Float>
          val traversalIndex = arg3 as MutableState<Float>
          // Settles the row back to offset 0f, then reports RowReveal.NONE through commit.
          swipeToRevealRowSettleTo(scope, offsetX, traversalIndex, 0f)
          commit(RowReveal.NONE)
          Unit
        }
        9 -> {
          // Builds the visible canvas region: box turns the current pixel size and previewMode
          // into a canvas box, then viewed applies the scale from view and the pan from zoomPan.
          // The result is returned.
          val previewMode = arg0 as CanvasAspectRatio
          val view = arg1 as CanvasZoom
          val canvasSize = arg2 as MutableState<IntSize>
          val zoomPan = arg3 as CanvasZoom
          CanvasGeometry.viewed(
            CanvasGeometry.box(
              canvasSize.value.width,
              canvasSize.value.height,
              previewMode,
            ),
            view.scale,
            zoomPan.pan.x,
            zoomPan.pan.y,
          )
        }
        10 -> {
          val cm = arg0 as ClipboardManager?
          val inviteText = arg1 as String
          val copied = arg2 as MutableState<Boolean>
          val link = arg3 as GroupLink
          // The link URL is copied with inviteText as the clip label. copied becomes true even
          // when no ClipboardManager is available.
          cm?.setPrimaryClip(ClipData.newPlainText(inviteText, link.url))
          copied.value = true
          Unit
        }
        11 -> {
          val bitmap = arg0 as NoteCardState
          val tryOpen = arg1 as () -> Unit
          val openImage = arg2 as (Any?) -> Unit
          val collapse = arg3 as AndroidImageBitmap
          // While the note is in selecting mode, tryOpen runs; otherwise the bitmap is passed to
          // openImage. The branch always returns true.
          if (bitmap.selecting) tryOpen() else openImage(collapse)
          true
        }
        12 -> {
          val id = arg0 as InvitationSummary
          val onMint = arg1 as InviteViewModel
          val function = arg2 as MutableState<String?>
          val generation = arg3 as MutableState<String?>
          // function is cleared, and generation is cleared only when it names this invitation. For
          // example, with generation "a": invitationId "a" clears it, while "b" keeps it.
          // Revocation is then requested either way.
          function.value = null
          val value = generation.value
          val value1 = id.invitationId
          if (value == value1) {
            generation.value = null
          }
          onMint.revoke(value1)
          Unit
        }
        13 -> {
          val inviteUrl = arg0 as Invitation?
          val cm = arg1 as ClipboardManager?
          val copied = arg2 as MutableState<Boolean>
          val inviteText = arg3 as String
          // Unlike branch 10, a null invitation copies nothing and leaves copied unchanged.
          if (inviteUrl != null) {
            cm?.setPrimaryClip(ClipData.newPlainText(inviteText, inviteUrl.url))
            copied.value = true
          }
          Unit
        }
        14 -> {
          val viewModel = arg0 as OnboardingViewModel
          val scope = arg1 as CoroutineScope
          val context = arg2 as Context
          val clientId = arg3 as String
          // Registration starts only when none is in progress and a web client id is set. Setting
          // registering before the launch keeps a second tap from starting another registration.
          if (!viewModel._uiState.value.registering && viewModel._uiState.value.googleWebClientId != null) {
            viewModel._uiState.update {
              it.copy(
                registering = true,
                error = null,
              )
            }
            scope.launch {
              viewModel.register(context, clientId)
            }
          }
          Unit
        }
        else -> {
          val override = arg0 as (Function3<Any, Any, Any, Any>)?
          val bind = arg1 as (String) -> Unit
          val context = arg3 as String
          val dismiss = arg2 as MutableState<Boolean>
          // With no override, bind receives the string; otherwise only the dismiss flag is raised.
          if (override == null) bind(context) else dismiss.value = true
          Unit
        }
      }
}
