/*
 * Holds only the immutable long handle of one engine texture.
 */
package texture;

/**
 * An image's entry in the engine, named by its handle.
 */
public final class TextureEntry {
    public final long handle;

    public TextureEntry(long handle) {
        this.handle = handle;
    }
}
