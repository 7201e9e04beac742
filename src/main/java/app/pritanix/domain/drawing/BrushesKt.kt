/*
 * Resolves the BrushSpec for a stroke. A stroke with no recipe uses its own tool and stored
 * version. A stroke with a recipe uses the recipe's base spec, with named scalar values from the
 * parameters map laid over it.
 */
@file:JvmName("BrushesKt")

package app.pritanix.domain.drawing

/**
 * The brush a stroke renders with.
 *
 * A stroke without a recipe resolves its `(tool, version)` against the built-in
 * brushes. A stroke with a recipe resolves the recipe's base brush and applies the
 * recipe's parameter overrides to it.
 */
val Stroke.brush: BrushSpec get() {
    val stroke = this
    val recipe = stroke.brushRecipe
        ?: return Brushes.spec(stroke.tool, stroke.brushVersion)

    // The serialized recipe overrides only the scalar values it explicitly contains.
    val params = recipe.parameters
    // The recipe's baseTool and baseVersion choose the base, and the stroke's own tool and
    // brushVersion are ignored.
    val base = Brushes.spec(recipe.baseTool, recipe.baseVersion)
    // A key that is missing or null keeps the base value. A present value must be a Float or the
    // cast throws. For example, {"opacity": 0.5f} on a PEN_V1 base yields PEN_V1 with opacity 0.5.
    // Stamp keys apply only when the base has a stamp.
    return base.copy(
        defaultWidth = (params["defaultWidth"] as Float?) ?: base.defaultWidth,
        opacity = (params["opacity"] as Float?) ?: base.opacity,
        widthFactor = (params["widthFactor"] as Float?) ?: base.widthFactor,
        defaultOpacity = (params["defaultOpacity"] as Float?) ?: base.defaultOpacity,
        stamp = base.stamp?.copy(
            spacing = (params["stampSpacing"] as Float?) ?: base.stamp.spacing,
            flow = (params["stampFlow"] as Float?) ?: base.stamp.flow,
            hardness = (params["stampHardness"] as Float?) ?: base.stamp.hardness,
            roundness = (params["stampRoundness"] as Float?) ?: base.stamp.roundness,
            angleDegrees = (params["stampAngle"] as Float?) ?: base.stamp.angleDegrees,
            scatter = (params["stampScatter"] as Float?) ?: base.stamp.scatter,
            angleJitterDegrees = (params["stampAngleJitter"] as Float?) ?: base.stamp.angleJitterDegrees,
            sizeJitter = (params["stampSizeJitter"] as Float?) ?: base.stamp.sizeJitter,
            flowJitter = (params["stampFlowJitter"] as Float?) ?: base.stamp.flowJitter,
        ) ?: base.stamp,
    )
}
