/*
 * Composable body whose two branches are chosen by classId, which depends on the constructor used.
 * The status branch shows one of three labels: a clickable could-not-save and retry label for the
 * user's own blocked comment, a sending label for the user's own comment that is not yet SAVED or
 * LIVE, or otherwise a time relative to now. The handle branch places SelectionHandleIcon inside a
 * sized row when a size is given and directly on the caller's modifier otherwise. In both handle
 * paths it remembers a lambda built from the OffsetProvider. subject, handler and now mean
 * different things per branch and are cast on each invoke.
 */
package app.pritanix.feature.canvas

import android.text.format.DateUtils
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.selection.`AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda5`
import androidx.compose.foundation.text.selection.OffsetProvider
import androidx.compose.foundation.text.selection.SimpleLayoutKt
import androidx.compose.material3.TextKt
import androidx.compose.material3.Typography
import androidx.compose.material3.TypographyKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpSize
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.comment.CommentState
import app.pritanix.staging.R
import kotlin.io.ByteStreamsKt

// classId 0 shows a comment's status line, classId 1 draws a selection handle.
class CommentStatusLambda private constructor(
    val classId: Byte,
    val mine: Boolean,
    val subject: Any,
    val handler: Any,
    val now: Long,
) : Function2<GapComposer, Int, Unit> {

  /**
   * In this branch, now carries the handle's packed DpSize, stored in the same field the status
   * branch uses for the current time.
   */
  constructor(now: Long, mine: Boolean, modifier: Modifier, anchor: OffsetProvider) :
      this(1, mine, modifier, anchor, now)

  /**
   * Stores the comment as subject and the retry callback as handler.
   */
  constructor(mine: Boolean, comment: Comment, onRetry: Function0<Unit>, now: Long) :
      this(0, mine, comment, onRetry, now)

  override fun invoke(like: GapComposer, key: Int) {
    val handler = handler
    val subject = subject
    val mine = mine
    when (classId.toInt()) {
      0 -> {
        val comment = subject as Comment
        @Suppress("UNCHECKED_CAST")
        val onRetry = handler as Function0<Unit>
        if (like.shouldExecute(key and 1, key and 3 != 2)) {
          // Only the user's own blocked comments get the error label. Another user's blocked
          // comment falls through to the timestamp.
          if (mine && comment.state == CommentState.BLOCKED) {
            // Each status kind opens a replace group with its own key and closes it with
            // end(false), so switching kinds replaces that group's contents.
            like.startReplaceGroup(-393405714)
            // Joins the two string resources with a middle dot.
            val text = ByteStreamsKt.stringResource(R.string.comments_could_not_save, like) +
                " \u00b7 " + ByteStreamsKt.stringResource(R.string.comments_retry, like)
            val labelSmall = (like.consume(TypographyKt.LocalTypography) as Typography).labelSmall
            val color = NibiColors.Danger
            // The 48 dp minimum height keeps the retry label tappable. A click calls onRetry.
            TextKt.Text_Nvy7gAk(text,
                SizeKt.`wrapContentHeight$default`(ImageKt.`clickable_oSLSa3U$default`(
                    SizeKt.`defaultMinSize_VpY3zN4$default`(0.0f, 48.0f, 1), false, null, Role(0), onRetry, 11), 2),
                color, 0L, null, 0L, null, 0L, 0, false, 0, 0, labelSmall, like, 0, 0, 131064)
            like.end(false)
          } else {
            if (mine) {
              val state = comment.state
              // Reaching here means the comment is the user's own and not BLOCKED, so any state
              // other than SAVED or LIVE shows the sending label in Warning.
              if (state != CommentState.SAVED && state != CommentState.LIVE) {
                like.startReplaceGroup(-392799974)
                val text = ByteStreamsKt.stringResource(R.string.comments_sending, like)
                val labelSmall = (like.consume(TypographyKt.LocalTypography) as Typography).labelSmall
                TextKt.Text_Nvy7gAk(text, null, NibiColors.Warning, 0L, null, 0L, null, 0L, 0, false,
                    0, 0, labelSmall, like, 0, 0, 131066)
                like.end(false)
                // Returns after closing its own group, so the timestamp path is skipped.
                return
              }
            }
            like.startReplaceGroup(-392589856)
            val clientCreatedAt = comment.clientCreatedAt
            val now = now
            val text: String
            // Under a minute old reads as "just now", otherwise as a relative time span.
            if (now - clientCreatedAt < 60_000L) {
              like.startReplaceGroup(-1611831203)
              text = ByteStreamsKt.stringResource(R.string.comments_just_now, like)
              like.end(false)
            } else {
              // An empty group is opened and closed so this outcome also keeps a group at this
              // position, as the just-now path does.
              like.startReplaceGroup(-1611822883)
              like.end(false)
              // The 60_000 ms minimum resolution rounds spans to whole minutes or coarser. A
              // comment created 5 minutes before now yields a minutes-ago string.
              text = DateUtils.getRelativeTimeSpanString(clientCreatedAt, now, 60_000L, 262_144).toString()
            }
            val labelSmall = (like.consume(TypographyKt.LocalTypography) as Typography).labelSmall
            TextKt.Text_Nvy7gAk(text, null, NibiColors.TextMuted, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                labelSmall, like, 0, 0, 131066)
            like.end(false)
          }
        } else {
          like.skipToGroupEnd()
        }
      }
      else -> {
        val modifier = subject as Modifier
        val provider = handler as OffsetProvider
        if (like.shouldExecute(key and 1, key and 3 != 2)) {
          // now holds the packed DpSize here, not a time.
          val size = now
          val empty = Composer.Empty
          // The handle is laid out in a row only when its size is specified.
          if (size != 9205357640488583168L) {
            like.startReplaceGroup(3458246)
            // mine chooses Right_2 over Left_2 as the row's arrangement.
            val arrangement = if (mine) OffsetKt.Right_2 else OffsetKt.Left_2
            // The size's width and height become the row's required minimum width and height.
            val sizedModifier = SizeKt.`requiredSizeIn_qDBjuR0$default`(modifier,
                DpSize.getWidth_D9Ej5fM(size), DpSize.getHeight_D9Ej5fM(size), 0.0f, 0.0f, 12)
            val rowPolicy = RowKt.rowMeasurePolicy(arrangement, Alignment.Top, like, 0)
            val hashCode = like.compositeKeyHashCode.hashCode()
            val map = like.currentCompositionLocalScope()
            val materialized = ZIndexModifierKt.materializeModifier(like, sizedModifier)
            // Pairs with end(true) below. The row node is created on first insertion and reused
            // afterward.
            like.startReusableNode()
            if (like.inserting) {
              like.createNode(LayoutNode.Constructor)
            } else {
              like.useNode()
            }
            Updater.set_impl(like, rowPolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(like, map, ComposeUiNode.SetResolvedCompositionLocals)
            Updater.set_impl(like, hashCode, ComposeUiNode.SetCompositeKeyHash)
            Updater.reconcile_impl(like)
            Updater.set_impl(like, materialized, ComposeUiNode.SetModifier)
            // The lambda is rebuilt only when the provider instance changes or nothing has been
            // remembered yet, so recomposing with the same provider reuses it.
            val changedInstance = like.changedInstance(provider)
            var remembered = like.rememberedValue()
            if (changedInstance || remembered === empty) {
              // Built with 0 here and with 1 in the unsized path, and each is remembered inside
              // its own replace group.
              remembered = `AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda5`(provider, 0.toByte())
              like.updateRememberedValue(remembered)
            }
            // The icon gets a bare Modifier because the sizing already sits on the enclosing row.
            SimpleLayoutKt.SelectionHandleIcon(6, like, Modifier, remembered as Function0<*>, mine)
            like.end(true)
            // end(true) closes the row node, then end(false) closes the replace group of the sized
            // path.
            like.end(false)
          } else {
            like.startReplaceGroup(4389176)
            val changedInstance = like.changedInstance(provider)
            var remembered = like.rememberedValue()
            if (changedInstance || remembered === empty) {
              remembered = `AndroidSelectionHandles_androidKt$$ExternalSyntheticLambda5`(provider, 1.toByte())
              like.updateRememberedValue(remembered)
            }
            // Without a size, the caller's modifier goes straight to the icon.
            SimpleLayoutKt.SelectionHandleIcon(0, like, modifier, remembered as Function0<*>, mine)
            like.end(false)
          }
        } else {
          like.skipToGroupEnd()
        }
      }
    }
  }
}
