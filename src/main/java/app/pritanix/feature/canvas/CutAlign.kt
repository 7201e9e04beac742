package app.pritanix.feature.canvas

internal object CutAlign {
    /**
     * A dx, dy shift paired with the guides it lines up with.
     */
    class Pull(val dx: Float, val dy: Float, val guides: CutGuides)
}
