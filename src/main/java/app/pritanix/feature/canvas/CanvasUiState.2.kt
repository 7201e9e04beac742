package app.pritanix.feature.canvas

import androidx.compose.runtime.Stable
import app.pritanix.core.ui.UiText
import app.pritanix.domain.brush.BrushPreset
import app.pritanix.domain.comment.Comment
import app.pritanix.domain.drawing.DrawingDraft
import app.pritanix.domain.drawing.ImageFrame
import app.pritanix.domain.drawing.Mark
import app.pritanix.domain.drawing.MarkOrder
import app.pritanix.domain.drawing.NormalizedPoint
import app.pritanix.domain.drawing.ShapeKind
import app.pritanix.domain.drawing.Sticker
import app.pritanix.domain.drawing.Stroke
import app.pritanix.domain.drawing.TextFont
import app.pritanix.domain.drawing.Tool
import app.pritanix.domain.drawing.ToolWheelSelection
import app.pritanix.domain.drawing.id
import app.pritanix.domain.live.SessionCanvas
import app.pritanix.domain.note.Note
import app.pritanix.domain.outbox.PendingRevision
import app.pritanix.domain.outbox.PendingState
import app.pritanix.domain.photo.CanvasBackground
import kotlin.math.roundToInt

@Stable data class CanvasUiState(
    val glitterColors: List<GlitterColor>,
    val formingStroke: Stroke?,
    val toolSelection: ToolWheelSelection,
    val draft: DrawingDraft,
    val artist: Boolean,
    val showingArtistTools: Boolean,
    val brushPreset: BrushPreset? = null,
    val brushPresets: List<BrushPreset>,
    val framePresets: List<ImageFrame>,
    val tool: Tool,
    val colorArgb: Int,
    val width: Float,
    val opacity: Float,
    val loaded: Boolean,
    val backgroundPath: String?,
    val conversationGone: Boolean,
    val openingPreview: String?,
    val importingPhoto: Boolean,
    val photoError: UiText?,
    val ownDraftFromEndedNote: Boolean,
    val draftSlotTaken: Boolean,
    /** A picked photo waiting for the cropper. */
    val cropping: PhotoToCrop?,
    val stashedCrop: PhotoToCrop?,
    val activeSticker: Sticker?,
    val writing: TextWriting?,
    val typing: Boolean,
    val choosingTextSpot: Boolean,
    val textTool: Boolean,
    val textStyle: TextWriting?,
    /** Which colour of the words was picked last: the text or its background. */
    val wordsColourLast: ColourMark,
    val colourTipsDone: Set<ColourMark>,
    val choosingImageSpot: Boolean,
    val imageTool: Boolean,
    val shapeTool: Boolean,
    val shapeKind: ShapeKind,
    val shapeCorner: Float,
    val shapeSnapped: Boolean,
    val shapeDraft: Sticker?,
    val imageFrame: ImageFrame?,
    val stickerTool: Boolean,
    val stickerEdge: ImageFrame,
    val heldFrame: ImageFrame?,
    val imageSpot: NormalizedPoint?,
    val editing: Sticker?,
    /** The stored file of each sticker picture, by image id. */
    val stickerPaths: Map<String, String>,
    val ideaReel: List<IdeaReelEntry>,
    val note: Note?,
    val conversationId: String?,
    val peerUserId: String?,
    val isNoteOwner: Boolean,
    val posting: Boolean,
    val postGeneration: Int,
    val deleting: Boolean = false,
    val deleted: Boolean,
    val deleteError: UiText? = null,
    val postError: UiText?,
    val rebased: Boolean,
    val queued: List<PendingRevision>,
    val settled: List<PendingRevision>,
    val inProgressStrokeId: String,
    val sharing: Boolean,
    val participants: List<Participant>,
    val joinGate: JoinGate,
    val remote: SessionCanvas,
    val markOrder: MarkOrder,
    val remoteUpdate: RemoteUpdate?,
    val undoableApply: DrawingDraft?,
    val postedBy: UiText?,
    val commentsOpen: Boolean,
    val hasCommentThread: Boolean,
    val comments: List<Comment>,
    val committedElsewhere: Set<String>,
    val commentUnseen: Int,
    val canComment: Boolean,
    val commentDraft: String,
    val commentProblem: CommentProblem?,
    val commentBubbles: Map<StrokeId, CommentId>,
    val commentSelfUserId: UserId,
    val commentNames: Map<CommentId, ParticipantId>,
    val widthByTool: Map<Tool, Float>,
    val opacityByTool: Map<Tool, Float>,
    /** A passing notice (a failed send, a failed open). */
    val message: UiText? = null,
    val openingFailed: Boolean = false,
    val openingError: UiText? = null,
) {
    /** Handed-over marks that we have not posted or dismissed ourselves. */
    val adoptable: List<Mark>
        get() {
            val handedOver = remote.handedOverMarks
            // Returns before building postedIds when there is nothing to filter.
            if (handedOver.isEmpty()) return emptyList()
            val ours = postedIds + draft.dismissed
            return handedOver.filter { it.id !in ours }
        }

    /** Finished marks of peers still drawing alongside, minus our posted or dismissed ones. */
    val alongside: List<Mark>
        get() {
            // Handed-over sessions are left out here because their marks are covered by adoptable.
            val theirs = remote.ordered.filterNot { it.handedOver }.flatMap { it.strokes.completedMarks }
            // Returns before building postedIds when there is nothing to filter.
            if (theirs.isEmpty()) return emptyList()
            val ours = postedIds + draft.dismissed
            return theirs.filter { it.id !in ours }
        }

    /**
     * The wheel's active items in the person's order. Non-artists lose artist-only items and get
     * the artist entry at the end; an empty wheel falls back to the pen.
     */
    val availableItems: List<WheelItem>
        get() {
            val everything = wheelItemsWith(brushPresets)
            val selection = toolSelection.offering(presetIds(brushPresets))
            // Only the first activeCount ids are active, and ids with no matching item are
            // dropped.
            val active = selection.order.take(selection.activeCount)
                .mapNotNull { id -> everything.firstOrNull { it.preferenceId() == id } }
            val allowed = active.filter { artist || !it.needsArtist() }
            // The fallback applies after artist filtering, so a non-artist whose active items were
            // all artist-only still gets the pen.
            val shown = allowed.ifEmpty { listOf(WheelItem.Brush(Tool.PEN)) }
            // Non-artists always get the artist entry last, and artists never see it.
            return if (artist) shown else shown + WheelItem.Artist
        }

    val blocked: List<PendingRevision> get() = queued.filter { it.state == PendingState.BLOCKED }

    val canPost: Boolean
        get() {
            val continuing = note != null ||
                conversationId != null ||
                peerUserId != null
            if (!continuing || conversationGone) return false
            if (!draft.hasUnsavedWork) {
                // A real (non-paper) photo on a first note counts as something to post.
                val photo = (draft.background as? CanvasBackground.Photo)?.photo
                // A photo counts only on a first note, meaning no note yet or one at sequence 0. A
                // paper background never counts.
                val photoIsWork = photo != null && !photo.isPaper && (note?.currentSequence ?: 0) == 0
                if (!photoIsWork && adoptable.isEmpty() && alongside.isEmpty()) {
                    // With nothing else to post, an active sticker is required, and a text sticker
                    // with blank words is not enough.
                    val sticker = activeSticker ?: return false
                    if (sticker.text?.text?.isBlank() == true) return false
                }
            }
            // Even with work ready, posting waits while an image spot is chosen outside the image
            // tool, and while a post is in flight.
            return (!choosingImageSpot || imageTool) && !posting
        }

    val canRedo: Boolean
        get() = draft.cleared != null || draft.redoLog.isNotEmpty()

    /** Anything to step back through. */
    val canUndo: Boolean
        get() = draft.history.isNotEmpty()

    /** Pending stickers, except a full-size, centred, unrotated image. */
    val editableStickers: List<Sticker>
        get() = draft.pendingStickers.filter { sticker ->
            !(sticker.hasImage && sticker.width == 1f && sticker.rotationDegrees == 0f &&
                sticker.center.x == 0.5f && sticker.center.y == 0.5f)
        }

    /** The frame shown: an active image sticker's held or own frame, else the current tool's frame. */
    val frameLook: ImageFrame
        get() = activeSticker?.takeIf { it.hasImage }?.let { heldFrame ?: it.frame ?: ImageFrame() }
            ?: (if (stickerTool) stickerEdge else imageFrame)
            ?: ImageFrame()

    val inkArgb: Int
        get() {
            // Using ushr and the 0xFF mask gives the alpha byte as a value from 0 to 255.
            val alpha = ((colorArgb ushr 24) and 0xFF)
            // Opacity scales the colour's own alpha, so alpha 0xFF at opacity 0.5 gives 127.5,
            // which rounds to 128. The clamp keeps an opacity above 1 from spilling into the next
            // byte.
            val scaled = (alpha * opacity).roundToInt().coerceIn(0, 255)
            // Only the alpha byte is replaced; red, green and blue pass through unchanged.
            return (scaled shl 24) or (colorArgb and 0x00FFFFFF)
        }

    /** Completed remote marks; once marks have been handed over, our own posted or dismissed ones are left out. */
    val liveFinishedMarks: List<Mark>
        get() {
            val strokes = remote.completedMarks
            // Until some marks have been handed over, every completed mark is shown, including
            // ones we posted; the filter applies only after a handover.
            val mine = if (remote.handedOverMarks.isEmpty()) emptySet() else postedIds + draft.dismissed
            // Skips the filtered copy when nothing needs removing.
            if (mine.isEmpty()) return strokes
            return strokes.filter { it.id !in mine }
        }

    /** Loaded, continuing a conversation without a note, and the page is still completely empty. */
    val needsBackground: Boolean
        get() = loaded && conversationId != null && loaded && note == null &&
            draft.pending.isEmpty() && draft.committed.isEmpty() &&
            draft.committedStickers.isEmpty() && draft.pendingStickers.isEmpty() &&
            draft.background is CanvasBackground.Blank

    // Choosing an image spot counts as placing only while the image tool is off.
    val placingSticker: Boolean get() = activeSticker != null || writing != null || (choosingImageSpot && !imageTool)

    /** Ids of strokes and stickers in queued or settled revisions, plus those committed elsewhere. */
    val postedIds: Set<String>
        get() {
            // The set is rebuilt on every read, and canPost can read it twice through adoptable
            // and alongside.
            val s = HashSet<String>()
            for (p in queued + settled) {
                for (m in p.strokes) s.add(m.strokeId)
                for (m in p.stickers) s.add(m.stickerId)
            }
            return s + committedElsewhere
        }

    /** Whether a tap places something rather than drawing. */
    val tapsPlace: Boolean get() = placingSticker || choosingTextSpot || imageTool

    /** The writing in progress, else the chosen text style, else a plain default in the current colour. */
    val textLook: TextWriting
        get() = writing ?: textStyle ?: TextWriting("", "", TextFont.CLASSIC, colorArgb, null, 1f, null, null)

    // Blocked revisions are not counted, so blocked and unsent together cover every queued
    // revision.
    val unsent: Int get() = queued.count { it.state != PendingState.BLOCKED }

    val wheelItem: WheelItem
        get() = when {
            // With both flags set the sticker entry wins, so this order matters.
            imageTool && stickerTool -> WheelItem.Sticker
            imageTool -> WheelItem.Image
            shapeTool -> WheelItem.Shape
            textTool || writing != null || choosingTextSpot -> WheelItem.Write
            else -> WheelItem.Brush(tool)
        }

    /**
     * Which colour the chip offers next: the text when it has no ink, the background when there
     * is none, otherwise the last one picked.
     */
    val wordsNext: ColourMark
        get() = when {
            // This check comes first so that, after the background was picked, a missing
            // background keeps being offered even when the text has no ink.
            wordsColourLast == ColourMark.BACKGROUND && textLook.backgroundArgb == null -> ColourMark.BACKGROUND
            (textLook.textArgb ushr 24) == 0 -> ColourMark.TEXT
            // Reached only when the text has some ink.
            textLook.backgroundArgb == null -> ColourMark.BACKGROUND
            else -> wordsColourLast
        }
}
