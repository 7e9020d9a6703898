/*
 * Serves a byte array as a MediaDataSource; close does nothing because no resource is held.
 */
package app.imagedecode;

import android.media.MediaDataSource;

public final class ByteArrayMediaDataSource extends MediaDataSource {
    public final byte[] data;

    public ByteArrayMediaDataSource(byte[] bytes) {
        this.data = bytes;
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        return this.data.length;
    }

    @Override
    public final int readAt(long position, byte[] buffer, int offset, int size) {
        long length = size;
        byte[] source = this.data;
        // Reads that start past the end return -1, and a read that crosses the end is clipped:
        // with length 10, position 8 and size 5, it copies and returns 2 bytes.
        if (position >= source.length) {
            return -1;
        }
        if (position + length > source.length) {
            size = (int) (source.length - position);
        }
        System.arraycopy(source, (int) position, buffer, offset, size);
        return size;
    }
}
