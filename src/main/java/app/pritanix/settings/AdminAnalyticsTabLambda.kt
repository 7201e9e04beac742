/*
 * Holds the bodies of many small one-argument callbacks behind one Function1 class, so a single
 * type serves the admin dashboard list, camera capture, animation frames, text input, credential
 * sign-in, navigation, canvas painting and tap handling, tile gestures and live-session filtering.
 * Each secondary constructor takes its values in the order a call site has them and reorders them
 * into the four slots, fixing the branch id where it does so. invoke casts the slots back to the
 * types its branch expects, so each slot must hold the type that branch reads. Most branches
 * return Unit and act only through the captured objects.
 */
package app.pritanix.settings

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.camera.camera2.impl.StillCaptureRequestControl
import androidx.camera.camera2.impl.UseCaseCameraRequestControl
import androidx.camera.core.ImageCaptureException
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.durationScale
import androidx.compose.animation.core.updateState
import androidx.compose.foundation.`MutatorMutex$mutate$2`
import androidx.compose.foundation.gestures.MouseWheelScrollingLogic
import androidx.compose.foundation.gestures.NestedScrollScope
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.isLowScrollingDelta
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.grid.LazyGridIntervalContent
import androidx.compose.foundation.lazy.grid.LazyGridMeasureResult
import androidx.compose.foundation.lazy.layout.PrefetchHandleProvider
import androidx.compose.foundation.text.`CoreTextFieldKt$CoreTextField$lambda$18$0$$inlined$onDispose$1`
import androidx.compose.foundation.text.LegacyTextFieldState
import androidx.compose.foundation.text.contextmenu.data.TextContextMenuSession
import androidx.compose.foundation.text.input.internal.selection.TextFieldSelectionState
import androidx.compose.foundation.text.input.internal.selection.TextToolbarState
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.text.input.ImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.TextInputService
import androidx.compose.ui.text.input.TextInputSession
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.window.`AndroidPopup_androidKt$SimpleStack$1$1$3`
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import androidx.credentials.playservices.`CredentialProviderPlayServicesImpl$$ExternalSyntheticLambda0`
import androidx.credentials.playservices.controllers.CredentialProviderController
import androidx.credentials.playservices.controllers.identityauth.HiddenActivity
import androidx.credentials.playservices.controllers.identitycredentials.getcredential.GetCredentialController
import androidx.datastore.core.`SimpleActor$$ExternalSyntheticLambda0`
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.internal.NavControllerImpl
import app.pritanix.core.drawing.FillUnderlay
import app.pritanix.core.ui.nibi.NibiOverlaysLambda
import app.pritanix.data.gif.NoteGifExporterLambda
import app.pritanix.data.revision.RevisionRenderer
import app.pritanix.domain.admin.AdminDashboards
import app.pritanix.domain.admin.DashboardSection
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.home.HomeLayoutLambda
import app.pritanix.domain.live.PeerStrokes
import app.pritanix.domain.live.RemoteStrokes
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.feature.canvas.CameraStep
import app.pritanix.feature.canvas.CanvasUiState
import app.pritanix.feature.canvas.CanvasViewModel
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.FrameWheelLambda
import app.pritanix.feature.canvas.MaskEdge
import app.pritanix.feature.canvas.NewNoteStart
import app.pritanix.feature.canvas.RevealShape
import app.pritanix.feature.canvas.StickerLibraryItemsContent
import app.pritanix.feature.canvas.StickerStudioViewModel
import app.pritanix.feature.canvas.ToolTap
import app.pritanix.feature.conversations.GroupUiState
import app.pritanix.feature.conversations.HomeScreenLambda
import app.pritanix.feature.conversations.HomeTile
import app.pritanix.feature.conversations.PictureStroke
import app.pritanix.feature.conversations.TileActions
import app.pritanix.feature.conversations.TileGesture
import app.pritanix.feature.conversations.normalized
import app.pritanix.spen.SPenLifecycleLambda
import com.google.android.gms.identitycredentials.PendingGetCredentialHandle
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Several one-argument lambdas sharing one class; [classId] picks the body that runs
 * and the four captured values are read from [first]..[fourth].
 */
class AdminAnalyticsTabLambda(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
  private val fourth: Any?,
  private val classId: Byte,
) : Function1<Any?, Any?> {

  /**
   * Builds branch 10. The renderer argument is not kept, because paintMark is called on
   * RevisionRenderer itself, and the map goes to the fourth slot, where branch 10 reads the
   * sticker bitmaps.
   */
  constructor(bitmap: Bitmap, underlay: FillUnderlay?, list: List<*>, renderer: RevisionRenderer, map: Map<*, *>) :
      this(bitmap, underlay, list, map, 10.toByte())

  /**
   * Builds branch 3. The state is moved from the first argument to the fourth slot, matching the
   * order in which branch 3 reads transition, scale ref, scope and time source.
   */
  constructor(state: MutableState<*>, transition: InfiniteTransition, ref: Ref.FloatRef, scope: CoroutineScope) :
      this(transition, ref, scope, state, 3.toByte())

  /**
   * Puts the state in the fourth slot and the other three values in order. Any classId can be
   * passed, so the caller must pick a branch that expects a MutableState in the fourth slot.
   */
  constructor(first: Any?, state: MutableState<*>, second: Any?, third: Any?, classId: Byte) :
      this(first, second, third, state, classId)

  /**
   * Maps the same way as the constructor above, but here the state is the third argument. The two
   * overloads differ only in where the caller supplies the state.
   */
  constructor(first: Any?, second: Any?, state: MutableState<*>, third: Any?, classId: Byte) :
      this(first, second, third, state, classId)

  /**
   * Builds branch 5. The index argument is not stored; branch 5 gets its position from the IntRef
   * instead.
   */
  constructor(sizes: ArrayList<Int>?, ref: Ref.IntRef, items: List<*>, index: Int, result: LazyGridMeasureResult) :
      this(sizes, ref, items, result, 5.toByte())

  /**
   * Picks the body by classId. Any id outside 0 to 22 falls through to the live-session filter in
   * the else branch.
   */
  public override operator fun invoke(input: Any?): Any? {
    when (classId) {
      0.toByte() -> {
        // Builds the admin analytics list in a fixed order: filters, then optional loading,
        // failure and nobody-sharing rows, then one block per non-empty section, then the end row.
        val dashboards = first as AdminDashboards?
        val format = second as DashboardFormat
        val viewModel = third as AdminAnalyticsViewModel
        val uiState = fourth as MutableState<AdminAnalyticsUiState>
        val content = input as LazyListIntervalContent
        content.item(key = "filters", content = ComposableLambdaImpl(62502256, true, NibiOverlaysLambda(dashboards, format, viewModel, uiState, 3.toByte())))
        // The loading row appears only while no dashboards exist yet. A reload that still holds
        // earlier dashboards keeps showing them without the row.
        if (uiState.value.loading && dashboards == null) {
          content.item(key = "loading", content = loadingItem)
        }
        // The failure row does not depend on dashboards, so old data and an error row can appear
        // together.
        if (uiState.value.failed) {
          content.item(key = "failed", content = ComposableLambdaImpl(-1320466210, true, AdminLogTabLambda(viewModel, 1.toByte())))
        }
        if (dashboards != null) {
          if (dashboards.sharingPeople == 0) {
            content.item(key = "nobody", content = nobodySharingItem)
          }
          // Sections follow the declaration order of DashboardSection. A section with no
          // dashboards adds neither a header nor rows. Header keys are "section-" plus the section
          // name, so they stay unique across sections.
          for (section in DashboardSection.entries) {
            val sectionDashboards = dashboards.dashboards.filter { it.section == section }
            if (sectionDashboards.isNotEmpty()) {
              content.item(key = "section-" + section.name, content = ComposableLambdaImpl(-1903368421, true, AdminScreenLambda(section, 19.toByte())))
              val key = SPenLifecycleLambda(14.toByte())
              // Adds one row per dashboard of this section. Key and content type come from the
              // filtered list, so indices refer to sectionDashboards and not to the full list.
              content.items(
                sectionDashboards.size,
                `Latch$await$2$2`(key, sectionDashboards, 27.toByte()),
                `AndroidPopup_androidKt$SimpleStack$1$1$3`(sectionDashboards, 3.toByte()),
                ComposableLambdaImpl(802480018, true, PeopleTabItemsContent(sectionDashboards, dashboards, format, 5.toByte())),
              )
            }
          }
        }
        // The end row is always added, even when loading fails or there is no data.
        content.item(key = "end", content = endItem)
        return Unit
      }
      1.toByte() -> {
        val control = first as StillCaptureRequestControl
        val deferred = second as Deferred<*>
        val request = third as StillCaptureRequestControl.CaptureRequest
        val requestControl = fourth as UseCaseCameraRequestControl
        val error = input as Throwable?
        // Error code 3 retries the capture on the sequential scope instead of failing it
        if (error is ImageCaptureException && error.imageCaptureError == 3) {
          control.threads.sequentialScope.launch(block = `MutatorMutex$mutate$2`(control, requestControl, request, null, 1.toByte()))
        } else {
          // The request's result is settled in exactly one of three ways: cancelled, failed, or
          // completed with the deferred's value.
          val result = request.result
          if (error != null) {
            // A CancellationException cancels the result instead of completing it with an error.
            if (error is CancellationException) {
              result.cancelInternal(error)
            } else {
              result.completeExceptionally(error)
            }
          } else {
            // With no error, the deferred must already be complete, because getCompleted throws on
            // an unfinished Deferred.
            result.makeCompleting(deferred.getCompleted())
          }
        }
        return Unit
      }
      2.toByte() -> {
        val animatable = first as Animatable<Any?, AnimationVector>
        val state = second as AnimationState<Any?, AnimationVector>
        val block = third as ((Animatable<Any?, AnimationVector>) -> Unit)?
        val clampedFlag = fourth as Ref.BooleanRef
        val scope = input as AnimationScope<Any?, AnimationVector>
        // Copies the frame's scope values into the animatable's own state first, so the bounds
        // check and the callback see the current frame.
        updateState(scope, animatable.internalState)
        // For example, with upper bound 1.0 and a frame value of 1.2, clamped is 1.0. The values
        // differ, so the clamping path runs.
        val clamped: Any? = animatable.clampToBounds(scope.value)
        if (clamped != scope.value) {
          animatable.internalState.value = clamped
          state.value = clamped
          block?.invoke(animatable)
          // The animation is cancelled after the callback runs, so the callback still sees the
          // clamped value. The flag then tells the caller that the animation stopped at a bound.
          scope.cancelAnimation()
          clampedFlag.element = true
        } else {
          block?.invoke(animatable)
        }
        return Unit
      }
      3.toByte() -> {
        val timeSource = fourth as MutableState<State<Long>?>
        val transition = first as InfiniteTransition
        val scale = second as Ref.FloatRef
        val scope = third as CoroutineScope
        val frameTimeNanos = input as Long
        // A supplied time-source state overrides the frame clock. Without one, the frame time is
        // used as now.
        val now = timeSource.value?.value ?: frameTimeNanos
        val animations = transition._animations
        // Restarts timing on the first frame (start time still Long.MIN_VALUE) or when the
        // coroutine's duration scale has changed. Every child animation is flagged to re-anchor
        // its offset on this frame.
        if (transition.startTimeNanos == Long.MIN_VALUE || scale.element != scope.coroutineContext.durationScale) {
          transition.startTimeNanos = frameTimeNanos
          animations.forEach { it.startOnTheNextFrame = true }
          scale.element = scope.coroutineContext.durationScale
        }
        val durationScale = scale.element
        // A scale of zero would divide by zero below, so this branch avoids the division entirely.
        if (durationScale == 0.0f) {
          // Animations are disabled: jump every animation to its target
          animations.forEach {
            it.value = it.animation.mutableTargetValue
            it.startOnTheNextFrame = true
          }
        } else {
          // Play time is stretched by the scale. For example, with now 1,000,000,000 ns, start
          // 400,000,000 ns and scale 2.0, the play time is 300,000,000 ns.
          val playTimeNanos = ((now - transition.startTimeNanos) / durationScale).toLong()
          var allFinished = true
          animations.forEach {
            if (!it.isFinished) {
              transition.refreshChildNeeded = false
              // A flagged animation takes the current play time as its zero point, so its own
              // elapsed time starts at 0 on this frame.
              if (it.startOnTheNextFrame) {
                it.startOnTheNextFrame = false
                it.playTimeNanosOffset = playTimeNanos
              }
              val elapsed = playTimeNanos - it.playTimeNanosOffset
              it.value = it.animation.getValueFromNanos(elapsed)
              // Finished animations are skipped on later frames. The transition keeps running
              // while any one of them is unfinished.
              it.isFinished = it.animation.isFinishedFromNanos(elapsed)
            }
            if (!it.isFinished) {
              allFinished = false
            }
          }
          transition.isRunning = !allFinished
        }
        return Unit
      }
      4.toByte() -> {
        val consumed = first as Ref.FloatRef
        val logic = second as MouseWheelScrollingLogic
        val nestedScope = third as NestedScrollScope
        val shouldStop = fourth as (Float) -> Boolean
        val scope = input as AnimationScope<Float, *>
        // The scope value is the running total of the scroll animation. Subtracting what has
        // already been consumed gives this frame's new delta.
        val delta = scope.value - consumed.element
        if (!isLowScrollingDelta(delta)) {
          // The nested scroll reports how much it used. For example, with scope value 10 and
          // consumed 4, delta is 6. If only 2 of it is used, the 4 left over is not low, so the
          // animation stops and consumed stays at 4.
          if (!isLowScrollingDelta(delta - logic.dispatchMouseWheelScroll(nestedScope, delta))) {
            scope.cancelAnimation()
            return Unit
          }
          // Consumed grows only when nearly all of the delta was dispatched. A tiny delta skips
          // dispatch and is not counted.
          consumed.element += delta
        }
        // The caller's predicate decides on the accumulated total whether the animation should
        // end.
        if (shouldStop(consumed.element)) {
          scope.cancelAnimation()
        }
        return Unit
      }
      5.toByte() -> {
        val sizes = first as MutableList<Int>?
        val index = second as Ref.IntRef
        val items = third as List<*>
        val result = fourth as LazyGridMeasureResult
        val request = input as PrefetchHandleProvider.HandleAndRequestImpl
        // With no precompose handle the count is 0, so a size of 0 is recorded.
        val placeablesCount = request.precomposeHandle?.placeablesCount ?: 0
        var mainAxisSize = 0
        for (i in 0 until placeablesCount) {
          val orientation = result.orientation
          val size = request.precomposeHandle?.getSize(i) ?: IntSize.Zero
          // Sums each placeable along the grid's main axis. For example, heights 20, 30 and 10 in
          // a vertical grid give 60.
          mainAxisSize += if (orientation == Orientation.Vertical) size.height else size.width
        }
        // A null sizes list drops the measurement, but the index still advances.
        sizes?.add(mainAxisSize)
        // The index moves forward by one per request and stops once it equals the item count.
        if (index.element != items.size) {
          index.element++
        }
        return Unit
      }
      6.toByte() -> {
        val state = first as LegacyTextFieldState
        val service = second as TextInputService
        val value = third as TextFieldValue
        val imeOptions = fourth as ImeOptions
        // An input session is started only for a focused field. An unfocused field gets no
        // session, but the disposal object is still returned.
        if (state.hasFocus) {
          val processor = state.processor
          val onValueChange = state.onValueChange
          val onImeActionPerformed = state.onImeActionPerformed
          // The session ref is filled after startInput returns. The edit callback holds the ref,
          // not the session itself, so it can reach the session created on the next lines.
          val sessionRef = Ref.ObjectRef<TextInputSession>()
          val platformService = service.platformTextInputService
          platformService.startInput(value, imeOptions, `SimpleActor$$ExternalSyntheticLambda0`(processor, onValueChange, sessionRef, 9.toByte()), onImeActionPerformed)
          val session = TextInputSession(service, platformService)
          // The new session is recorded on the service and on the field state, so both refer to
          // the same session.
          service._currentInputSession.set(session)
          sessionRef.element = session
          state.inputSession = session
        }
        // Unlike the other branches, this one returns an object instead of Unit.
        return `CoreTextFieldKt$CoreTextField$lambda$18$0$$inlined$onDispose$1`()
      }
      7.toByte() -> {
        val onClick = first as () -> Unit
        val shouldClose = second as (() -> Boolean)?
        val selectionState = third as TextFieldSelectionState
        val toolbarState = fourth as TextToolbarState
        val session = input as TextContextMenuSession
        // The menu item's action runs before any close or toolbar change.
        onClick()
        // When no close predicate is given, the menu session is always closed.
        if (shouldClose?.invoke() ?: true) {
          session.close()
        }
        // The toolbar state is written back whether or not the menu closed.
        selectionState.textToolbarState = toolbarState
        return Unit
      }
      8.toByte() -> {
        val cancellationSignal = first as CancellationSignal?
        val controller = second as GetCredentialController
        val context = controller.context
        val executor = third as Executor
        val callback = fourth as CredentialManagerCallback<*, *>
        val handle = input as PendingGetCredentialHandle
        // The hidden activity is launched only when cancellationReviewer returns false for the
        // signal.
        if (!CredentialProviderPlayServicesImpl.cancellationReviewer(cancellationSignal)) {
          val intent = Intent(context, HiddenActivity::class.java)
          // The intent carries the controller's result receiver and the "BEGIN_SIGN_IN" type, so
          // the hidden activity can report back to this controller.
          CredentialProviderController.generateHiddenActivityIntent(controller.resultReceiver, intent, "BEGIN_SIGN_IN")
          intent.putExtra("EXTRA_FLOW_PENDING_INTENT", handle.pendingIntent)
          try {
            context.startActivity(intent)
          } catch (e: Exception) {
            // After a failed launch, the same check runs again before the failure callback is
            // posted to the executor.
            if (!CredentialProviderPlayServicesImpl.cancellationReviewer(cancellationSignal)) {
              executor.execute(`CredentialProviderPlayServicesImpl$$ExternalSyntheticLambda0`(callback, 8.toByte()))
            }
          }
        }
        return Unit
      }
      9.toByte() -> {
        val added = first as Ref.BooleanRef
        val navController = second as NavControllerImpl
        val destination = third as NavDestination
        val args = fourth as Bundle?
        val entry = input as NavBackStackEntry
        // The flag is set before the entry is added, so the caller sees it as set even if adding
        // the entry throws.
        added.element = true
        navController.addEntryToBackStack(destination, args, entry, emptyList())
        return Unit
      }
      10.toByte() -> {
        val bitmap = first as Bitmap
        val underlay = second as FillUnderlay?
        val marks = third as List<Mark>
        val stickerBitmaps = fourth as Map<Any?, Bitmap?>
        val rect = input as Rect
        // Painting goes straight onto the given bitmap. The clip limits changes to the rectangle,
        // leaving pixels outside it untouched.
        val canvas = Canvas(bitmap)
        canvas.clipRect(rect)
        // A fill band is built for this rectangle only when an underlay exists. Otherwise
        // paintMark gets null.
        val band = if (underlay != null) FillUnderlay.Band(underlay, rect, 2) else null
        marks.forEachIndexed { index, mark ->
          val image = mark as? Mark.Image
          val stickerBitmap = if (image != null) stickerBitmaps[image.sticker.stickerId] else null
          // Image marks whose picture is not loaded yet are skipped
          if (image == null || !image.sticker.hasImage || stickerBitmap != null) {
            // The whole mark list and the mark's index are passed, so painting can refer to the
            // other marks. Bitmap size is passed in so normalized marks scale to the output.
            RevisionRenderer.paintMark(canvas, marks, index, stickerBitmap, bitmap.width, bitmap.height, band, NoteGifExporterLambda(stickerBitmaps, 4.toByte()))
          }
        }
        return Unit
      }
      11.toByte() -> {
        val afterCapture = first as () -> Unit
        val onUri = second as (String) -> Unit
        val step = fourth as MutableState<CameraStep?>
        val runAfterCapture = third as MutableState<Boolean>
        val path = input as String
        // The step moves to review before any callback runs, so the callbacks see the review
        // state.
        step.value = CameraStep.Review(path, null)
        // The post-capture action runs only when the flag is set. The file URI is still delivered
        // in every case.
        if (runAfterCapture.value) {
          afterCapture()
        }
        onUri(Uri.fromFile(File(path)).toString())
        return Unit
      }
      12.toByte() -> {
        val progress = first as Animatable<Float, *>
        val origin = second as Offset?
        val sourceBounds = fourth as MutableState<androidx.compose.ui.geometry.Rect>
        val layerBounds = third as MutableState<androidx.compose.ui.geometry.Rect>
        val scope = input as ReusableGraphicsLayerScope
        val fraction = progress.value
        // While the reveal is unfinished, the layer is clipped to a growing shape. At 1.0 or more
        // the clip is removed, so the finished content draws in full.
        if (fraction < 1.0f) {
          // The center is relative to the layer. For example, with no origin, a source center of
          // (100,200) and a layer top-left of (40,50), the reveal grows from (60,150).
          val center = (origin ?: sourceBounds.value.center) - layerBounds.value.topLeft
          scope.shape = RevealShape(fraction, center)
          scope.clip = true
        } else {
          scope.clip = false
        }
        return Unit
      }
      13.toByte() -> {
        val viewModel = first as CanvasViewModel
        val sheet = fourth as MutableState<CanvasUiState>
        val pickFor = second as ManagedActivityResultLauncher<*, *>
        val pickTarget = third as MutableState<*>
        val point = input as NormalizedPoint
        // With no image, text or shape tool active, a tap either puts down the words being written
        // or places something at the point.
        if (!sheet.value.imageTool && !sheet.value.textTool && !sheet.value.shapeTool) {
          if (sheet.value.writing != null) {
            viewModel.putDownWords()
          } else if (sheet.value.choosingImageSpot) {
            viewModel.placementTap(point)
            CutAlign.`CanvasScreen$pickForTool`(viewModel, pickFor, pickTarget)
          } else {
            viewModel.placementTap(point)
          }
        } else {
          val uiState = viewModel._uiState
          val value = uiState.value
          val shapeTool = value.shapeTool
          val imageTool = value.imageTool
          var tap = ToolTap.NOTHING
          // Taps are ignored while posting or importing a photo; the tap stays NOTHING in that
          // case.
          if (!value.posting && !value.importingPhoto) {
            val aspectRatio = value.draft.background.aspectRatio
            val activeSticker = value.activeSticker
            // A tap inside the sticker already in hand, widened by its frame margin, does nothing
            // here.
            if (activeSticker == null || !activeSticker.covers(point, aspectRatio, CanvasViewModel.frameMargin(activeSticker))) {
              // While typing, a tap anywhere outside the active sticker finishes the writing
              // instead of choosing a target.
              if (!value.typing) {
                // Topmost other sticker of the current tool's kind under the tap
                val target = value.editableStickers.lastOrNull { sticker ->
                  val shape = sticker.shape
                  // The target must be a different sticker of the tool's kind: with an image in
                  // the image tool, a shape in the shape tool, or text otherwise. Shaped stickers
                  // are hit-tested on their outline with tolerance 0.03, and the others by their
                  // frame.
                  sticker.stickerId != activeSticker?.stickerId &&
                    (if (imageTool) sticker.hasImage else if (shapeTool) shape != null else sticker.text != null) &&
                    (if (shape != null) sticker.touchesOutline(point, aspectRatio, 0.03f, true)
                    else sticker.covers(point, aspectRatio, CanvasViewModel.frameMargin(sticker)))
                }
                // Whatever is in hand is put down first, so switching to another sticker never
                // leaves two held.
                val holding = activeSticker != null || value.writing != null
                if (holding) {
                  viewModel.putDownInHand()
                }
                if (target != null) {
                  val targetId = target.stickerId
                  viewModel.editSticker(targetId)
                  // The focus cue plays only if editSticker actually made the target active.
                  if (uiState.value.activeSticker?.stickerId == targetId) {
                    viewModel.feedback.play(Cue.FOCUSED)
                  }
                } else if (!holding && !shapeTool) {
                  if (imageTool) {
                    uiState.update { it.copy(imageSpot = point) }
                    tap = ToolTap.PICK_IMAGE
                  } else {
                    viewModel.placementTap(point)
                  }
                }
              } else {
                viewModel.finishWriting()
              }
            }
          }
          // The picker is opened only after the state update above has stored the image spot.
          when (tap) {
            ToolTap.NOTHING -> {
            }
            ToolTap.PICK_IMAGE -> CutAlign.`CanvasScreen$pickForTool`(viewModel, pickFor, pickTarget)
          }
        }
        return Unit
      }
      14.toByte() -> {
        val viewModel = first as CanvasViewModel
        val start = second as NewNoteStart?
        val onLeave = third as () -> Unit
        val sheet = fourth as MutableState<CanvasUiState>
        val uri = input as Uri?
        if (uri == null) {
          if (start != null && sheet.value.needsBackground) {
            viewModel.discardDraft()
            onLeave()
          }
        } else {
          viewModel.choosePhoto(uri.toString())
        }
        return Unit
      }
      15.toByte() -> {
        val underlay = first as FillUnderlay
        val marks = second as List<*>
        val limit = third as Int?
        val bandRef = fourth as AtomicReference<FillUnderlay.Band>
        val rect = input as Rect
        // Builds the fill band for this rectangle and advances it over the marks up to the
        // optional limit.
        val band = FillUnderlay.Band(underlay, rect, 2)
        band.advance(marks, limit, HomeLayoutLambda(29.toByte()))
        // The finished band is stored in the atomic reference, so the caller can read it after
        // this lambda runs.
        bandRef.set(band)
        return Unit
      }
      16.toByte() -> {
        val context = first as Context
        val text = second as String
        val pendingPath = fourth as MutableState<String?>
        val name = third as String
        val granted = input as Boolean
        val path = pendingPath.value
        // The pending path is cleared before acting, so each path is used by at most one
        // permission result.
        pendingPath.value = null
        // The GIF is saved only if a path was pending and permission was granted. A denial shows
        // the text as a short toast, and with no pending path nothing happens.
        if (path != null && granted) {
          MaskEdge.`GifOverlays$save`(context, name, text, path)
        } else if (path != null) {
          Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
        return Unit
      }
      17.toByte() -> {
        val stickers = first as List<*>
        val viewModel = second as StickerStudioViewModel
        val onPick = third as Function1<*, *>
        val state = fourth as MutableState<*>
        val content = input as LazyGridIntervalContent
        val key = FrameWheelLambda(12.toByte())
        // Adds one grid cell per sticker. Keys and content types are built from the same list that
        // sizes the grid.
        content.`items$1`(
          stickers.size,
          `Latch$await$2$2`(key, stickers, 13.toByte()),
          PeopleTabItemsLambda(stickers, 2.toByte()),
          ComposableLambdaImpl(-1117249557, true, StickerLibraryItemsContent(stickers, viewModel, onPick, state)),
        )
        return Unit
      }
      18.toByte() -> {
        val strokes = first as SnapshotStateList<PictureStroke>
        val scope = second as PointerInputScope
        val color = third as ParcelableSnapshotMutableIntState
        val width = fourth as MutableState<Float>
        val offset = input as Offset
        val colorValue = color.intValue
        val widthValue = width.value
        // Appends a new one-point stroke to the list, using the current color and width. The point
        // is normalized against the input area's width only.
        strokes.add(PictureStroke(widthValue, colorValue, listOf(normalized(scope.size.width, offset))))
        return Unit
      }
      19.toByte() -> {
        val scope = first as PointerInputScope
        val color = second as ParcelableSnapshotMutableIntState
        val width = fourth as MutableState<Float>
        val inProgress = third as MutableState<PictureStroke?>
        val offset = input as Offset
        val colorValue = color.intValue
        val widthValue = width.value
        // Starts the stroke in progress from the same values, replacing any previous in-progress
        // stroke instead of adding to the list.
        inProgress.value = PictureStroke(widthValue, colorValue, listOf(normalized(scope.size.width, offset)))
        return Unit
      }
      20.toByte() -> {
        val members = first as ArrayList<*>
        val state = fourth as MutableState<*>
        val groupState = second as GroupUiState
        val onAction = third as Function1<*, *>
        val content = input as LazyListIntervalContent
        // An empty member list adds one placeholder item. The items call below then adds zero
        // rows.
        if (members.isEmpty()) {
          content.item(content = ComposableLambdaImpl(1164271073, true, AdminScreenLambda(state, 14.toByte())))
        }
        val key = FrameWheelLambda(24.toByte())
        content.items(
          members.size,
          `Latch$await$2$2`(key, members, 18.toByte()),
          `AndroidPopup_androidKt$SimpleStack$1$1$3`(members, 2.toByte()),
          ComposableLambdaImpl(802480018, true, PeopleTabItemsContent(members, groupState, onAction, 1.toByte())),
        )
        return Unit
      }
      21.toByte() -> {
        val label = first as String?
        val actions = second as List<CustomAccessibilityAction>
        val tileActions = third as TileActions
        val tile = fourth as HomeTile
        val receiver = input as SemanticsPropertyReceiver
        // The semantic click uses the given label and runs the tile's click action through
        // HomeScreenLambda.
        receiver.onClick(label, HomeScreenLambda(tileActions, tile, 6.toByte()))
        // The tile's custom accessibility actions replace any set earlier on this receiver.
        receiver.customActions = actions
        return Unit
      }
      22.toByte() -> {
        val lifted = first as Ref.BooleanRef
        val gesture = fourth as MutableState<TileGesture>
        val down = second as PointerInputChange
        val pressed = third as MutableState<Boolean>
        val offset = input as Offset
        // The first drag event lifts the tile from where the press started
        if (!lifted.element) {
          lifted.element = true
          pressed.value = false
          gesture.value.lift(down.position)
        }
        // Every drag event, the first included, moves the carried tile to the new offset.
        gesture.value.carry(offset)
        return Unit
      }
      else -> {
        // The four sets hold ids of strokes, stickers, fills and edits to hide from each peer's
        // session canvas.
        val hiddenStrokeIds = first as Set<Any?>
        val hiddenStickerIds = second as Set<Any?>
        val hiddenFillIds = third as Set<Any?>
        val hiddenEditIds = fourth as Set<Any?>
        val sessionCanvas = input as SessionCanvas
        val visible = sessionCanvas.byPeer.mapValues { (_, peer: PeerStrokes) ->
          val strokes = peer.strokes
          // In-progress strokes are filtered by stroke id only.
          val inProgress = strokes.inProgress.filter { !hiddenStrokeIds.contains(it.strokeId) }
          // Each kind of completed mark is checked against its own set. For example, an Ink mark
          // is hidden when its stroke id is in the first set, even if a sticker shares that id.
          val completedMarks = strokes.completedMarks.filter { mark ->
            val hidden = when (mark) {
              is Mark.Ink -> hiddenStrokeIds.contains(mark.stroke.strokeId)
              is Mark.Image -> hiddenStickerIds.contains(mark.sticker.stickerId)
              is Mark.Fill -> hiddenFillIds.contains(mark.fill.fillId)
              is Mark.Restyle -> hiddenEditIds.contains(mark.edit.editId)
            }
            !hidden
          }
          // Each peer is copied with only its visible strokes, so the input canvas is not changed.
          peer.copy(strokes = RemoteStrokes(inProgress, completedMarks))
        }.filter { (_, peer) ->
          peer.strokes.inProgress.isNotEmpty() || peer.strokes.completedMarks.isNotEmpty()
        }
        // Peers left with no in-progress strokes and no completed marks are dropped. A peer whose
        // only mark was hidden is absent from the result.
        return SessionCanvas(visible)
      }
    }
  }
}
