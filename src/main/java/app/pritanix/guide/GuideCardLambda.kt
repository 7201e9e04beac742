/*
 * Dispatches on classId to one of several small bodies: semantics setters, key selectors that
 * return ids or names, a keyframes animation config, three Canvas drawing routines, concurrent
 * collection factories and a navigation options block. An instance is bound to one behavior when
 * it is built. invoke casts its argument to the type its branch needs, so a mismatched argument
 * throws ClassCastException. Branches that only have side effects return Unit.
 */
package app.pritanix.guide

import androidx.compose.animation.core.KeyframesSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.unit.dp
import androidx.navigation.NavOptionsBuilder

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.friend.FriendRequest
import app.pritanix.domain.invitation.Relationship
import app.pritanix.domain.partner.PartnerProposal
import app.pritanix.feature.conversations.Contributor

import java.util.concurrent.ConcurrentHashMap

/**
 * Any classId value with no listed branch falls through to the navigation branch at the end of
 * invoke.
 */
class GuideCardLambda(
    val classId: Byte,
) : Function1<Any?, Any?> {
  override fun invoke(p1: Any?): Any? {
    when (classId.toInt()) {
      0 -> {
        return Unit
      }

      1 -> {
        val receiver: SemanticsPropertyReceiver = p1 as SemanticsPropertyReceiver
        receiver.heading()
        return Unit
      }

      2 -> {
        val it: Contributor = p1 as Contributor
        return it.displayName
      }

      3 -> {
        @Suppress("UNCHECKED_CAST")
        val config: KeyframesSpec.KeyframesSpecConfig<Float> =
            p1 as KeyframesSpec.KeyframesSpecConfig<Float>
        with(config) {
          durationMillis = 2700
          // The scale rises from 0 to a 1.08 overshoot at 330 ms, dips to 0.97 at 440 ms, settles
          // at 1.0 at 550 ms, holds until 2200 ms and drops to 0 at 2400 ms. LinearEasing applies
          // only to the first segment.
          0.0f at 0 using LinearEasing
          1.08f at 330
          0.97f at 440
          1.0f at 550
          1.0f at 2200
          0.0f at 2400
        }
        return Unit
      }

      4 -> {
        val scope: DrawScope = p1 as DrawScope
        with(scope) {
          // This draws two stroke pairs mirrored about the centre, with sign -1 for the left side
          // and +1 for the right. On each side the first stroke slants outward and upward, and the
          // second is horizontal. For example, at density 1 with cx = 150 and sign = -1, the first
          // stroke runs from x = 72 to x = 58.
          val stroke: Float = 4.dp.toPx()
          val cx: Float = size.width / 2.0f
          val cy: Float = size.height / 2.0f
          val offset: Float = 70.dp.toPx()
          for (sign in listOf(-1.0f, 1.0f)) {
            var start = Offset(x = (8.dp.toPx() + offset) * sign + cx, y = cy - 28.dp.toPx())
            var end = Offset(x = (22.dp.toPx() + offset) * sign + cx, y = cy - 40.dp.toPx())
            drawLine(NibiColors.Moss, start = start, end = end, strokeWidth = stroke, cap = StrokeCap.Round)
            start = Offset(x = (12.dp.toPx() + offset) * sign + cx, y = cy - 8.dp.toPx())
            end = Offset(x = (28.dp.toPx() + offset) * sign + cx, y = cy - 8.dp.toPx())
            drawLine(NibiColors.Moss, start = start, end = end, strokeWidth = stroke, cap = StrokeCap.Round)
          }
        }
        return Unit
      }

      5, 6, 11, 12, 13, 16, 19, 21, 23 -> {
        val receiver: SemanticsPropertyReceiver = p1 as SemanticsPropertyReceiver
        receiver.heading()
        return Unit
      }

      7 -> {
        val it: FriendRequest = p1 as FriendRequest
        return it.requestId
      }

      8 -> {
        val it: FriendRequest = p1 as FriendRequest
        return it.requestId
      }

      9 -> {
        val it: PartnerProposal = p1 as PartnerProposal
        return it.requestId
      }

      10 -> {
        val it: Relationship = p1 as Relationship
        return it.relationshipId
      }

      14, 15, 17, 18, 20 -> {
        val receiver: SemanticsPropertyReceiver = p1 as SemanticsPropertyReceiver
        receiver.liveRegion = LiveRegionMode.Polite
        return Unit
      }

      22 -> {
        val scope: DrawScope = p1 as DrawScope
        // The gradient fades from the partner colour at 18% alpha in the centre to transparent at
        // half the shorter side, so the glow fills the inscribed circle.
        val partnerGlow: Color = NibiColors.Partner.copy(alpha = 0.18f)
        scope.drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(partnerGlow, Color.Transparent),
                center = scope.center,
                radius = scope.size.minDimension / 2.0f,
            ),
        )
        return Unit
      }

      24 -> {
        val scope: DrawScope = p1 as DrawScope
        with(scope) {
          val sw: Float = 4.dp.toPx()
          // The arm length scales with the shorter side. For example, a 200×300 px canvas gives
          // arm = 36 px.
          val arm: Float = size.minDimension * 0.18f
          val cut: Float = 10.dp.toPx()
          val w: Float = size.width
          val h: Float = size.height
          // Each corner with the directions its bracket arms point to
          val corners: List<Triple<Offset, Float, Float>> = listOf(
              Triple(Offset(x = 0.0f, y = 0.0f), 1.0f, 1.0f),
              Triple(Offset(x = w, y = 0.0f), -1.0f, 1.0f),
              Triple(Offset(x = 0.0f, y = h), 1.0f, -1.0f),
              Triple(Offset(x = w, y = h), -1.0f, -1.0f),
          )
          // Each path starts on one edge at arm distance from the corner and runs to cut distance.
          // It then curves through the corner point to cut distance along the other edge and ends
          // at arm distance. The signs keep every bracket inside the canvas; for example, on the
          // top-right corner of a 200 px wide canvas the horizontal arm ends at x = 164.
          for (corner in corners) {
            val x: Float = corner.first.x
            val y: Float = corner.first.y
            val signX: Float = corner.second
            val signY: Float = corner.third
            val path: Path = Path()
            path.moveTo(x, signY * arm + y)
            path.lineTo(x, signY * cut + y)
            path.quadraticBezierTo(x, y, signX * cut + x, y)
            path.lineTo(signX * arm + x, y)
            drawPath(path, color = NibiColors.Moss, style = Stroke(width = sw, cap = StrokeCap.Round))
          }
          val cy: Float = h / 2.0f
          // A thin white line at 60% alpha spans the middle 64% of the width at half height.
          drawLine(
              color = Color.White.copy(alpha = 0.6f),
              start = Offset(x = w * 0.18f, y = cy),
              end = Offset(x = w * 0.82f, y = cy),
              strokeWidth = 1.dp.toPx(),
          )
        }
        return Unit
      }

      25 -> {
        // Every call returns a new, empty thread-safe set, so callers never share an instance.
        return ConcurrentHashMap.newKeySet<Any>()
      }

      26 -> {
        // Like branch 25, each call returns a new map instance.
        return ConcurrentHashMap<Any, Any>()
      }

      27 -> {
        return Unit
      }

      28 -> {
        return Unit
      }

      else -> {
        val builder: NavOptionsBuilder = p1 as NavOptionsBuilder
        // This pops the back stack up to and including the "home" destination, so that entry is
        // removed as well.
        builder.popUpTo("home") { inclusive = true }
        return Unit
      }
    }
  }
}
