/*
 * Calls onSelect with the captured index when invoked, and every variant value leads to that same
 * call.
 */
package app.pritanix.core.ui.nibi

class NibiColorPickerKtExternalSyntheticLambda8(
    @JvmField val onSelect: Function1<Int, Unit>,
    @JvmField val index: Int,
    @JvmField val variant: Byte,
) : Function0<Unit> {

    override fun invoke() {
        when (variant.toInt()) {
            0 -> {
                onSelect(index)
            }
            1 -> {
                onSelect(index)
            }
            else -> {
                onSelect(index)
            }
        }
    }
}
