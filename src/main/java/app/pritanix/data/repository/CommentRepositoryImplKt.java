/*
 * Converts comments between the stored entity and the domain model in both directions, copying
 * fields one to one. The state travels as its enum constant name, so the two functions round-trip
 * it.
 */
package app.pritanix.data.repository;

import app.pritanix.data.local.entity.NoteCommentEntity;
import app.pritanix.domain.comment.Comment;
import app.pritanix.domain.comment.CommentState;

public abstract class CommentRepositoryImplKt {

    /**
     * A stored state string that names no CommentState constant makes valueOf throw
     * IllegalArgumentException; there is no fallback here.
     */
    public static final Comment toDomain(NoteCommentEntity entity) {
        return new Comment(
                entity.noteId,
                entity.commentId,
                entity.authorUserId,
                entity.authorDeviceId,
                entity.body,
                entity.clientCreatedAt,
                CommentState.valueOf(entity.state),
                entity.sequence,
                entity.roomId
        );
    }

    public static final NoteCommentEntity toEntity(Comment comment) {
        // One entity field is left null and the entity is stamped with the current wall-clock
        // time, so converting the same comment twice gives different timestamps.
        return new NoteCommentEntity(
                comment.noteId,
                comment.commentId,
                comment.authorUserId,
                comment.authorDeviceId,
                comment.body,
                comment.clientCreatedAt,
                comment.state.name(),
                comment.sequence,
                comment.roomId,
                null,
                System.currentTimeMillis()
        );
    }
}
