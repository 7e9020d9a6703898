/*
 * Static, non-instantiable helper that switches an ImageDecoder to software allocation while the
 * decoder is being set up.
 */
package graphics;

import android.graphics.ImageDecoder;

public final class ImageDecoderHelper {
    private ImageDecoderHelper() {
    }

    /**
     * Decodes into software memory, so the bitmap's pixels can be read and copied.
     */
    public static void configure(ImageDecoder decoder) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
