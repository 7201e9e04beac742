/*
 * Declares an interface with no methods, usable only as a type.
 */
package app.pritanix.domain.note;

public interface NoteRepository {}
