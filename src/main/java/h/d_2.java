package h;

import android.graphics.Typeface;

/**
 * Takes a loaded font.
 */
public abstract class d_2 {
    public abstract void b(Typeface typeface);
}
