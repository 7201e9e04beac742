package app.pritanix.feature.canvas

import app.pritanix.domain.drawing.IdeaAudience

/** Ids the canvas state keys its comment maps by. */
typealias StrokeId = String
typealias CommentId = String
typealias UserId = String
typealias ParticipantId = String

/** Someone drawing on the note, as the canvas shows them. */
typealias Participant = DrawingParticipant

/** A colour offered to the glitter brush, and whether it is among the chosen ones. */
data class GlitterColor(val argb: Int, val chosen: Boolean)

/** One idea the idea button rolled to, and for whom. */
data class IdeaReelEntry(val text: String, val audience: IdeaAudience)
