/*
 * Cleans up a list of draft edits against the marks a drawing currently holds. normalized gathers
 * the ids of the content and the ids of every mark removed by an erasure. It then uses
 * normalized$valid to drop edits and group members whose marks match neither set. Last, it puts an
 * addition in front for each content mark that no surviving edit adds, so every content mark is
 * added by some edit in the result. Marks are matched only by the id from MarkKt.getId.
 */
package app.pritanix.domain.drawing;

import androidx.compose.ui.geometry.RoundRectKt;
import androidx.glance.session.TimeSource$Companion$$ExternalSyntheticLambda0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt__IterablesKt;
import kotlin.collections.CollectionsKt__MutableCollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IndexedValue;

public abstract class DrawingDraftKt {

    /**
     * Drops the edits that refer to marks found neither in the content nor among the erased marks,
     * and puts an addition in front for every mark of the content that no remaining edit adds.
     */
    public static final ArrayList normalized(List edits, ArrayList originalContent) {
        ArrayList originalIds = new ArrayList<>(CollectionsKt__IterablesKt.collectionSizeOrDefault(originalContent, 10));
        for (Object mark : originalContent) {
            originalIds.add(MarkKt.getId((Mark) mark));
        }
        // Ids are looked up through sets, so marks that share an id count once.
        Set knownIds = CollectionsKt.toSet(originalIds);
        ArrayList erasures = new ArrayList<>();
        for (Object element : (Iterable) edits) {
            if (element instanceof DraftEdit$Erased) {
                erasures.add(element);
            }
        }
        ArrayList removed = new ArrayList<>();
        for (Object erasure : erasures) {
            // Each erasure lists its removed marks as index and value pairs; only the marks are
            // used here, so their old positions play no part.
            CollectionsKt__MutableCollectionsKt.addAll(removed, (Iterable) ((DraftEdit$Erased) erasure).removed);
        }
        ArrayList erasedIds = new ArrayList<>(CollectionsKt__IterablesKt.collectionSizeOrDefault(removed, 10));
        for (Object indexed : removed) {
            erasedIds.add(MarkKt.getId((Mark) ((IndexedValue) indexed).value));
        }
        Set erasedContent = CollectionsKt.toSet(erasedIds);
        ArrayList validEdits = new ArrayList<>();
        // Surviving edits keep their relative order in the result.
        for (DraftEdit edit : (Iterable<DraftEdit>) edits) {
            DraftEdit applied = edit;
            if (edit instanceof DraftEdit$Grouped) {
                Iterable groupEdits = (Iterable) ((DraftEdit$Grouped) edit).edits;
                ArrayList group = new ArrayList<>();
                for (Object inner : groupEdits) {
                    // Only this outer level of a group is filtered; a nested group passes whole
                    // when any edit inside it, at any depth, is valid.
                    if (normalized$valid(knownIds, erasedContent, (DraftEdit) inner)) {
                        group.add(inner);
                    }
                }
                applied = new DraftEdit$Grouped(group);
                // A group left with no valid members is dropped instead of being kept as an empty
                // group.
                if (group.isEmpty()) {
                    applied = null;
                }
            } else if (!normalized$valid(knownIds, erasedContent, applied)) {
                applied = null;
            }
            if (applied != null) {
                validEdits.add(applied);
            }
        }
        ArrayList addedIds = new ArrayList<>();
        // Only additions count as adding a mark, either directly or as direct members of a group.
        // A change to a content mark adds no id, so that mark still gets an addition in front.
        for (Object element : validEdits) {
            DraftEdit edit = (DraftEdit) element;
            List ids;
            if (edit instanceof DraftEdit$Added) {
                ids = RoundRectKt.listOf(MarkKt.getId(((DraftEdit$Added) edit).mark));
            } else if (edit instanceof DraftEdit$Grouped) {
                Iterable groupEdits = (Iterable) ((DraftEdit$Grouped) edit).edits;
                ArrayList groupAdditions = new ArrayList<>();
                for (Object inner : groupEdits) {
                    if (inner instanceof DraftEdit$Added) {
                        groupAdditions.add(inner);
                    }
                }
                ArrayList groupIds = new ArrayList<>(CollectionsKt__IterablesKt.collectionSizeOrDefault(groupAdditions, 10));
                for (Object addition : groupAdditions) {
                    groupIds.add(MarkKt.getId(((DraftEdit$Added) addition).mark));
                }
                ids = groupIds;
            } else {
                ids = EmptyList.INSTANCE;
            }
            CollectionsKt__MutableCollectionsKt.addAll(addedIds, (Iterable) ids);
        }
        Set addedSet = CollectionsKt.toSet(addedIds);
        ArrayList notAdded = new ArrayList<>();
        for (Object mark : originalContent) {
            if (!addedSet.contains(MarkKt.getId((Mark) mark))) {
                notAdded.add(mark);
            }
        }
        ArrayList additions = new ArrayList<>(CollectionsKt__IterablesKt.collectionSizeOrDefault(notAdded, 10));
        for (Object mark : notAdded) {
            additions.add(new DraftEdit$Added((Mark) mark));
        }
        // The new additions come first, in content order. For content [A, B] with edits [Added(A),
        // Changed(C)], where C is neither in the content nor erased, the change is dropped and the
        // result is [Added(B), Added(A)].
        return (ArrayList) CollectionsKt.plus(additions, validEdits);
    }

    /**
     * An addition or a change is valid when its mark is in the content or among the erased marks;
     * an erasure always is; a group is when any of its edits is.
     */
    public static final boolean normalized$valid(Set knownIds, Set erasedContent, DraftEdit edit) {
        if (edit instanceof DraftEdit$Added) {
            Mark mark = ((DraftEdit$Added) edit).mark;
            return knownIds.contains(MarkKt.getId(mark)) || erasedContent.contains(MarkKt.getId(mark));
        }
        if (edit instanceof DraftEdit$Erased) {
            return true;
        }
        // Only the mark after the change is checked.
        if (edit instanceof DraftEdit$Changed) {
            Mark after = ((DraftEdit$Changed) edit).after;
            return knownIds.contains(MarkKt.getId(after)) || erasedContent.contains(MarkKt.getId(after));
        }
        if (edit instanceof DraftEdit$Grouped) {
            Iterable group = (Iterable) ((DraftEdit$Grouped) edit).edits;
            // An empty group is invalid; the loop below would also give false, and this check only
            // returns sooner.
            if ((group instanceof Collection) && ((Collection) group).isEmpty()) {
                return false;
            }
            for (Object element : group) {
                // Members are checked recursively, and the first valid one ends the loop.
                if (normalized$valid(knownIds, erasedContent, (DraftEdit) element)) {
                    return true;
                }
            }
            return false;
        }
        // Any other kind of edit reaches this call and, if it returns, counts as invalid.
        TimeSource$Companion$$ExternalSyntheticLambda0.m$1();
        return false;
    }
}
