/*
 * Holds the home screen's tile callbacks together with the state they act on: the pinned and
 * covering sets, the grid style, the chat and the chat draft. It does no work itself. Tile code
 * calls the function fields and reads the rest as passed in.
 */
package app.pritanix.feature.conversations;

import androidx.emoji2.text.MetadataRepo;

import app.pritanix.domain.home.HomeGridStyle;

import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function5;

/** Everything a tile can do to the home screen, bundled as one parameter. */
public final class TileActions {

    public final Function1 open;
    public final Function1 newNote;
    public final Function1 continueLatest;
    public final Function1 remove;
    /**
     * Takes five arguments, as previewResize does. The remaining callbacks take one or none.
     */
    public final Function5 resizeFrom;
    public final Function1 unpin;
    public final Function1 pin;
    public final Function5 previewResize;
    /**
     * Stored as passed rather than copied, so later changes to the caller's set show here. The
     * same holds for covering.
     */
    public final Set pinned;
    public final HomeGridStyle grid;
    public final Set covering;
    public final Function1 toggleFit;
    /**
     * Takes no argument, as swipeReached does.
     */
    public final Function0 keepSelection;
    public final Function1 repairStreak;
    public final Function0 swipeReached;
    public final MetadataRepo chat;
    public final HomeChatDraft chatDraft;

    /**
     * Takes seventeen arguments in field order. Callbacks of the same arity can be swapped without
     * a compile error, so keep the order.
     */
    public TileActions(Function1 open, Function1 newNote, Function1 continueLatest, Function1 remove, Function5 resizeFrom, Function1 unpin, Function1 pin, Function5 previewResize, Set pinned, HomeGridStyle grid, Set covering, Function1 toggleFit, Function0 keepSelection, Function1 repairStreak, Function0 swipeReached, MetadataRepo chat, HomeChatDraft chatDraft) {
        this.open = open;
        this.newNote = newNote;
        this.continueLatest = continueLatest;
        this.remove = remove;
        this.resizeFrom = resizeFrom;
        this.unpin = unpin;
        this.pin = pin;
        this.previewResize = previewResize;
        this.pinned = pinned;
        this.grid = grid;
        this.covering = covering;
        this.toggleFit = toggleFit;
        this.keepSelection = keepSelection;
        this.repairStreak = repairStreak;
        this.swipeReached = swipeReached;
        this.chat = chat;
        this.chatDraft = chatDraft;
    }
}
