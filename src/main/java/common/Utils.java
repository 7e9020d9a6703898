/*
 * Static helpers: a null check with a caller-chosen message, and a bitmap config conversion.
 */
package common;

import android.graphics.Bitmap;

public final class Utils {
    private Utils() {
    }

    public static void checkNotNull(final Object value, final String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * The bitmap itself when it already has the config, else a copy in that config.
     */
    public static Bitmap convert(final Bitmap bitmap, final Bitmap.Config config) {
        // Null passes straight through, and a matching config returns the same object, not a copy.
        if (bitmap == null || bitmap.getConfig() == config) {
            return bitmap;
        }
        // false makes the copy immutable.
        return bitmap.copy(config, false);
    }
}
