/*
 * Drives the shared Animatable to a target and timing picked by classId, and run suspends until
 * that animation ends. Most cases go to 1f or 0f, but case 6 moves relative to the current value
 * and case 10 rounds it, so those results depend on the value at call time. A later animateTo on
 * the same Animatable cancels a running one.
 */
package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import kotlin.math.roundToInt

internal class CarouselEntranceAnimation(
    val entrance: Animatable<Float, AnimationVector1D>,
    val classId: Byte,
    ) {
    suspend fun run() {
        // Any classId not listed here falls to the else branch, which goes to 1f over 300 ms.
        when (classId.toInt()) {
            11 -> {
                entrance.animateTo(1f, tween(durationMillis = 150))
            }

            0 -> {
                entrance.animateTo(1f, tween(durationMillis = 250))
            }

            4 -> {
                entrance.animateTo(1f, tween(durationMillis = 260))
            }

            6 -> {
                // The target is relative: from 15f it ends at 4f, and each further call moves 11
                // lower with no clamp.
                entrance.animateTo(entrance.value - 11f, tween(durationMillis = 260))
            }

            5 -> {
                entrance.animateTo(0f, tween(durationMillis = 130))
            }

            // Example: 2.6f settles at 3f and 2.4f at 2f. Only damping is set, so stiffness stays
            // at the spring default.
            10 -> {
                // Settle on the nearest whole step.
                entrance.animateTo(
                    entrance.value.roundToInt().toFloat(),
                    spring(
                        dampingRatio = 0.85f,
                    ),
                )
            }

            1 -> {
                // With no spec given, animateTo uses its default spring.
                entrance.animateTo(0f)
            }

            7 -> {
                entrance.animateTo(
                    0f,
                    tween(durationMillis = 180, easing = FastOutSlowInEasing),
                )
            }

            3 -> {
                entrance.animateTo(0f, tween(durationMillis = 200))
            }

            // Damping below 1 lets the value overshoot 0f and swing back. 0.6 swings more than the
            // 0.7 and 0.85 used by cases 2 and 12.
            8 -> {
                entrance.animateTo(
                    0f,
                    spring(
                        dampingRatio = 0.6f,
                    ),
                )
            }

            12 -> {
                entrance.animateTo(
                    0f,
                    spring(
                        dampingRatio = 0.85f,
                        stiffness = 380f,
                    ),
                )
            }

            2 -> {
                entrance.animateTo(
                    0f,
                    spring(
                        dampingRatio = 0.7f,
                        stiffness = Spring.StiffnessMediumLow,
                    ),
                )
            }

            9 -> {
                // This uses the same default spring as case 1, so cases 1 and 9 animate alike.
                entrance.animateTo(0f)
            }

            else -> {
                entrance.animateTo(1f, tween(durationMillis = 300))
            }
        }
    }
}
