/*
 * Turns a drawing's mixed sequence of marks into four per-kind lists plus a list of kinds, and
 * rebuilds the sequence from them. order() records each mark's kind, and strokes(), stickers(),
 * fills() and styles() each pull out one kind's payloads while keeping their relative order.
 * marksOf() walks the kind list and takes the next item from the matching list, so passing it
 * those five results rebuilds the same sequence. Each mark variant carries one payload, and
 * getId() reads its id from that payload.
 */
package app.pritanix.domain.drawing;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

/**
 * Conversions between a drawing's marks and the per-kind lists they are stored in.
 */
public abstract class MarkKt {

    /**
     * Collects the fills of Fill marks in sequence order; other variants are skipped, and so is a
     * Fill whose fill is null, so the result can be shorter than the number of FILL entries
     * order() gives for the same marks, which makes marksOf() take its grouping branch.
     */
    public static final ArrayList<RegionFill> fills(final List<? extends Mark> marks) {
        final ArrayList<RegionFill> fills = new ArrayList<>();
        for (final Mark mark : marks) {
            if (mark instanceof Mark$Fill) {
                final RegionFill fill = ((Mark$Fill) mark).fill;
                if (fill != null) {
                    fills.add(fill);
                }
            }
        }
        return fills;
    }

    /**
     * Reads the id field of whichever payload the variant carries; a Mark of any other subclass
     * throws NoWhenBranchMatchedException instead of returning a value.
     */
    public static final String getId(final Mark mark) {
        if (mark instanceof Mark$Ink) {
            return ((Mark$Ink) mark).stroke.strokeId;
        }
        if (mark instanceof Mark$Image) {
            return ((Mark$Image) mark).sticker.stickerId;
        }
        if (mark instanceof Mark$Fill) {
            return ((Mark$Fill) mark).fill.fillId;
        }
        if (mark instanceof Mark$Restyle) {
            return ((Mark$Restyle) mark).edit.editId;
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Parameters come as strokes, stickers, kinds, fills, styles, which is not the order the lists
     * are stacked in below, so callers must match them by position. Example: kinds [STROKE, FILL,
     * STROKE] with two strokes and one fill gives Ink(strokes[0]), Fill(fills[0]),
     * Ink(strokes[1]).
     */
    public static final ArrayList<Mark> marksOf(
        final List<Stroke> strokes,
        final List<Sticker> stickers,
        final List<EditKind> order,
        final List<RegionFill> fills,
        final List<StyleEdit> styles
    ) {
        // Tally how many of each kind the order claims; requiring these to equal the list sizes
        // before the order is used also keeps every get() below inside its list.
        int strokeCount = 0;
        int stickerCount = 0;
        int fillCount = 0;
        int styleCount = 0;
        for (final EditKind kind : order) {
            if (kind == EditKind.STROKE) {
                strokeCount++;
            } else if (kind == EditKind.STICKER) {
                stickerCount++;
            } else if (kind == EditKind.FILL) {
                fillCount++;
            } else if (kind == EditKind.STYLE) {
                styleCount++;
            }
        }

        // The order is only trusted when it accounts for every stored mark.
        if (strokeCount == strokes.size()
                && stickerCount == stickers.size()
                && fillCount == fills.size()
                && styleCount == styles.size()) {
            final ArrayList<Mark> marks = new ArrayList<>(order.size());
            int strokeIndex = 0;
            int stickerIndex = 0;
            int fillIndex = 0;
            int styleIndex = 0;
            // Each kind advances only its own cursor, so items of one kind keep their list order
            // while being interleaved with the other kinds.
            for (final EditKind kind : order) {
                final Mark mark;
                switch (kind) {
                    case STROKE:
                        mark = new Mark$Ink(strokes.get(strokeIndex));
                        strokeIndex++;
                        break;
                    case STICKER:
                        mark = new Mark$Image(stickers.get(stickerIndex));
                        stickerIndex++;
                        break;
                    case FILL:
                        mark = new Mark$Fill(fills.get(fillIndex));
                        fillIndex++;
                        break;
                    case STYLE:
                        mark = new Mark$Restyle(styles.get(styleIndex));
                        styleIndex++;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                marks.add(mark);
            }
            return marks;
        }

        // Otherwise stack them kind by kind: stickers, then fills, then strokes, then restyles.
        final ArrayList<Mark> marks = new ArrayList<>(stickers.size() + fills.size() + strokes.size() + styles.size());
        for (final Sticker sticker : stickers) {
            marks.add(new Mark$Image(sticker));
        }
        for (final RegionFill fill : fills) {
            marks.add(new Mark$Fill(fill));
        }
        for (final Stroke stroke : strokes) {
            marks.add(new Mark$Ink(stroke));
        }
        for (final StyleEdit edit : styles) {
            marks.add(new Mark$Restyle(edit));
        }
        return marks;
    }

    /**
     * Produces one entry per mark, in sequence order, which is the list marksOf() expects as its
     * order argument; an unknown Mark subclass throws NoWhenBranchMatchedException.
     */
    public static final ArrayList<EditKind> order(final List<? extends Mark> marks) {
        final ArrayList<EditKind> kinds = new ArrayList<>(marks.size());
        for (final Mark mark : marks) {
            final EditKind kind;
            if (mark instanceof Mark$Ink) {
                kind = EditKind.STROKE;
            } else if (mark instanceof Mark$Image) {
                kind = EditKind.STICKER;
            } else if (mark instanceof Mark$Fill) {
                kind = EditKind.FILL;
            } else if (mark instanceof Mark$Restyle) {
                kind = EditKind.STYLE;
            } else {
                throw new NoWhenBranchMatchedException();
            }
            kinds.add(kind);
        }
        return kinds;
    }

    /**
     * Same filtering as fills(), applied to Image marks and their stickers.
     */
    public static final ArrayList<Sticker> stickers(final List<? extends Mark> marks) {
        final ArrayList<Sticker> stickers = new ArrayList<>();
        for (final Mark mark : marks) {
            if (mark instanceof Mark$Image) {
                final Sticker sticker = ((Mark$Image) mark).sticker;
                if (sticker != null) {
                    stickers.add(sticker);
                }
            }
        }
        return stickers;
    }

    /**
     * Same filtering as fills(), applied to Ink marks and their strokes.
     */
    public static final ArrayList<Stroke> strokes(final List<? extends Mark> marks) {
        final ArrayList<Stroke> strokes = new ArrayList<>();
        for (final Mark mark : marks) {
            if (mark instanceof Mark$Ink) {
                final Stroke stroke = ((Mark$Ink) mark).stroke;
                if (stroke != null) {
                    strokes.add(stroke);
                }
            }
        }
        return strokes;
    }

    /**
     * Same filtering as fills(), applied to Restyle marks and their style edits.
     */
    public static final ArrayList<StyleEdit> styles(final List<? extends Mark> marks) {
        final ArrayList<StyleEdit> edits = new ArrayList<>();
        for (final Mark mark : marks) {
            if (mark instanceof Mark$Restyle) {
                final StyleEdit edit = ((Mark$Restyle) mark).edit;
                if (edit != null) {
                    edits.add(edit);
                }
            }
        }
        return edits;
    }
}
