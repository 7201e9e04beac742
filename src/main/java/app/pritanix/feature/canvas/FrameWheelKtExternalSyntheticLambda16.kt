/*
 * Builds content for two kinds of host, and each constructor fixes classId to one of them. Id 0
 * wraps a composable lambda for a Box. It computes whether the BoxScope changed, skips when it
 * may, and otherwise calls the lambda with the scope, the captured payload and the center tool
 * size. Id 1 emits a Glance streak badge, with a resource icon at 18 by 18 dp and a short white
 * bold day count, both built from the Streak's days.
 */
package app.pritanix.feature.canvas

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.glance.AndroidResourceImageProvider
import androidx.glance.GlanceModifier
import androidx.glance.ImageKt
import androidx.glance.layout.HeightModifier
import androidx.glance.layout.PaddingKt
import androidx.glance.layout.WidthModifier
import androidx.glance.text.FontWeight
import androidx.glance.text.TextKt
import androidx.glance.text.TextStyle
import androidx.glance.unit.Dimension.Dp as GlanceDp
import androidx.glance.unit.FixedColorProvider
import app.pritanix.domain.conversation.Streak
import app.pritanix.staging.R

class FrameWheelKtExternalSyntheticLambda16 private constructor(
    @JvmField val classId: Byte,
    @JvmField val number: Int,
    @JvmField val subject: Any?,
    @JvmField val payload: Any?,
) : Function3<Any?, Any?, Any?, Any?> {

    constructor(iconRes: Int, context: Context, streak: Streak) : this(1, iconRes, context, streak)

    constructor(content: ComposableLambdaImpl, payload: Any?, changed: Int) : this(0, changed, content, payload)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (classId.toInt()) {
            0 -> {
                val content = subject as ComposableLambdaImpl
                val boxScope = p1 as BoxScope
                val composer = p2 as GapComposer
                var changedFlags = p3 as Int
                // When bits 1 and 2 (mask 6) say nothing about the scope, they are filled in from
                // a direct check, 4 if the BoxScope changed and 2 if it did not.
                if ((changedFlags and 6) == 0) {
                    changedFlags = changedFlags or (if (composer.changed(boxScope)) 4 else 2)
                }
                // A masked value of 18 means the scope is unchanged and only bits 1 and 4 are set,
                // which lets the composer skip. Any other value runs the body.
                if (composer.shouldExecute(changedFlags and 1, (changedFlags and 0x13) != 18)) {
                    val size = RadialControlsKt.CenterToolSize
                    // The scope bits are passed through, and the 64 bit of the captured flags is
                    // carried over, for example a captured 64 gives ((64 shr 3) and 8) shl 3,
                    // which is 64.
                    val flags = (0xe and changedFlags) or (((number shr 3) and 8) shl 3)
                    content.invoke(boxScope, payload, Dp(size), composer, flags)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val context = subject as Context
                val streak = payload as Streak
                val composer = p2 as GapComposer
                val provider = AndroidResourceImageProvider(number)
                val resources = context.resources
                val days = streak.days
                // The day count both picks the plural form and fills its placeholder, so the
                // icon's description reads correctly for 1 day or many.
                val description = resources.getQuantityString(R.plurals.streak_days, days, streak.days)
                val modifier: GlanceModifier = WidthModifier(GlanceDp(18.0f))
                ImageKt.Image_GCr5PR4(provider, description, modifier.then(HeightModifier(GlanceDp(18.0f))), 0, composer, 0, 24)
                val text = context.getString(R.string.streak_days_short, streak.days)
                val style = TextStyle(FixedColorProvider(Color.White), 13.sp, FontWeight(700))
                TextKt.Text(text, PaddingKt.`padding_qDBjuR0$default`(14), style, 0, composer, 0, 8)
                return Unit
            }
        }
    }
}
