package app.pritanix.data.repository

import android.content.Context
import android.util.AtomicFile
import app.pritanix.core.locale.AppLanguages
import app.pritanix.data.drawing.DrawingIdeasCodec
import app.pritanix.data.drawing.DrawingIdeasEdition
import app.pritanix.data.remote.ControlPlaneApi
import app.pritanix.domain.error.AppResult
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/** The drawing ideas edition of the content language, fetched from the server and kept on disk. */
@Singleton
class DrawingIdeasRepositoryImpl @Inject constructor(
    @ApplicationContext val context: Context,
    val api: ControlPlaneApi,
    @Named("io") val io: CoroutineDispatcher,
) {
    /**
     * One cache file per slug in the app's files directory. For example, slug "cats" gives
     * drawing_ideas_cats.json. The slug goes in unchanged.
     */
    fun cache(slug: String): AtomicFile = AtomicFile(File(context.filesDir, "drawing_ideas_$slug.json"))

    /**
     * Fetches the edition of the content language and, once it decodes, replaces the kept copy
     * of that language; an edition that does not decode leaves the kept copy as it was.
     */
    suspend fun refresh(): AppResult<DrawingIdeasEdition> = appResultOf(io) {
        val body = api.drawingIdeas(AppLanguages.contentLanguage(context)).string()
        val edition = DrawingIdeasCodec.decode(body) ?: throw IOException("Unreadable drawing ideas.")
        val file = cache(edition.language)
        val stream = file.startWrite()
        try {
            stream.write(body.toByteArray(Charsets.UTF_8))
            file.finishWrite(stream)
        } catch (failure: Throwable) {
            file.failWrite(stream)
            throw failure
        }
        edition
    }
}
