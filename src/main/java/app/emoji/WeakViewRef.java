/*
 * Holds an EmojiEditText weakly, so registering it keeps the view collectable.
 */
package app.emoji;

import widget.EmojiEditText;

import java.lang.ref.WeakReference;

public final class WeakViewRef {
    public final WeakReference viewRef;

    public WeakViewRef(EmojiEditText editText) {
        this.viewRef = new WeakReference(editText);
    }
}
