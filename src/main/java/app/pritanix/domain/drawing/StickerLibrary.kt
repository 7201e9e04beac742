package app.pritanix.domain.drawing

import app.pritanix.domain.error.AppResult
import kotlinx.coroutines.flow.Flow

/** The user's saved stickers, kept on this phone and synced with the backend. */
interface StickerLibrary {
    /** The saved stickers, emitted again on each change. */
    val stickers: Flow<List<SavedSticker>>

    /** Pushes local changes, then pulls the whole library. */
    suspend fun refresh(): AppResult<Unit>

    /** Saves the sticker rendered at [path], cut from [image]. */
    suspend fun save(path: String, image: StickerImage): AppResult<Unit>

    /** The path of a local copy of the sticker [id]. */
    suspend fun localCopy(id: String): AppResult<String>

    suspend fun delete(id: String)
}
