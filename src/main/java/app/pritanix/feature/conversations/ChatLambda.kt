/*
 * Adapts the view model's comment sending into a two-string suspend function, passing both
 * arguments through unchanged.
 */
package app.pritanix.feature.conversations

/** [HomeViewModel.sendComment] as a function value. */
internal class ChatLambda(
    private val model: HomeViewModel,
) : suspend (String, String) -> Any? {
    /**
     * The result is typed Any?, so callers must inspect it themselves.
     */
    override suspend fun invoke(conversationId: String, text: String): Any? =
        model.sendComment(conversationId, text)
}
