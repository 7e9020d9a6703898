/*
 * Decodes image bytes through the base ImageCodec and converts the result to the requested format.
 * In mode 0, when the base decoder returns null, it copies the buffer's remaining bytes, decodes
 * them with BitmapFactory as ARGB_8888 and applies the requested rotation. Other modes convert the
 * base result directly.
 */
package app.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import common.Utils;

import decoding.ImageCodec;

import texture.TextureEntry;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class FallbackBitmapCodec extends ImageCodec {
    public final int mode;

    public FallbackBitmapCodec(TextureEntry textureEntry, int mode) {
        super(17, textureEntry);
        this.mode = mode;
    }

    @Override
    public final Bitmap decode(ByteBuffer byteBuffer, DecodeParams param) {
        switch (this.mode) {
            case 0:
                Bitmap bitmap = super.decode(byteBuffer, param);
                if (bitmap != null) {
                    return bitmap;
                }
                // Fall back to BitmapFactory when the base decoder yields nothing
                int remaining = byteBuffer.remaining();
                // Copies from the current position to the limit; the rewind afterwards resets the
                // position to 0, not to where reading began.
                byte[] bytes = new byte[remaining];
                byteBuffer.get(bytes);
                ((Buffer) byteBuffer).rewind();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeByteArray may return null for bytes it cannot decode, and that null skips
                // rotation and goes straight to Utils.convert.
                Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, remaining, options);
                // Rotation is applied only on the fallback path, to a bitmap it decoded. The base
                // decoder's result is returned as is.
                if (param.rotation != 0 && decoded != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(param.rotation);
                    Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                    decoded.recycle();
                    return Utils.convert(rotated, param.format);
                }
                return Utils.convert(decoded, param.format);
            default:
                Bitmap decode = super.decode(byteBuffer, param);
                return Utils.convert(decode, param.format);
        }
    }
}
