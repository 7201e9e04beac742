/*
 * A shared do-nothing (Int) -> Unit that ignores its index.
 */
package app.pritanix.feature.canvas

private object PaletteArcNoOpLambda : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
