/*
 * Configures an ImageDecoder once the image header is known. It sets the target color space from
 * ColorSpaces.srgb() and applies ImageDecoderHelper's settings. When the codec has a texture
 * entry, it reports the image width and height through FlutterJNI with that entry's handle.
 */
package app.imagedecode;

import android.graphics.ImageDecoder;
import android.util.Size;

import decoding.ImageCodec;

import graphics.ImageDecoderHelper;

import color.ColorSpaces;

import texture.TextureEntry;

import io.flutter.embedding.engine.FlutterJNI;

public final class HeaderDecodedListener implements ImageDecoder.OnHeaderDecodedListener {
    public final ImageCodec codec;

    public HeaderDecodedListener(ImageCodec codec) {
        this.codec = codec;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
        imageDecoder.setTargetColorSpace(ColorSpaces.srgb());
        ImageDecoderHelper.configure(imageDecoder);
        TextureEntry textureEntry = this.codec.texture;
        // Without a texture entry, the size is not reported.
        if (textureEntry != null) {
            Size size = imageInfo.getSize();
            FlutterJNI.imageHeaderCallback(textureEntry.handle, size.getWidth(), size.getHeight());
        }
    }
}
