/*
 * Robolectric tests, using native graphics, for FallbackBitmapCodec's two modes and its
 * truncated-data fallback, and for ByteArrayMediaDataSource's reads at the end of its data.
 */
package app.imagedecode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import decoding.ImageCodec.DecodeParams;

import io.flutter.embedding.engine.FlutterJNI;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import texture.TextureEntry;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDecodeTest {
    private static ByteBuffer png(final int cut) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        // The limit drops cut bytes from the end of the 3 by 2 PNG, so a positive cut gives a
        // truncated image.
        return ByteBuffer.wrap(out.toByteArray(), 0, out.size() - cut);
    }

    private static Bitmap decode(final int mode, final int cut, final int rotation) {
        // The texture handle is 7 plus mode, so mode 1 uses handle 8.
        return new FallbackBitmapCodec(new TextureEntry(7 + mode), mode).decode(png(cut), new DecodeParams(rotation, Bitmap.Config.RGB_565));
    }

    @Test
    public void decodesInBothModesAndReportsTheHeaderSize() {
        final Bitmap asIs = decode(0, 0, 90);
        // Mode 0 keeps the decoded ARGB_8888 config and width 3, ignoring the requested config and
        // rotation; mode 1 applies RGB_565.
        assertEquals(Bitmap.Config.ARGB_8888, asIs.getConfig());
        assertEquals(3, asIs.getWidth());
        assertEquals(Bitmap.Config.RGB_565, decode(1, 0, 90).getConfig());
        // The size recorded for handle 8 is the header's 3 by 2.
        assertArrayEquals(new int[]{3, 2}, FlutterJNI.sizes.get(8L));
    }

    @Test
    public void truncatedDataFallsBackAndRotatesInModeZeroOnlyAndUnreadableDataGivesNull() {
        final Bitmap bitmap = decode(0, 20, 90);
        // Rotated 90 degrees, the 3 by 2 image becomes 2 wide.
        assertEquals(2, bitmap.getWidth());
        assertEquals(Bitmap.Config.RGB_565, bitmap.getConfig());
        assertNull(decode(1, 20, 90));
        // Three bytes are not an image, so even mode 0 returns null.
        assertNull(new FallbackBitmapCodec(new TextureEntry(9), 0).decode(ByteBuffer.wrap(new byte[]{1, 2, 3}), new DecodeParams(90, Bitmap.Config.RGB_565)));
    }

    @Test
    public void mediaDataSourceClampsAtTheEnd() {
        final ByteArrayMediaDataSource source = new ByteArrayMediaDataSource(new byte[]{1, 2, 3, 4, 5});
        final byte[] buffer = new byte[4];
        // Reading at position 3 of five bytes leaves two, which are copied to buffer offsets 1 and
        // 2.
        assertEquals(2, source.readAt(3, buffer, 1, 3));
        assertArrayEquals(new byte[]{0, 4, 5, 0}, buffer);
        // A read at the data's length answers -1.
        assertEquals(-1, source.readAt(5, buffer, 0, 1));
    }
}
