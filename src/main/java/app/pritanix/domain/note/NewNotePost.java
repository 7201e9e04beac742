package app.pritanix.domain.note;

/**
 * Declares no members and adds no behaviour of its own.
 */
public interface NewNotePost {}
