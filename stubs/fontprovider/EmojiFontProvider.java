// Stands in for the emoji font provider (a device service) that hands out the emoji font's
// metadata: a flatbuffer whose root MetadataList table holds the version and the known emoji.
package fontprovider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class EmojiFontProvider {
    public final int version;
    public final String[] emoji;

    public EmojiFontProvider(int version, String... emoji) {
        this.version = version;
        this.emoji = emoji;
    }

    /**
     * Layout: root offset, vtable (size, table size, field 0 at 4, field 1 at 8), table (vtable
     * offset, version, offset to vector), vector of offsets, then each sequence's code points.
     */
    public ByteBuffer metadata() {
        int at = 28 + 4 * emoji.length;
        int size = at;
        for (String sequence : emoji) {
            size += 4 + 4 * sequence.codePointCount(0, sequence.length());
        }
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, 12);
        buffer.putShort(4, (short) 8).putShort(6, (short) 12).putShort(8, (short) 4).putShort(10, (short) 8);
        buffer.putInt(12, 8).putInt(16, version).putInt(20, 4).putInt(24, emoji.length);
        for (int i = 0; i < emoji.length; i++) {
            buffer.putInt(28 + 4 * i, at - 28 - 4 * i);
            int[] codePoints = emoji[i].codePoints().toArray();
            buffer.putInt(at, codePoints.length);
            for (int codePoint : codePoints) {
                buffer.putInt(at += 4, codePoint);
            }
            at += 4;
        }
        return buffer;
    }
}
