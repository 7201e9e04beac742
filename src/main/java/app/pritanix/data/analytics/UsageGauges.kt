package app.pritanix.data.analytics

import app.pritanix.data.local.dao.NoteCacheDao
import app.pritanix.data.local.dao.ProfileCacheDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * records usage gauges computed from the on-device caches.
 *
 * - [ProfileCacheDao.find] gives the signed-in user; without one nothing is recorded.
 * - [NoteCacheDao] gives the cached notes and their revisions.
 * - [UsageRecorderImpl.gauge] keeps the largest value seen for the day.
 */
@Singleton
class UsageGauges @Inject constructor(
    private val profile: ProfileCacheDao,
    private val notes: NoteCacheDao,
    private val recorder: UsageRecorderImpl
) {

    /** records the number of own notes and the most own revisions on a single note. */
    suspend fun record() {
        // without a signed-in user this returns before either gauge is touched, so today's earlier
        // values stay.
        val self = profile.find()?.userId ?: return
        val roughs = notes.all()
        val theirs = roughs.filter { it.creatorUserId == self }

        // the recorder keeps the day's maximum, so if own notes fall from 5 to 3 during a day, 5
        // stays recorded.
        recorder.gauge("notes_total", theirs.size.toLong())
        // only notes with more than one revision are looked at; revisions are counted per
        // note when authored by the current user.
        val deepest = roughs
            .filter { note -> note.currentSequence > 1 }
            .maxOfOrNull { note -> notes.revisions(note.noteId).count { it.authorUserId == self } }
        recorder.gauge("most_revisions_on_a_note", deepest?.toLong() ?: 0L)
    }

}
