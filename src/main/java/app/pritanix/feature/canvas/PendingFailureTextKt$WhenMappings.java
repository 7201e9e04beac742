/*
 * Table indexed by PendingFailure ordinal that gives the switch case for each value: ordinals 2,
 * 3, 4, 5, 0 and 1 map to cases 1 to 6.
 */
package app.pritanix.feature.canvas;

import app.pritanix.domain.outbox.PendingFailure;

/** Maps PendingFailure ordinals to switch cases. */
public abstract class PendingFailureTextKt$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized to the enum's value count; any slot left unset stays 0, a value none of the
        // assigned cases use.
        int[] mapping = new int[PendingFailure.values().length];
        try {
            mapping[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[3] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[4] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[5] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[0] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[1] = 6;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
