/*
 * Decodes a byte buffer into a bitmap in a single call to the platform decoder. The header
 * listener gets this codec, so it can read kind and texture while decoding runs.
 */
package decoding;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import app.imagedecode.HeaderDecodedListener;

import texture.TextureEntry;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The base image codec: decodes with ImageDecoder, reporting the header through
 * HeaderDecodedListener.
 */
public class ImageCodec {
    public final int kind;
    public final TextureEntry texture;

    public ImageCodec(int kind, TextureEntry texture) {
        this.kind = kind;
        this.texture = texture;
    }

    /**
     * Rotation and bitmap config for a decode, stored as given.
     */
    public static final class DecodeParams {
        public final int rotation;
        public final Bitmap.Config format;

        public DecodeParams(int rotation, Bitmap.Config format) {
            this.rotation = rotation;
            this.format = format;
        }
    }

    /**
     * The decoded bitmap, or null when the data can't be decoded.
     */
    public Bitmap decode(ByteBuffer byteBuffer, DecodeParams param) {
        try {
            // The source reads the buffer's remaining bytes. The listener is called after the
            // header is parsed and before pixels are allocated.
            return ImageDecoder.decodeBitmap(ImageDecoder.createSource(byteBuffer), new HeaderDecodedListener(this));
        } catch (IOException e) {
            // Only IOException maps to null; any other exception propagates to the caller.
            return null;
        }
    }
}
