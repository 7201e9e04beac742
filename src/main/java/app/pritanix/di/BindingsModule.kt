/*
 * Maps each domain interface to its concrete class with @Binds, so Hilt hands out the
 * implementation wherever the interface is injected. Each implementation needs its own @Inject
 * constructor, and scope comes from the implementation class. For example, PushTokenRepositoryImpl
 * is @Singleton, so every PushTokenRepository injection gets that one object.
 */
package app.pritanix.di

import app.pritanix.core.feedback.AndroidFeedback
import app.pritanix.data.note.LiveNotesImpl
import app.pritanix.data.repository.ConversationRepositoryImpl
import app.pritanix.data.repository.IdentityRepositoryImpl
import app.pritanix.data.repository.MediaRepositoryImpl
import app.pritanix.data.repository.NoteRepositoryImpl
import app.pritanix.data.repository.PushTokenRepositoryImpl
import app.pritanix.data.repository.StickerLibraryRepository
import app.pritanix.data.repository.WidgetContentSourceImpl
import app.pritanix.domain.conversation.ConversationRepository
import app.pritanix.domain.drawing.StickerLibrary
import app.pritanix.domain.feedback.Feedback
import app.pritanix.domain.identity.IdentityRepository
import app.pritanix.domain.media.MediaRepository
import app.pritanix.domain.note.LiveNotes
import app.pritanix.domain.note.NoteRepository
import app.pritanix.domain.push.PushTokenRepository
import app.pritanix.domain.widget.WidgetContentSource
import app.pritanix.domain.widget.WidgetRefreshScheduler
import app.pritanix.feature.widget.WorkManagerWidgetRefreshScheduler
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The domain interfaces and the classes that implement them. */
@Module
@InstallIn(SingletonComponent::class)
abstract class BindingsModule {
    /**
     * A second binding for any of these interfaces would make the Hilt graph fail at compile time
     * as a duplicate.
     */
    @Binds abstract fun conversations(impl: ConversationRepositoryImpl): ConversationRepository
    @Binds abstract fun identity(impl: IdentityRepositoryImpl): IdentityRepository
    @Binds abstract fun media(impl: MediaRepositoryImpl): MediaRepository
    @Binds abstract fun notes(impl: NoteRepositoryImpl): NoteRepository
    @Binds abstract fun widgetRefresh(impl: WorkManagerWidgetRefreshScheduler): WidgetRefreshScheduler
    @Binds abstract fun feedback(impl: AndroidFeedback): Feedback
    @Binds abstract fun liveNotes(impl: LiveNotesImpl): LiveNotes
    /**
     * Only registerPush is reachable through the interface; registerPushToken and pushFcmToken
     * need the concrete class.
     */
    @Binds abstract fun pushTokens(impl: PushTokenRepositoryImpl): PushTokenRepository
    @Binds abstract fun stickerLibrary(impl: StickerLibraryRepository): StickerLibrary
    @Binds abstract fun widgetContent(impl: WidgetContentSourceImpl): WidgetContentSource
}
