/*
 * Reads the emoji list out of a flatbuffer metadata table and turns each code point vector into
 * one String.
 */
package metadata;

import flat.BufferTable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoji metadata table: field 0 the metadata version, field 1 the known emoji as a vector of
 * code point sequences (each a vector of ints).
 */
public final class MetadataList extends BufferTable {
    public MetadataList(ByteBuffer buffer, int position) {
        super(buffer, position);
    }

    public List<String> emoji() {
        List<String> list = new ArrayList<>();
        // Vtable entry 6 is the one read as the emoji vector; 0 means it is absent, and the list
        // is then returned empty.
        int offset = fieldOffset(6);
        if (offset != 0) {
            int vector = target(position + offset);
            // A vector starts with an int count followed by 4-byte elements; here each element is
            // an offset to one sequence vector.
            for (int i = 0; i < buffer.getInt(vector); i++) {
                int sequence = target(vector + 4 + 4 * i);
                int[] codePoints = new int[buffer.getInt(sequence)];
                for (int j = 0; j < codePoints.length; j++) {
                    codePoints[j] = buffer.getInt(sequence + 4 + 4 * j);
                }
                // A sequence of two code points that are both above U+FFFF becomes a four-char
                // String of surrogate pairs.
                list.add(new String(codePoints, 0, codePoints.length));
            }
        }
        return list;
    }

    // An offset stored at `at` counts from `at` itself.
    private int target(int at) {
        return at + buffer.getInt(at);
    }
}
