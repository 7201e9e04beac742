@file:JvmName("CommentRepositoryImplKt")

package app.pritanix.data.repository

import app.pritanix.data.local.entity.NoteCommentEntity
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.comment.CommentState

/** CommentState.valueOf throws when the stored state names no constant, so one unknown row fails the mapping. */
fun NoteCommentEntity.toDomain(): Comment =
    Comment(noteId, commentId, authorUserId, authorDeviceId, body, clientCreatedAt, CommentState.valueOf(state), sequence, roomId)

/** The pending id is always written as null, and receivedAt gets the current time on each conversion. */
fun Comment.toEntity(): NoteCommentEntity =
    NoteCommentEntity(noteId, commentId, authorUserId, authorDeviceId, body, clientCreatedAt, state.name, sequence, roomId, null, System.currentTimeMillis())
