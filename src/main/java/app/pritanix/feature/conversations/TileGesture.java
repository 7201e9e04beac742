/*
 * Immutable bundle of the six callbacks for a tile's press and drag. Open takes no argument,
 * release takes two, and follow, lift, carry and drop take one each.
 */
package app.pritanix.feature.conversations;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** The callbacks of a tile's press and drag lifecycle. */
public final class TileGesture {
    public final Function0 open;
    public final Function1 follow;
    public final Function2 release;
    public final Function1 lift;
    public final Function1 carry;
    public final Function1 drop;

    /**
     * Each argument is stored unchanged under the field of the same name.
     */
    public TileGesture(Function0 open, Function1 follow, Function2 release, Function1 lift, Function1 carry, Function1 drop) {
        this.open = open;
        this.follow = follow;
        this.release = release;
        this.lift = lift;
        this.carry = carry;
        this.drop = drop;
    }
}
