/*
 * Implements one Function1 whose behaviour is chosen by a byte tag. invoke casts the captured
 * object and the argument to the types its branch expects and then runs that branch, so each
 * instance must be built with a tag and a captured value that match. The branches cover drawing,
 * text-input connection teardown, semantics, font resolution, edit-command logging, credential
 * error dispatch, data-store shutdown, navigation, view-model updates and canvas icon drawing.
 * Most branches return Unit, and a few return a value such as a string, a copied data object or a
 * float. Instances share no state beyond what the captured object holds.
 */
@file:Suppress("UNCHECKED_CAST")

package androidx.room

import android.content.Context
import android.graphics.PointF
import android.net.Uri
import android.os.CancellationSignal

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticOutline0`
import androidx.compose.ui.focus.FocusOwner
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.platform.GraphicsLayerOwnerLayer
import androidx.compose.ui.platform.InputMethodSession
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import androidx.compose.ui.text.font.TypefaceRequest
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.DeleteAllCommand
import androidx.compose.ui.text.input.DeleteSurroundingTextCommand
import androidx.compose.ui.text.input.DeleteSurroundingTextInCodePointsCommand
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.FinishComposingTextCommand
import androidx.compose.ui.text.input.NullableInputConnectionWrapperApi25
import androidx.compose.ui.text.input.SetComposingRegionCommand
import androidx.compose.ui.text.input.SetComposingTextCommand
import androidx.compose.ui.text.input.SetSelectionCommand
import androidx.compose.ui.unit.Density
import androidx.compose.ui.viewinterop.BringIntoViewNode
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.playservices.controllers.identityauth.beginsignin.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.identityauth.beginsignin.`CredentialProviderBeginSignInController$$ExternalSyntheticLambda5`
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.`CredentialProviderGetSignInIntentController$$ExternalSyntheticLambda5`
import androidx.datastore.core.DataStoreImpl
import androidx.datastore.core.FileStorageConnection
import androidx.datastore.core.Final
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.Navigator
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase

import app.pritanix.`MainViewModel$2`
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.drawing.StyleEdit
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.feedback.Cue
import app.pritanix.domain.feedback.Feedback
import app.pritanix.feature.canvas.`ColourPickerViewModel$used$1`
import app.pritanix.feature.canvas.`CommentsUiKt$$ExternalSyntheticLambda23`
import app.pritanix.feature.canvas.CutAlign
import app.pritanix.feature.canvas.CutShape
import app.pritanix.feature.canvas.FanRow
import app.pritanix.feature.canvas.FanRowMotion
import app.pritanix.feature.canvas.NoteHistoryViewModel
import app.pritanix.feature.canvas.TextWriting
import app.pritanix.feature.conversations.GroupViewModel
import app.pritanix.feature.conversations.NewGroupViewModel
import app.pritanix.feature.invitations.`InviteScreenKt$InviteScreen$lambda$20$lambda$19$$inlined$onPauseOrDispose$1`
import app.pritanix.feature.invitations.InviteViewModel
import app.pritanix.feature.live.wire.EnvelopeDto
import app.pritanix.feature.live.wire.StyleEditDto
import app.pritanix.renderer.GpuCanvasView
import app.pritanix.renderer.GpuFrameView
import app.pritanix.renderer.GpuFrameView.Ring
import app.pritanix.settings.`StylusSettingsPageKt$EjectRow$lambda$24$lambda$23$$inlined$onPauseOrDispose$1`

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Shared one-argument lambda; [classId] selects which body runs on the [captured] value.
 */
public class RoomDatabaseExternalSyntheticLambda0 public constructor(
    public val captured: Any?,
    public val classId: Byte
) : Function1<Any?, Any?> {

    /**
     * Accepts an extra argument and discards it; only captured and classId are kept, so the extra
     * value never reaches invoke.
     */
    public constructor(captured: Any?, extra: Any?, classId: Byte) : this(captured, classId)

    /**
     * Any classId not matched by 0 through 28 falls to the final branch, which expects an
     * EnvelopeDto input and a StyleEdit capture; a capture or input of the wrong type fails with
     * ClassCastException at the cast.
     */
    override fun invoke(input: Any?): Any? = when (classId) {
        0.toByte() -> {
          captured as RoomDatabase
          input as DatabaseConfiguration
          throw NotImplementedError()
        }
        1.toByte() -> {
          // Forwards the draw scope's canvas and graphics layer to the layer's draw block; a null
          // drawBlock makes this a no-op.
          val layer = captured as GraphicsLayerOwnerLayer
          val scope = input as DrawScope
          val canvas = scope.drawContext.canvas
          layer.drawBlock?.invoke(canvas, scope.drawContext.graphicsLayer)
          Unit
        }
        2.toByte() -> {
          val session = captured as InputMethodSession
          val wrapper = input as NullableInputConnectionWrapperApi25
          // Closes the wrapped connection once and clears the reference, so a second call for the
          // same wrapper skips the close.
          val delegate = wrapper.delegate
          if (delegate != null) {
            delegate.closeConnection()
            wrapper.delegate = null
          }
          val connections = session.connections
          // Matches by equality rather than identity and removes only the first match, so a
          // duplicate entry stays in the list.
          val index = connections.indexOfFirst { connection -> (connection as Any?) == wrapper }
          if (index >= 0) {
            connections.removeAt(index)
          }
          // Runs whenever the list ends up empty, including when the wrapper was not found in it.
          if (connections.size == 0) {
            session.onAllConnectionsClosed.invoke()
          }
          Unit
        }
        3.toByte() -> {
          val signal = captured as CancellationSignal
          // Only a non-null throwable cancels the signal; null leaves it untouched.
          if (input as Throwable? != null) {
            signal.cancel()
          }
          Unit
        }
        4.toByte() -> {
          (input as SemanticsPropertyReceiver).role = captured as Role
          Unit
        }
        5.toByte() -> {
          // Reads the current value from the captured provider on each call, appends it to the
          // list and returns true; the provider must yield a Float or the cast throws.
          val valueProvider = captured as () -> Any?
          (input as MutableList<Float>).add(valueProvider.invoke() as Float)
          true
        }
        6.toByte() -> {
          val resolver = captured as FontFamilyResolverImpl
          val request = input as TypefaceRequest
          // Re-resolves the request with its font family set to null while keeping weight, style,
          // synthesis and cache key, and returns the resolved value.
          resolver.resolve(
            TypefaceRequest(
              null,
              request.fontWeight,
              request.fontStyle,
              request.fontSynthesis,
              request.resourceLoaderCacheKey
            )
          ).value
        }
        7.toByte() -> {
          val command = input as EditCommand
          // Marks the command that is the same instance as the captured one with " > "; others get
          // three spaces so the lines stay aligned.
          val prefix = if (captured === command) " > " else "   "
          // Text-carrying commands report only the text length, so their content is not printed;
          // e.g. committing "hello" with cursor 1 gives CommitTextCommand(text.length=5,
          // newCursorPosition=1).
          val description = when (command) {
            is CommitTextCommand ->
              "CommitTextCommand(" +
                "text.length=${command.annotatedString.text.length}, " +
                "newCursorPosition=${command.newCursorPosition})"
            is SetComposingTextCommand ->
              "SetComposingTextCommand(" +
                "text.length=${command.annotatedString.text.length}, " +
                "newCursorPosition=${command.newCursorPosition})"
            is SetComposingRegionCommand -> command.toString()
            is DeleteSurroundingTextCommand -> command.toString()
            is DeleteSurroundingTextInCodePointsCommand -> command.toString()
            is SetSelectionCommand -> command.toString()
            is FinishComposingTextCommand -> "FinishComposingTextCommand()"
            is DeleteAllCommand -> "DeleteAllCommand()"
            else -> "Unknown EditCommand: " + (
              command::class.simpleName
                ?: "{anonymous EditCommand}"
            )
          }
          prefix + description
        }
        8.toByte() -> {
          (captured as LayoutNode).density = input as Density
          Unit
        }
        9.toByte() -> {
          val node = captured as BringIntoViewNode
          val rect = input as Rect
          // Launches the coroutine only while the node is attached; a detached node drops the
          // rectangle.
          if (node.isAttached) {
            node.coroutineScope.launch(
              block = `MainViewModel$2`(node, rect, null, 7.toByte()) as suspend CoroutineScope.() -> Unit
            )
          }
          Unit
        }
        10.toByte() -> {
          val controller = captured as CredentialProviderBeginSignInController
          val exception = input as GetCredentialException
          // Reports the credential error on the controller's executor rather than on the calling
          // thread.
          controller.executor.execute(
            `CredentialProviderBeginSignInController$$ExternalSyntheticLambda5`(
              controller,
              exception,
              0.toByte()
            )
          )
          Unit
        }
        11.toByte() -> {
          val controller = captured as CredentialProviderGetSignInIntentController
          val exception = input as GetCredentialException
          // Same dispatch as branch 10 but for the sign-in-intent controller, with its own tag for
          // the posted task.
          controller.executor.execute(
            `CredentialProviderGetSignInIntentController$$ExternalSyntheticLambda5`(
              controller,
              exception,
              2.toByte()
            )
          )
          Unit
        }
        12.toByte() -> {
          val dataStore = captured as DataStoreImpl<Any?>
          // Checks isInitialized before reading value, so shutting down never creates a storage
          // connection just to close it.
          val storageConnectionDelegate = dataStore.storageConnectionDelegate
          // A non-null error is stored in the in-memory cache as a Final state before the
          // connection closes.
          val exception = input as Throwable?
          if (exception != null) {
            dataStore.inMemoryCache.tryUpdate(Final(exception))
          }
          if (storageConnectionDelegate.isInitialized()) {
            (storageConnectionDelegate.value as FileStorageConnection<*>).close()
          }
          Unit
        }
        13.toByte() -> {
          (captured as Job).cancel(null)
          Unit
        }
        14.toByte() -> {
          val navigator = captured as Navigator<NavDestination>
          val backStackEntry = input as NavBackStackEntry
          // Destination may be null; in that case no navigation happens and null is returned.
          val destination: NavDestination? = backStackEntry.destination
          var newEntry: NavBackStackEntry? = null
          if (destination != null) {
            val args = backStackEntry.arguments
            // A null result from navigate also leaves newEntry null.
            val navigatedDestination = navigator.navigate(destination, args, null, null)
            if (navigatedDestination != null) {
              // When the navigator lands on the same destination the original entry is reused;
              // otherwise a new entry is created with the destination's default arguments merged
              // into the old arguments.
              newEntry = if (navigatedDestination == destination) {
                backStackEntry
              } else {
                navigator.state.createBackStackEntry(
                  navigatedDestination,
                  navigatedDestination.addInDefaultArgs(backStackEntry.arguments)
                )
              }
            }
          }
          newEntry
        }
        15.toByte() -> {
          (captured as RoomConnectionManager).supportDatabase = input as FrameworkSQLiteDatabase
          Unit
        }
        16.toByte() -> {
          (captured as FocusOwner).clearFocus()
          Unit
        }
        // Returns a copy of the text state with only its font replaced; the input object itself is
        // not changed.
        17.toByte() -> (input as TextWriting).copy(font = captured as TextFont)
        18.toByte() -> {
          val layer = captured as GraphicsLayer
          val scope = input as LayoutNodeDrawScope
          with(scope) {
            // Records the content into the layer before drawing the layer into this scope.
            layer.record(
              block = `CommentsUiKt$$ExternalSyntheticLambda23`(scope, 0.toByte()) as DrawScope.() -> Unit
            )
          }
          scope.drawLayer(layer)
          Unit
        }
        19.toByte() -> {
          // getValue throws NoSuchElementException when the row has no animatable in alphas;
          // otherwise the animated value is returned as a Float.
          val motion = captured as FanRowMotion
          val row = input as FanRow
          ((motion.alphas.getValue(row) as Animatable<*, *>).value as Number).toFloat()
        }
        20.toByte() -> {
          // The context is only type-checked; the captured view is returned as is.
          input as Context
          captured as GpuCanvasView
        }
        21.toByte() -> {
          val model = captured as NoteHistoryViewModel
          val value = input as Float
          // update applies the change atomically, retrying if the state changes meanwhile, so only
          // scrubPosition is replaced.
          model._uiState.update { state -> state.copy(scrubPosition = value) }
          Unit
        }
        22.toByte() -> {
          (input as GpuFrameView).ring = captured as Ring
          Unit
        }
        23.toByte() -> {
          // true plays the clear-building cue and false stops it.
          if (input as Boolean)
            (captured as Feedback).play(Cue.CLEAR_BUILDING)
          else
            (captured as Feedback).stop(Cue.CLEAR_BUILDING)
          Unit
        }
        24.toByte() -> {
          val shape = captured as CutShape
          val scope = input as DrawScope
          // The polygon is computed between corners (0,0) and (1,1), then each point is mapped
          // into the icon's coordinates below.
          val points = CutAlign.cutShapePolygon(shape, PointF(0f, 0f), PointF(1f, 1f))
          // Size of one cell of a 24-unit icon grid.
          val gridUnit = scope.size.width / 24f
          val path = Path()
          points.forEachIndexed { index, point ->
            val offset = Offset(
              `ClickableKt$$ExternalSyntheticOutline0`.`m$1`(point.x, 18f, 3f, gridUnit),
              `ClickableKt$$ExternalSyntheticOutline0`.`m$1`(point.y, 18f, 3f, gridUnit)
            )
            // The first point starts the path and each later point adds a straight edge; close()
            // joins the last point back to the first.
            if (index == 0) {
              path.moveTo(offset.x, offset.y)
            } else {
              path.lineTo(offset.x, offset.y)
            }
          }
          path.close()
          // Stroke width scales with the icon: a 48-pixel-wide scope gives a grid unit of 2 and a
          // stroke of 3.5 pixels, with round caps and joins.
          scope.drawPath(
            path,
            NibiColors.TextPrimary,
            style = Stroke(width = gridUnit * 1.75f, cap = StrokeCap.Round, join = StrokeJoin.Round)
          )
          Unit
        }
        25.toByte() -> {
          val model = captured as GroupViewModel
          // Nothing is launched for an empty conversation id, but the returned object is still
          // created.
          if (model.conversationId.isNotEmpty()) {
            // Increments generation before launching and passes the new number to the coroutine.
            val generation = ++model.generation
            model.viewModelScope.launch(
              block = `ColourPickerViewModel$used$1`(model, generation, null, 7.toByte()) as suspend CoroutineScope.() -> Unit
            )
          }
          `StylusSettingsPageKt$EjectRow$lambda$24$lambda$23$$inlined$onPauseOrDispose$1`()
        }
        26.toByte() -> {
          val model = captured as NewGroupViewModel
          // A null uri is ignored; otherwise its string form is passed to choosePicture.
          val uri = input as Uri?
          if (uri != null) {
            model.choosePicture(uri.toString())
          }
          Unit
        }
        27.toByte() -> {
          (captured as InviteViewModel).refresh()
          `InviteScreenKt$InviteScreen$lambda$20$lambda$19$$inlined$onPauseOrDispose$1`()
        }
        28.toByte() -> {
          val scale = captured as Ref.FloatRef
          val scope = input as ReusableGraphicsLayerScope
          // Applies the same factor to both axes with the origin at the top-left corner, so
          // scaling by 0.5 keeps the top-left fixed and shrinks toward it.
          scope.scaleX = scale.element
          scope.scaleY = scale.element
          scope.transformOrigin = TransformOrigin(0f, 0f)
          Unit
        }
        else -> {
          // Returns a copy of the envelope whose styleEdit is rebuilt from the edit's colour, edit
          // id, author user, author device and target.
          val envelope = input as EnvelopeDto
          val edit = captured as StyleEdit
          envelope.copy(
            styleEdit = StyleEditDto(
              edit.colorArgb,
              edit.editId,
              edit.authorUserId,
              edit.authorDeviceId,
              edit.targetId
            )
          )
        }
    }
}
