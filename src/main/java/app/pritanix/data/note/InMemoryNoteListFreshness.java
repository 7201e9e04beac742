/*
 * One singleton instance holds a concurrent map, empty at construction and shared by all its
 * callers.
 */
package app.pritanix.data.note;

import java.util.concurrent.ConcurrentHashMap;

@javax.inject.Singleton
public final class InMemoryNoteListFreshness {
    public final ConcurrentHashMap reads;

    @javax.inject.Inject
    public InMemoryNoteListFreshness() {
        this.reads = new ConcurrentHashMap<>();
    }
}
