/*
 * Called once for each GlanceModifier element with a Unit accumulator, so a modifier chain can be
 * reduced for a widget's main view. Click, width, height, padding, corner radius, enabled and
 * semantics elements are written into the ObjectRef holders passed in, and whoever holds those
 * Refs can read them once all elements are seen. Backgrounds are written straight into the
 * RemoteViews. For every stored kind except padding, the last element seen wins, while paddings
 * are added together. Alignment elements are ignored here, and unknown elements are only logged.
 */
package app.pritanix.feature.canvas

import android.content.Context
import android.widget.RemoteViews
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.glance.BackgroundModifier
import androidx.glance.GlanceModifier
import androidx.glance.action.ActionModifier
import androidx.glance.appwidget.AlignmentModifier
import androidx.glance.appwidget.CornerRadiusModifier
import androidx.glance.appwidget.EnabledModifier
import androidx.glance.appwidget.InsertedViewInfo
import androidx.glance.appwidget.TranslationContext
import androidx.glance.layout.HeightModifier
import androidx.glance.layout.PaddingModifier
import androidx.glance.layout.WidthModifier
import androidx.glance.semantics.SemanticsModifier
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

class RadialFanModifierCollector(
    private val clickable: Ref.ObjectRef<ActionModifier?>,
    private val width: Ref.ObjectRef<WidthModifier?>,
    private val height: Ref.ObjectRef<HeightModifier?>,
    context: Context,
    private val views: RemoteViews,
    private val info: InsertedViewInfo,
    private val padding: Ref.ObjectRef<PaddingModifier?>,
    ignoredRef: Ref.ObjectRef<*>,
    private val cornerRadius: Ref.ObjectRef<Dp?>,
    translationContext: TranslationContext,
    otherIgnoredRef: Ref.ObjectRef<*>,
    private val enabled: Ref.ObjectRef<EnabledModifier?>,
    private val semantics: Ref.ObjectRef<SemanticsModifier?>,
) : Function2<Unit, GlanceModifier.Element, Unit> {

    override fun invoke(unused: Unit, element: GlanceModifier.Element) {
        when (element) {
            is ActionModifier -> {
                // A second clickable only logs a warning, and the assignment below still replaces
                // the earlier one, so the last ActionModifier in the chain is kept.
                if (clickable.element != null) {
                    android.util.Log.w(
                        "GlanceAppWidget",
                        "More than one clickable defined on the same GlanceModifier, only the " +
                            "last one will be used.",
                    )
                }
                clickable.element = element
            }

            is WidthModifier -> {
                width.element = element
            }

            is HeightModifier -> {
                height.element = element
            }

            is BackgroundModifier -> {
                // An Image background sets the resource id and a Color background sets the ARGB
                // int read from its color provider, both through RemoteViews.setInt on the main
                // view, so a later background action is applied after an earlier one.
                when (element) {
                    is BackgroundModifier.Image ->
                        views.setInt(
                            /* viewId = */ info.mainViewId,
                            /* methodName = */ "setBackgroundResource",
                            /* value = */ element.imageProvider.resId,
                        )

                    is BackgroundModifier.Color ->
                        views.setInt(
                            /* viewId = */ info.mainViewId,
                            /* methodName = */ "setBackgroundColor",
                            /* value = */ element.colorProvider.color.toArgb(),
                        )
                }
            }

            is PaddingModifier -> {
                // Paddings are summed field by field, so a start of 4.dp followed by a start of
                // 8.dp is stored as 12.dp, while the first padding seen is stored unchanged.
                padding.element = padding.element?.let { existing ->
                    // Combine padding modifiers
                    PaddingModifier(
                        start = existing.start + element.start,
                        end = existing.end + element.end,
                        left = existing.left + element.left,
                        right = existing.right + element.right,
                        top = existing.top + element.top,
                        bottom = existing.bottom + element.bottom,
                    )
                } ?: element
            }

            is CornerRadiusModifier -> {
                // Only the radius value is kept, not the modifier itself.
                cornerRadius.element = element.radius
            }

            is AlignmentModifier -> {
                // Alignment is not applied here.
            }

            is EnabledModifier -> {
                enabled.element = element
            }

            is SemanticsModifier -> {
                semantics.element = element
            }

            else -> {
                // Any element type not matched above is logged and otherwise skipped.
                android.util.Log.w("GlanceAppWidget", "Unknown modifier '$element', nothing done.")
            }
        }
    }
}
