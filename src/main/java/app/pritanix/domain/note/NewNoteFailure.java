/*
 * Names the three reasons NewNotePost.Failed can carry: PHOTO, CREATE, QUEUE.
 */
package app.pritanix.domain.note;

public enum NewNoteFailure { PHOTO, CREATE, QUEUE }
