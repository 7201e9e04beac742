/*
 * Converts a cell mask to closed axis-aligned contours and back. encode emits a directed edge on
 * every side of a selected cell that borders an unselected or off-grid cell. It chains those edges
 * into loops, drops collinear vertices and writes each loop as varints and signed deltas. decode
 * parses that stream and checks every bound. It then collects the x of each vertical edge per
 * pixel row and fills between sorted pairs of crossings into a bit array. encode runs decode on
 * its own output and returns bytes only when the result equals the region's packed mask; rejected
 * input or an exceeded limit yields null.
 */
package app.pritanix.domain.drawing;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;


public abstract class FillContours {
    public static byte[] decode(byte[] bytes, int width, int height) {
        Long unsignedLong;
        // Each grid side must be 1 to 1536, with at most 1536 times 1536 cells in total. The
        // payload must be non-empty and at most 1 MiB, which is the same cap encode applies while
        // writing.
        if (1 <= width && width < 1537 && 1 <= height && height < 1537 && width * height <= 2359296) {
            if (bytes.length != 0 && bytes.length <= 1048576) {
                VarintReader queue = new VarintReader(bytes);
                Long varint = queue.varint();
                if (varint != null) {
                    long unsigned = varint.longValue();
                    // The first varint is the contour count, accepted from 1 to 125000 as an
                    // unsigned value, so it is range-checked before it is narrowed to int.
                    if (Long.compareUnsigned(unsigned, 1L) < 0 || Long.compareUnsigned(unsigned, 125000L) > 0) {
                        varint = null;
                    }
                    unsignedLong = varint;
                } else {
                    unsignedLong = null;
                }
                if (unsignedLong != null) {
                    int contourCount = (int) unsignedLong.longValue();
                    // x positions of the vertical contour edges crossing each row
                    ArrayList<Integer>[] crossings = new ArrayList[height];
                    for (int y = 0; y < height; y++) {
                        crossings[y] = new ArrayList<>();
                    }
                    int totalVertices = 0;
                    for (int i = 0; i < contourCount; i++) {
                        Long varint2 = queue.varint();
                        if (varint2 == null) {
                            return null;
                        }
                        long unsigned2 = varint2.longValue();
                        // Each contour header holds a vertex count of 4 to 500000, a hole flag of
                        // 0 or 1 and a start corner. Corners range over 0 to width and 0 to height
                        // inclusive because they lie on cell boundaries.
                        if (Long.compareUnsigned(unsigned2, 4L) < 0 || Long.compareUnsigned(unsigned2, 500000L) > 0) {
                            varint2 = null;
                        }
                        if (varint2 == null) {
                            return null;
                        }
                        int count = (int) varint2.longValue();
                        Long varint3 = queue.varint();
                        if (varint3 == null) {
                            return null;
                        }
                        long unsigned3 = varint3.longValue();
                        if (Long.compareUnsigned(unsigned3, 1L) > 0) {
                            varint3 = null;
                        }
                        if (varint3 == null) {
                            return null;
                        }
                        int hole = (int) varint3.longValue();
                        Long varint4 = queue.varint();
                        if (varint4 == null) {
                            return null;
                        }
                        long unsigned4 = varint4.longValue();
                        if (Long.compareUnsigned(unsigned4, width) > 0) {
                            varint4 = null;
                        }
                        if (varint4 == null) {
                            return null;
                        }
                        int startX = (int) varint4.longValue();
                        Long varint5 = queue.varint();
                        if (varint5 == null) {
                            return null;
                        }
                        long unsigned5 = varint5.longValue();
                        if (Long.compareUnsigned(unsigned5, height) > 0) {
                            varint5 = null;
                        }
                        if (varint5 == null) {
                            return null;
                        }
                        int startY = (int) varint5.longValue();
                        int[] xs = new int[count];
                        int[] ys = new int[count];
                        xs[0] = startX;
                        ys[0] = startY;
                        int x = startX;
                        int y2 = startY;
                        // The remaining vertices, count minus 1 of them, come as signed deltas
                        // from the previous vertex. Each delta is bounded by the grid size before
                        // it is added, and the new corner must stay inside the lattice.
                        for (int k = 1; k < count; k++) {
                            Long signed2 = queue.signed();
                            if (signed2 == null) {
                                return null;
                            }
                            long dx = signed2.longValue();
                            Long signed3 = queue.signed();
                            if (signed3 == null) {
                                return null;
                            }
                            long dy = signed3.longValue();
                            if (dx > width || (-width) > dx) {
                                return null;
                            }
                            if (dy > height || (-height) > dy) {
                                return null;
                            }
                            long nx = x + dx;
                            long ny = y2 + dy;
                            // every step moves along exactly one axis
                            if (0 > nx || nx > width || 0 > ny || ny > height || (nx == x) == (ny == y2)) {
                                return null;
                            }
                            x = (int) nx;
                            y2 = (int) ny;
                            xs[k] = x;
                            ys[k] = y2;
                        }
                        // The implicit closing edge from the last vertex back to the start must
                        // also move along one axis by a nonzero length.
                        if ((x == startX) == (y2 == startY)) {
                            return null;
                        }
                        long twiceArea = 0;
                        for (int e = 0; e < count; e++) {
                            int x1 = xs[e];
                            int y1 = ys[e];
                            int x2 = xs[(e + 1) % count];
                            int y2b = ys[(e + 1) % count];
                            if ((x1 == x2) == (y1 == y2b)) {
                                return null;
                            }
                            // For a square (0,0),(2,0),(2,2),(0,2) the terms are 0, 4, 4 and 0,
                            // giving twiceArea 8; coordinates are widened to long before
                            // multiplying.
                            twiceArea += (long) x1 * y2b - (long) x2 * y1;
                            // A vertical edge from y 2 to y 5 adds its x to rows 2, 3 and 4,
                            // because row cy counts as crossed when the edge spans cy to cy plus
                            // 1. Horizontal edges cross no row.
                            if (x1 == x2) {
                                int from = Math.min(y1, y2b);
                                int end = Math.max(y1, y2b);
                                if (from < height) {
                                    int last = Math.min(end, height);
                                    for (int cy = from; cy < last; cy++) {
                                        crossings[cy].add(Integer.valueOf(x1));
                                    }
                                }
                            }
                        }
                        // holes run the other way round than outer contours
                        if (twiceArea == 0 || (hole == 1) != (twiceArea < 0)) {
                            return null;
                        }
                        // The 500000 vertex limit applies to the sum over all contours, not to
                        // each one.
                        totalVertices += count;
                        if (totalVertices > 500000) {
                            return null;
                        }
                    }
                    // Bits are produced only when the reader's size equals the length of its byte
                    // array after the last contour.
                    if (queue.size == ((byte[]) queue.array).length) {
                        int cellCount = width * height;
                        // Cells are packed eight to a byte, rounding up, so a 3 by 3 grid has 9
                        // cells and needs 2 bytes.
                        int byteCount = (cellCount + 7) / 8;
                        byte[] bits = new byte[byteCount];
                        for (int y3 = 0; y3 < height; y3++) {
                            // Pairing sorted crossings fills by the even-odd rule. A row crossed
                            // at 1, 6, 3 and 4 sorts to 1, 3, 4, 6 and fills cells 1, 2, 4 and 5,
                            // leaving cell 3 as a hole. An odd count rejects the data.
                            List<Integer> xs2 = CollectionsKt.sorted(crossings[y3]);
                            if ((xs2.size() & 1) != 0) {
                                return null;
                            }
                            int k2 = 0;
                            while (k2 < xs2.size()) {
                                int start = xs2.get(k2).intValue();
                                int end2 = xs2.get(k2 + 1).intValue();
                                if (start > end2) {
                                    return null;
                                }
                                // Each pair fills cells from start up to but not including end,
                                // clamped to the grid.
                                int fillStart = Math.max(0, start);
                                int fillEnd = Math.min(width, end2);
                                for (int x3 = fillStart; x3 < fillEnd; x3++) {
                                    int cell = (y3 * width) + x3;
                                    // most significant bit first
                                    bits[cell >>> 3] |= (byte) (1 << (7 - (cell & 7)));
                                }
                                k2 += 2;
                            }
                        }
                        // The result is returned at the first nonzero byte, so a mask with no cell
                        // set yields null.
                        for (int b = 0; b < byteCount; b++) {
                            if (bits[b] != 0) {
                                // usedBits is the number of real cells in the last byte. For 9
                                // cells it is 1, and the mask 0x7F covers the seven trailing
                                // padding bits.
                                int usedBits = cellCount & 7;
                                if (usedBits != 0) {
                                    // padding bits of the last byte stay clear
                                    if (((1 << (8 - usedBits)) - 1 & (bits[byteCount - 1] & 0xff)) != 0) {
                                        return null;
                                    }
                                }
                                return bits;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null in any of these cases: the region has no cells, a limit is exceeded, tracing
     * meets an inconsistent edge graph, requireSmaller is set and the output is not strictly
     * shorter than the packed mask, or decoding the output does not reproduce that mask.
     */
    public static byte[] encode(RegionFill region, boolean requireSmaller) {
        int width = region.getGridWidth();
        int height = region.getGridHeight();
        // corners are numbered row by row on a (width + 1)-wide lattice
        int pitch = width + 1;
        ArrayList<FillContours$Edge> edges = new ArrayList<>(Math.min((width * height) / 32, 16384));
        // Each selected cell adds an edge on every side whose neighbour is unselected, oriented so
        // a lone cell is walked top, right, bottom, left. With width 1 and pitch 2, the cell at
        // (0,0) gives edges 0 to 1, 1 to 3, 3 to 2 and 2 to 0, with directions 0, 1, 2 and 3.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (encode$selected(width, height, region, x, y)) {
                    if (!encode$selected(width, height, region, x, y - 1)) {
                        edges.add(new FillContours$Edge((y * pitch) + x, x + 1 + (y * pitch), 0));
                    }
                    if (!encode$selected(width, height, region, x + 1, y)) {
                        edges.add(new FillContours$Edge((y * pitch) + x + 1, ((y + 1) * pitch) + x + 1, 1));
                    }
                    if (!encode$selected(width, height, region, x, y + 1)) {
                        edges.add(new FillContours$Edge(((y + 1) * pitch) + x + 1, ((y + 1) * pitch) + x, 2));
                    }
                    if (!encode$selected(width, height, region, x - 1, y)) {
                        edges.add(new FillContours$Edge(((y + 1) * pitch) + x, (y * pitch) + x, 3));
                    }
                    if (edges.size() > 500000) {
                        return null;
                    }
                }
            }
        }
        if (edges.isEmpty()) {
            return null;
        }
        // Maps each start corner to the edges leaving it. A corner where two selected cells touch
        // only diagonally has two outgoing edges, and the turn preference below chooses between
        // them.
        HashMap<Integer, List<Integer>> starts = new HashMap<>(edges.size());
        for (int index = 0; index < edges.size(); index++) {
            FillContours$Edge edge = edges.get(index);
            List<Integer> list = starts.get(Integer.valueOf(edge.start));
            if (list == null) {
                list = new ArrayList<>(2);
                starts.put(Integer.valueOf(edge.start), list);
            }
            list.add(Integer.valueOf(index));
        }
        // Each edge may join only one loop. Meeting an already used edge, finding no outgoing
        // edge, or walking longer than the edge count makes encode return null.
        boolean[] used = new boolean[edges.size()];
        ArrayList<List<FillContours$Point>> loops = new ArrayList<>();
        // relative turns in order of preference: quarter turn, straight on, opposite quarter turn, back
        int[] preference = {1, 0, 3, 2};
        int edgeCount = edges.size();
        for (int startIndex = 0; startIndex < edgeCount; startIndex++) {
            if (!used[startIndex]) {
                ArrayList<FillContours$Point> ring = new ArrayList<>();
                int anchor = edges.get(startIndex).start;
                int current = startIndex;
                int length = 0;
                while (true) {
                    if (used[current]) {
                        return null;
                    }
                    int length2 = length + 1;
                    if (length > edges.size()) {
                        return null;
                    }
                    FillContours$Edge edge2 = edges.get(current);
                    used[current] = true;
                    // The corner index splits back into x as the remainder and y as the quotient
                    // by pitch; with pitch 4, corner 9 is (1,2).
                    ring.add(new FillContours$Point(edge2.start % pitch, edge2.start / pitch));
                    if (edge2.end == anchor) {
                        if (ring.size() < 4) {
                            return null;
                        }
                        // keep only the corners
                        ArrayList<FillContours$Point> simplified = new ArrayList<>(ring.size());
                        int ringSize = ring.size();
                        // A vertex is dropped when its neighbours on both sides share its x, or
                        // both share its y. A 2 by 1 block traced as six corners therefore keeps
                        // only its four outer corners.
                        for (int k = 0; k < ringSize; k++) {
                            FillContours$Point prev = ring.get((ring.size() + k - 1) % ring.size());
                            FillContours$Point p = ring.get(k);
                            FillContours$Point next2 = ring.get((k + 1) % ring.size());
                            if ((prev.x != p.x || p.x != next2.x) && (prev.y != p.y || p.y != next2.y)) {
                                simplified.add(p);
                            }
                        }
                        if (simplified.size() < 4) {
                            return null;
                        }
                        loops.add(simplified);
                        break;
                    }
                    List<Integer> candidates = starts.get(Integer.valueOf(edge2.end));
                    if (candidates == null) {
                        return null;
                    }
                    int next = -1;
                    int bestTurn = Integer.MAX_VALUE;
                    for (Integer candidate : candidates) {
                        int candidateIndex = candidate.intValue();
                        if (!used[candidateIndex]) {
                            FillContours$Edge edge3 = edges.get(candidateIndex);
                            // Directions step clockwise on screen from 0 to 3, so the relative
                            // turn is the direction difference mod 4, and its index in preference
                            // ranks it. Take cells (0,0) and (1,1) and arrive at corner (1,1)
                            // along the first cell's right side (direction 1). The first cell's
                            // bottom side (turn 1) wins over the other cell's top side (turn 3),
                            // so the two cells end in separate loops.
                            int turn = ArraysKt.indexOf(preference, (edge3.direction - edge2.direction + 4) & 3);
                            if (turn < bestTurn) {
                                bestTurn = turn;
                                next = candidateIndex;
                            }
                        }
                    }
                    if (next < 0) {
                        return null;
                    }
                    current = next;
                    length = length2;
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        VarintsKt.writeVarint_4PLdz1A(loops.size(), out);
        for (List<FillContours$Point> ring4 : loops) {
            // A loop walked the same way as a lone cell's edges sums positive and is written with
            // flag 0. A loop walked the opposite way sums negative and gets flag 1, which matches
            // the check in decode.
            long areaTwice = 0;
            int ringSize = ring4.size();
            int i = 0;
            while (i < ringSize) {
                FillContours$Point a = ring4.get(i);
                i++;
                FillContours$Point b = ring4.get(i % ring4.size());
                areaTwice += (long) a.x * b.y - (long) b.x * a.y;
            }
            if (areaTwice == 0) {
                return null;
            }
            // Each loop is written as vertex count, hole flag and absolute start corner, then one
            // signed dx, dy pair per further vertex; the closing edge back to the start is
            // implied.
            VarintsKt.writeVarint_4PLdz1A(ring4.size(), out);
            VarintsKt.writeVarint_4PLdz1A(areaTwice < 0 ? 1L : 0L, out);
            VarintsKt.writeVarint_4PLdz1A(ring4.get(0).x, out);
            VarintsKt.writeVarint_4PLdz1A(ring4.get(0).y, out);
            FillContours$Point previous = ring4.get(0);
            for (FillContours$Point point : CollectionsKt.drop(ring4, 1)) {
                int dx = point.x - previous.x;
                int dy = point.y - previous.y;
                VarintsKt.writeSigned(dx, out);
                VarintsKt.writeSigned(dy, out);
                // Output is capped at 1 MiB while it grows, the same limit decode accepts.
                if (out.size() > 1048576) {
                    return null;
                }
                previous = point;
            }
        }
        byte[] encodedBytes = out.toByteArray();
        // With requireSmaller set, the contours are kept only if strictly shorter than the packed
        // mask, so an equal length already returns null.
        if (requireSmaller && encodedBytes.length >= region.packedMask().length) {
            return null;
        }
        // the contours must reproduce the mask exactly
        byte[] decoded = decode(encodedBytes, width, height);
        if (decoded == null || !Arrays.equals(decoded, region.packedMask())) {
            return null;
        }
        return encodedBytes;
    }

    /**
     * Cells outside the grid count as unselected, so edges are emitted along the grid border.
     * Inside the grid, the cell index is y times width plus x.
     */
    public static final boolean encode$selected(int width, int height, RegionFill region, int x, int y) {
        return x >= 0 && x < width && y >= 0 && y < height && region.covers((y * width) + x);
    }
}
