package app.pritanix.domain.drawing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Pure reorderings of the user's palettes, kept free of UI types so they can be tested
 * on their own.
 */
public final class TextFont$Companion {

    /**
     * Leaves at most one of the user's own (non-built-in) palettes active: every further own
     * active palette moves to just after the ones that stay active, ahead of the inactive ones.
     *
     * Returns the reordered palette ids together with the number that stay active, or `null`
     * when there is nothing to deactivate.
     */
    @Nullable
    public static Pair<List<String>, Integer> ownActiveAtMost(@NonNull final List<ColourPalette> palettes) {
        // Each filter keeps the palettes' original relative order.
        final List<ColourPalette> active = new ArrayList<>();
        for (final ColourPalette palette : palettes) {
            if (palette.active) {
                active.add(palette);
            }
        }
        final List<ColourPalette> ownActive = new ArrayList<>();
        for (final ColourPalette palette : active) {
            if (!palette.builtIn) {
                ownActive.add(palette);
            }
        }
        // The first own active palette in list order stays active. With zero or one own active
        // palette there is no surplus and the result is null.
        final List<ColourPalette> surplus = CollectionsKt.drop(ownActive, 1);
        if (surplus.isEmpty()) {
            return null;
        }
        // All built-in active palettes stay in `kept`, in their original order.
        final List<ColourPalette> kept = CollectionsKt.minus(active, CollectionsKt.toSet(surplus));
        final List<ColourPalette> reordered = new ArrayList<>(kept);
        // Example: active [B, A, C] with A and C own, inactive [D], gives ids [B, A, C, D] with 2
        // active.
        reordered.addAll(surplus);
        for (final ColourPalette palette : palettes) {
            if (!palette.active) {
                reordered.add(palette);
            }
        }
        final List<String> ids = new ArrayList<>(reordered.size());
        for (final ColourPalette palette : reordered) {
            ids.add(palette.id);
        }
        return new Pair<>(ids, kept.size());
    }

    /**
     * Moves [item] within [list], whose first [start] entries form the leading region.
     *
     * When [forward], [item] lands at [targetVisible] clamped into the leading region, which
     * grows by one; otherwise it lands at [targetVisible] clamped into the rest of the list,
     * and the leading region must keep at least one entry.
     *
     * @return the reordered list together with the leading region's new size, or `null` when
     * [item] is absent or the move would empty the leading region.
     */
    @Nullable
    public static Pair<List<String>, Integer> placed(@NonNull final List<String> list, final int start, @NonNull final String item,
                                                    final int targetVisible, final boolean forward) {
        // Only the first occurrence of a duplicated item is moved.
        final int index = list.indexOf(item);
        if (index < 0) {
            return null;
        }
        final List<String> reordered = new ArrayList<>(list);
        reordered.remove(index);
        // The region's end, counted in the list without [item].
        final int destination = RangesKt.coerceIn(start, 0, list.size()) - (index < start ? 1 : 0);
        // A backward move out of a one-entry region gives destination 0 and is refused.
        if (!forward && destination < 1) {
            return null;
        }
        // Example: [a, b, c, d] with start 2, moving c forward to 5, clamps to 2 and gives [a, b,
        // c, d] with region 3.
        reordered.add(forward
                ? RangesKt.coerceIn(targetVisible, 0, destination)
                : RangesKt.coerceIn(targetVisible, destination, reordered.size()), item);
        return new Pair<>(reordered, forward ? destination + 1 : destination);
    }

    /**
     * Builds a ten-slot row from [existing] (sorted and cut to ten when longer, padded with
     * empty `null` slots when shorter) and puts the opaque form of [color] into the first
     * empty slot, unless the row already holds it or has no empty slot.
     */
    @NonNull
    public static ArrayList<Integer> withColour(int color, @NonNull final List<Integer> existing) {
        // Alpha is forced to 0xFF so the duplicate check matches the opaque form.
        color = color | 0xFF000000;

        // Only a row longer than ten is sorted before the cut; a shorter row keeps its own order.
        final ArrayList<Integer> grid = new ArrayList<>(CollectionsKt.take(existing.size() > 10
                ? CollectionsKt.sortedWith(existing, new DrawingDraftKt$restoring$$inlined$sortedBy$1((byte) 1))
                : existing, 10));
        // The row is always exactly ten slots. When existing has ten or more, max(0, …) adds
        // nothing.
        grid.addAll(Collections.nCopies(Math.max(0, 10 - existing.size()), null));
        // -1 when all ten slots hold a colour; a `null` already in existing counts as empty.
        final int free = grid.indexOf(null);

        if (grid.contains(color) || free < 0) {
            return grid;
        }

        final ArrayList<Integer> reordered = new ArrayList<>(grid);
        reordered.set(free, color);
        return reordered;
    }

}
