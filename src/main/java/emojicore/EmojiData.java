/*
 * Reads emoji metadata from a buffer. It switches the buffer to little-endian, takes the root
 * table's offset from its first int, and reads the root's emoji list once.
 */
package emojicore;

import metadata.MetadataList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * The loaded metadata and the emoji it knows.
 */
public final class EmojiData {
    /**
     * The metadata buffer; root is its root table, found through the offset at its start.
     */
    public static final class Source {
        public final MetadataList root;

        Source(ByteBuffer buffer) {
            // getInt(0) reads at an absolute index, so the buffer's position does not matter.
            this.root = new MetadataList(buffer, buffer.getInt(0));
        }
    }

    public final Source source;
    public final List<String> emoji;

    public EmojiData(ByteBuffer buffer) {
        // order changes the buffer passed in, which the caller also holds, and returns that same
        // buffer.
        this.source = new Source(buffer.order(ByteOrder.LITTLE_ENDIAN));
        this.emoji = source.root.emoji();
    }
}
