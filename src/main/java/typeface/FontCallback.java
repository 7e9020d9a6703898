/*
 * Subclasses receive the Typeface once a font load finishes.
 */
package typeface;

import android.graphics.Typeface;

/**
 * Takes a loaded font.
 */
public abstract class FontCallback {
    public abstract void onFontRetrieved(Typeface typeface);
}
