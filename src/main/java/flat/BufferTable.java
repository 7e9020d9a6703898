/*
 * Finds field offsets in a flatbuffer table through its vtable; subclasses use them to read typed
 * fields.
 */
package flat;

import java.nio.ByteBuffer;

/**
 * A flatbuffer table at position in buffer. Its vtable lies at position minus the int stored there;
 * the vtable starts with its own size, then one short offset per field.
 */
public class BufferTable {
    public final ByteBuffer buffer;
    public final int position;

    public BufferTable(ByteBuffer buffer, int position) {
        this.buffer = buffer;
        this.position = position;
    }

    /**
     * The field's offset from position, 0 when the field is absent.
     */
    public final int fieldOffset(int vtableOffset) {
        // The int at position is the distance back to the vtable. Any entry at or past the
        // vtable's stored size is absent and answers 0: with size 6, entry 6 is absent.
        int vtable = position - buffer.getInt(position);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }
}
