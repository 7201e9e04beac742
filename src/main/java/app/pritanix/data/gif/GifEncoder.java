/*
 * Turns a sequence of equally sized ARGB frames into animated GIF data on a buffered stream. The
 * first addFrame call writes the header, colour table and looping extension through writeHeader.
 * Each frame is then mapped to palette indices and compared with the previous frame's indices to
 * find the changed rectangle. Only that rectangle is compressed through Lzw. The fields previous
 * and started carry state between calls, and nearest-colour results are cached in the palette
 * object.
 */
package app.pritanix.data.gif;


import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import kotlin.text.Charsets;


/** Writes GIF frames to a stream, encoding only the region that changed since the previous frame. */
public final class GifEncoder {
    public final BufferedOutputStream out;
    public final int width;
    public final int height;
    public final GifPalette palette;
    public byte[] previous;
    public boolean started;

    public GifEncoder(BufferedOutputStream out, int width, int height, GifPalette palette) {
        this.out = out;
        this.width = width;
        this.height = height;
        this.palette = palette;
    }

    public void addFrame(int[] pixels, int displayMs) throws IOException {
        if (pixels.length != this.width * this.height) {
            throw new IllegalArgumentException("A frame must be " + this.width + "x" + this.height + ".");
        }
        if (!this.started) {
            writeHeader();
        }
        GifPalette palette = this.palette;
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < indexed.length; i++) {
            int colour = pixels[i];
            // Cache lookups by the colour reduced to 5 bits per channel.
            int key = (colour >> 19 & 31) << 10 | (colour >> 11 & 31) << 5 | colour >> 3 & 31;
            int closest = palette.nearest[key];
            // -1 marks an uncached key. The search below runs once per key, and its result also
            // serves later frames.
            if (closest < 0) {
                int red = (colour >> 16) & 255;
                int green = (colour >> 8) & 255;
                int blue = colour & 255;
                closest = 0;
                int score = Integer.MAX_VALUE;
                int index = 0;
                for (int candidate : palette.colours) {
                    int difference = red - ((candidate >> 16) & 255);
                    int greenDifference = green - ((candidate >> 8) & 255);
                    int blueDifference = blue - (candidate & 255);

                    // Squared channel differences are weighted 2 for red, 4 for green and 3 for
                    // blue. On a tie the earliest palette entry wins, because the comparison is
                    // strict.
                    int result = (difference * 2 * difference) + (greenDifference * 4 * greenDifference) + (blueDifference * 3 * blueDifference);
                    if (result < score) {
                        score = result;
                        closest = index;
                    }
                    ++index;
                }
                palette.nearest[key] = closest;
            }
            indexed[i] = (byte) closest;
        }
        Box box;
        // The first frame covers the whole canvas. Later frames compare palette indices, so two
        // colours that map to the same index count as unchanged.
        if (this.previous == null) {
            box = new Box(0, 0, this.width, this.height);
        } else {
            int right = -1;
            int bottom = -1;
            int left = this.width;
            int top = this.height;
            for (int y = 0; y < this.height; y++) {
                int row = y * this.width;
                for (int x = 0; x < this.width; x++) {
                    int offset = row + x;
                    if (this.previous[offset] != indexed[offset]) {
                        if (x < left) {
                            left = x;
                        }
                        if (x > right) {
                            right = x;
                        }
                        if (y < top) {
                            top = y;
                        }
                        bottom = y;
                    }
                }
            }
            // Example: on a 10x10 frame where only (3,4) and (6,2) changed, left 3, right 6, top 2
            // and bottom 4 give a 4x3 box at (3,2).
            box = right < 0 ? null : new Box(left, top, right - left + 1, bottom - top + 1);
        }
        if (box == null) {
            // An identical frame still writes a 1x1 region at the origin, so its delay remains in
            // the stream.
            box = new Box(0, 0, 1, 1);
        }
        byte[] regional = new byte[box.width * box.height];
        for (int y = 0; y < box.height; y++) {
            System.arraycopy(indexed, (box.top + y) * this.width + box.left, regional, y * box.width, box.width);
        }
        this.previous = indexed;
        // Graphic Control Extension: introducer 0x21, label 0xF9, block size 4, and packed flags 4
        // selecting disposal method 1, so this frame stays under the next one.
        this.out.write(new byte[]{33, -7, 4, 4});
        // GIF delays count hundredths of a second: 100 ms gives 10, while 15 ms gives 1 and is
        // raised to 2.
        writeShort(Math.max(2, Math.min(65535, displayMs / 10)));
        this.out.write(0);
        this.out.write(0);
        // Image descriptor at the box position, with no local colour table and an LZW minimum code
        // size of 8.
        this.out.write(44);
        writeShort(box.left);
        writeShort(box.top);
        writeShort(box.width);
        writeShort(box.height);
        this.out.write(0);
        this.out.write(8);
        Lzw lzw = new Lzw(this.out);
        int[] keys = lzw.keys;
        int[] codes = lzw.codes;
        // Codes 0 to 255 are literal indices, 256 is the clear code and 257 the end code. New
        // table entries therefore start at 258 with 9-bit codes.
        Arrays.fill(keys, -1);
        lzw.nextCode = 258;
        lzw.codeWidth = 9;
        lzw.emit(256);
        if (regional.length > 0) {
            int prefix = regional[0] & 255;
            for (int i = 1; i < regional.length; i++) {
                int suffix = regional[i] & 255;
                int key = prefix << 8 | suffix;
                // Open-addressed hash table of (prefix, suffix) pairs with linear probing.
                int slot = -1640531535 * key >>> 19;
                int probe = slot;
                while (keys[probe] != -1 && keys[probe] != key) {
                    probe = probe + 1 & 8191;
                }
                int code = keys[probe] == key ? codes[probe] : -1;
                if (code >= 0) {
                    prefix = code;
                } else {
                    lzw.emit(prefix);
                    int nextCode = lzw.nextCode;
                    if (nextCode < 4096) {
                        lzw.nextCode = nextCode + 1;
                        // This reprobes from the start slot because the earlier probe position was
                        // not kept. Since the key was absent, it ends on the same empty slot.
                        while (keys[slot] != -1 && keys[slot] != key) {
                            slot = slot + 1 & 8191;
                        }
                        keys[slot] = key;
                        codes[slot] = nextCode;
                        // The width grows once nextCode passes 2^codeWidth. At width 9 that
                        // happens when nextCode reaches 513, and growth stops at 12 bits.
                        if (lzw.nextCode > 1 << lzw.codeWidth && lzw.codeWidth < 12) {
                            lzw.codeWidth++;
                        }
                    } else {
                        // The code table is full, so start over with a clear code.
                        lzw.emit(256);
                        Arrays.fill(keys, -1);
                        lzw.nextCode = 258;
                        lzw.codeWidth = 9;
                    }
                    prefix = suffix;
                }
            }
            lzw.emit(prefix);
        }
        lzw.emit(257);
        // The leftover bits of the last code are padded into one more byte, and the sub-block is
        // written if that byte fills it.
        if (lzw.bitCount > 0) {
            lzw.block[lzw.blockSize++] = (byte) (lzw.bits & 255);
            if (lzw.blockSize == lzw.block.length) {
                lzw.out.write(lzw.blockSize);
                lzw.out.write(lzw.block, 0, lzw.blockSize);
                lzw.blockSize = 0;
            }
        }
        lzw.bits = 0L;
        lzw.bitCount = 0;
        if (lzw.blockSize != 0) {
            lzw.out.write(lzw.blockSize);
            lzw.out.write(lzw.block, 0, lzw.blockSize);
            lzw.blockSize = 0;
        }
        this.out.write(0);
    }

    public void writeHeader() throws IOException {
        this.started = true;
        OutputStream gif = this.out;
        byte[] bytes = "GIF89a".getBytes(Charsets.US_ASCII);
        gif.write(bytes);
        writeShort(this.width);
        writeShort(this.height);
        // The packed flags 0xF7 declare a 256-entry global colour table, matching the 768-byte
        // table below. Background index 0 and aspect ratio 0 follow.
        this.out.write(247);
        this.out.write(0);
        this.out.write(0);
        byte[] table = new byte[768];
        int index = 0;

        for (int colour : this.palette.colours) {
            table[index++] = (byte) (colour >> 16);
            table[index++] = (byte) (colour >> 8);
            table[index++] = (byte) colour;
        }
        this.out.write(table);
        // NETSCAPE2.0 application extension: a 3-byte sub-block with id 1 and loop count 0, which
        // makes viewers repeat the animation endlessly, then the block terminator.
        this.out.write(new byte[]{33, -1, 11});
        bytes = "NETSCAPE2.0".getBytes(Charsets.US_ASCII);
        this.out.write(bytes);
        this.out.write(new byte[]{3, 1, 0, 0, 0});
    }

    /**
     * GIF stores values little-endian, so 300 is written as 0x2C then 0x01.
     */
    public void writeShort(int value) throws IOException {
        this.out.write(value & 255);
        this.out.write(value >> 8 & 255);
    }

    /** The rectangle of a frame that gets written. */
    public static final class Box {
        public final int left;
        public final int top;
        public final int width;
        public final int height;

        public Box(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Box)) {
                return false;
            }
            Box box = (Box) o;
            return left == box.left && top == box.top && width == box.width && height == box.height;
        }

        @Override
        public int hashCode() {
            int result = Integer.hashCode(left);
            result = result * 31 + Integer.hashCode(top);
            result = result * 31 + Integer.hashCode(width);
            return result * 31 + Integer.hashCode(height);
        }

        @Override
        public String toString() {
            return "Box(left=" + left + ", top=" + top + ", width=" + width + ", height=" + height + ")";
        }
    }

    /** Packs variable-width LZW codes into GIF data sub-blocks of up to 255 bytes. */
    public static final class Lzw {
        public final BufferedOutputStream out;
        public final byte[] block;
        public int blockSize;
        public long bits;
        public int bitCount;
        /**
         * keys and codes are parallel 8192-slot hash arrays. keys holds prefix<<8|suffix, and
         * addFrame fills it with -1 to mark empty slots.
         */
        public final int[] keys;
        public final int[] codes;
        public int nextCode = 258;
        public int codeWidth = 9;

        public Lzw(BufferedOutputStream out) {
            this.out = out;
            this.keys = new int[8192];
            this.codes = new int[8192];
            this.block = new byte[255];
        }

        public final void emit(int code) throws IOException {
            // bitCount stays under 8 between calls, so a 12-bit code shifted by at most 7 still
            // fits in an int. Example: emitting 256 at width 9 writes byte 0x00 and leaves bits 1
            // with bitCount 1.
            this.bits |= code << this.bitCount;
            this.bitCount += this.codeWidth;
            while (this.bitCount >= 8) {
                byte[] bArr = this.block;
                int i = this.blockSize;
                this.blockSize = i + 1;
                bArr[i] = (byte) (this.bits & 255);
                if (this.blockSize == bArr.length) {
                    this.out.write(this.blockSize);
                    this.out.write(this.block, 0, this.blockSize);
                    this.blockSize = 0;
                }
                this.bits >>>= 8;
                this.bitCount -= 8;
            }
        }
    }
}
