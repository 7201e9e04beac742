/*
 * Holds the arguments of one RevealAction_X35cekY call and repeats that call with p1 as the
 * composer, ignoring p2.
 */
package app.pritanix.core.ui

/** Re-invokes [RevealAction_X35cekY] with the captured arguments. */
class SwipeToRevealRowLambda2(
    val value: Float,
    val alignment: androidx.compose.ui.BiasAlignment,
    val label: String,
    val onClick: () -> Unit,
    val enabled: Boolean,
    val changed: Int,
    defaults: Int,
) : (Any?, Any?) -> Any {
    /**
     * Only the low 8 bits of the defaults mask are kept.
     */
    val os: Byte = defaults.toByte()

    override fun invoke(p1: Any?, p2: Any?): Any {
        return RevealAction_X35cekY(value, alignment, label, onClick, enabled, p1 as androidx.compose.runtime.GapComposer?, androidx.compose.runtime.Updater.updateChangedFlags(changed or 1), os.toInt())
    }
}
