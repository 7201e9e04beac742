package app.pritanix.domain.drawing;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;

/**
 * Unsigned LEB128 varints and their zigzag signed form, written to a byte stream.
 */
public abstract class VarintsKt {

    /**
     * Writes [rest] as an unsigned base-128 varint, least significant seven bits first; the high
     * bit of each byte marks that another byte follows.
     */
    public static void writeVarint_4PLdz1A(long rest, @NonNull final ByteArrayOutputStream out) {
        // The comparison is unsigned, so a negative long is written as ten bytes instead of one.
        // Example: 300 → 0xAC 0x02.
        while (Long.compareUnsigned(rest, 0x80) >= 0) {
            out.write((int) (rest & 0x7F) | 0x80);
            // `>>>` shifts in zeros, so the loop ends for negative input too.
            rest >>>= 7;
        }
        out.write((int) rest);
    }

    /**
     * Zigzags [dx] (`(n << 1) ^ (n >> 63)`, the protobuf scheme) so deltas of either sign
     * stay small, then writes it as a varint: small positive and small negative deltas
     * both become short encodings.
     */
    public static void writeSigned(long dx, @NonNull final ByteArrayOutputStream out) {
        // Example: 0 → 0, -1 → 1, 1 → 2, -2 → 3.
        writeVarint_4PLdz1A((dx << 1) ^ (dx >> 63), out);
    }
}
