package app.pritanix.data.outbox;

import app.pritanix.data.revision.RevisionCodec;
import app.pritanix.domain.drawing.CanvasAspectRatio;
import app.pritanix.domain.drawing.MarkKt;

import java.util.ArrayList;
import java.util.List;

public abstract class OutboxSenderKt {
    /**
     * Whether the first [count] edits of an ordered batch still fit one revision, in order — the
     * encoder's own verdict (the same bytes a send would emit), capped at 2 MiB.
     */
    public static final boolean takeWithinLimits$fits(final ArrayList edits, final CanvasAspectRatio ratio, final int count) {
        // A live view, not a copy: count must lie in 0..edits.size() or subList throws.
        final List head = edits.subList(0, count);
        // 2097152 bytes is 2 MiB.
        return RevisionCodec.encode(ratio, MarkKt.strokes(head), MarkKt.stickers(head), MarkKt.order(head),
                MarkKt.fills(head), MarkKt.styles(head), false).length <= 2097152;
    }
}
