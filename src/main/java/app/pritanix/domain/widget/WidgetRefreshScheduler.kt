package app.pritanix.domain.widget

/** Keeps the home-screen widgets in step with conversations and their notes. */
interface WidgetRefreshScheduler {
    /** Schedules a refresh of the widgets showing [conversationId]. */
    fun refresh(conversationId: String)

    /** Schedules a refresh of the widgets showing [conversationId] after [change]. */
    fun enqueue(conversationId: String?, change: WidgetChange?)

    /** Refreshes now from local data, and schedules a refresh when that was not enough. */
    suspend fun refreshNowFor(conversationId: String?, change: WidgetChange?)

    /** Shows local data now and schedules a refresh. */
    suspend fun showLocal(conversationId: String?, change: WidgetChange?)

    /** Forgets [conversationId] on every widget showing it. */
    suspend fun forget(conversationId: String?)
}
