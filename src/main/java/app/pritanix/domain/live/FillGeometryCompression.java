/*
 * Decompresses a raw deflate byte stream into a buffer of a known exact length, and returns null
 * on any size mismatch, malformed data or trailing input.
 */
package app.pritanix.domain.live;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public abstract class FillGeometryCompression {
    // Inflates a raw deflate stream that must decode to exactly uncompressedSize bytes; returns null otherwise.
    public static byte[] inflate(int uncompressedSize, byte[] compressedGeometry) {
        if (uncompressedSize <= 0) {
            return null;
        }
        // The nowrap flag makes the Inflater read raw deflate, with no zlib header or checksum.
        Inflater inflater = new Inflater(true);
        try {
            inflater.setInput(compressedGeometry);
            byte[] output = new byte[uncompressedSize];
            int total = 0;
            while (true) {
                if (total >= uncompressedSize) {
                    // Once the buffer is full, a one-byte probe that still produces output means
                    // the stream holds more data than uncompressedSize, so the result is rejected.
                    if (!inflater.finished()) {
                        if (inflater.inflate(new byte[1]) != 0) {
                            inflater.end();
                            return null;
                        }
                    }
                    // Requires that the stream has reached its end marker and that no compressed
                    // bytes are left after it.
                    if (!inflater.finished() || inflater.getRemaining() != 0) {
                        inflater.end();
                        return null;
                    }
                    inflater.end();
                    return output;
                }
                int read = inflater.inflate(output, total, uncompressedSize - total);
                // Zero output with the stream finished, out of input or waiting for a dictionary
                // means it ended short of uncompressedSize, and the method then returns null.
                if (read == 0) {
                    if (inflater.finished()) {
                        break;
                    } else if (inflater.needsInput()) {
                        break;
                    } else if (inflater.needsDictionary()) {
                        break;
                    }
                }
                total += read;
            }
            inflater.end();
            return null;
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }
}
