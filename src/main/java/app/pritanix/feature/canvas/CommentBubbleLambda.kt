/*
 * Composable body that holds one comment and a mine flag, with classId fixed by the constructor
 * used. One branch emits a layout node that clips, colors and pads a bubble around the comment
 * text. The other branch forwards the same comment and flag to HomeChatKt.HomeBubble. The mine
 * flag swaps both the background and the text color, so the user's own comments look different
 * from others.
 */
package app.pritanix.feature.canvas

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.ZIndexModifierKt
import androidx.compose.ui.draw.BlurKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.node.LayoutNode
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.comment.Comment
import app.pritanix.feature.conversations.HomeChatKt

// classId 0 draws the comment bubble box, classId 1 recomposes the home bubble.
class CommentBubbleLambda private constructor(
    val classId: Byte,
    val comment: Comment,
    val mine: Boolean,
) : Function2<GapComposer, Int, Unit> {

  /**
   * Selects the branch that delegates to HomeBubble.
   */
  constructor(comment: Comment, mine: Boolean, changed: Int) : this(1, comment, mine)

  /**
   * Selects the branch that builds the bubble box itself.
   */
  constructor(mine: Boolean, comment: Comment) : this(0, comment, mine)

  override fun invoke(like: GapComposer, key: Int) {
    val mine = mine
    val comment = comment
    when (classId.toInt()) {
      0 -> {
        // The body runs unless the composer reports that it may skip. When it skips,
        // skipToGroupEnd keeps the previous output.
        if (like.shouldExecute(key and 1, key and 3 != 2)) {
          // Modifier order matters here. Width is capped at 280 dp, then the shape is clipped to
          // 16 dp corners before the background so the fill is rounded. The 12 by 8 dp padding
          // comes last, so it falls inside the colored area.
          val modifier = OffsetKt.padding_VpY3zN4(
              ImageKt.background_bw27NRU(
                  BlurKt.clip(
                      SizeKt.`widthIn_VpY3zN4$default`(Modifier, 280.0f),
                      RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16.0f)),
                  if (mine) NibiColors.MossDeep else NibiColors.Paper,
                  ColorKt.RectangleShape),
              12.0f, 8.0f)
          val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
          val hashCode = like.compositeKeyHashCode.hashCode()
          val map = like.currentCompositionLocalScope()
          val materialized = ZIndexModifierKt.materializeModifier(like, modifier)
          // Pairs with end(true) below. A new LayoutNode is created on first insertion and the
          // existing one is reused on later compositions.
          like.startReusableNode()
          if (like.inserting) {
            like.createNode(LayoutNode.Constructor)
          } else {
            like.useNode()
          }
          // The measure policy, composition locals and key hash are set on the node before
          // reconcile, and the modifier is set after it, all before the text child is emitted.
          Updater.set_impl(like, policy, ComposeUiNode.SetMeasurePolicy)
          Updater.set_impl(like, map, ComposeUiNode.SetResolvedCompositionLocals)
          Updater.set_impl(like, hashCode, ComposeUiNode.SetCompositeKeyHash)
          Updater.reconcile_impl(like)
          Updater.set_impl(like, materialized, ComposeUiNode.SetModifier)
          // The text color contrasts with the background: TextPrimary on MossDeep for the user's
          // own comments, Background on Paper otherwise.
          TextKt.Text_Nvy7gAk(comment.body, null, if (mine) NibiColors.TextPrimary else NibiColors.Background, 0L,
              null, 0L, null, 0L, 0, false, 0, 0, null, like, 0, 0, 262138)
          like.end(true)
        } else {
          like.skipToGroupEnd()
        }
      }
      else -> {
        // HomeBubble runs in this composer with flags from updateChangedFlags(1) rather than the
        // incoming key.
        HomeChatKt.HomeBubble(comment, mine, like, Updater.updateChangedFlags(1))
      }
    }
  }
}
