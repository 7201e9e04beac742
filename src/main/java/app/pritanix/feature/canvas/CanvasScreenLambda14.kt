/*
 * Tells the model something and then calls onDone. classId 2 discards the draft, and every other
 * classId dismisses the artist tools. The model call always comes first, so onDone runs only after
 * the model has been told.
 */
package app.pritanix.feature.canvas

class CanvasScreenLambda14(
    private val model: CanvasViewModel,
    private val onDone: Function0<Any?>,
    // Selects which of the merged lambda bodies this instance runs.
    private val classId: Byte,
) : Function0<Any?> {
    override fun invoke(): Any? {
        when (classId.toInt()) {
            0 -> {
                model.dismissArtistTools()
                onDone()
            }
            1 -> {
                model.dismissArtistTools()
                onDone()
            }
            2 -> {
                model.discardDraft()
                onDone()
            }
            else -> {
                model.dismissArtistTools()
                onDone()
            }
        }
        return Unit
    }
}
