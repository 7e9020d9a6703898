/*
 * Runnable that the emoji manager posts to the main looper when a load ends. For each waiting view
 * reference, it asks EmojiTextWatcher to restore that view's selection for the final state.
 */
package dispatch;

import android.widget.EditText;

import app.emoji.EmojiTextWatcher;
import app.emoji.WeakViewRef;

import java.util.List;

/**
 * Tells the views that waited for the emoji load how it ended; views already collected are skipped.
 */
public final class ListenerNotifier implements Runnable {
    public final List<WeakViewRef> callbacks;
    /**
     * Never 0, because the manager posts this only for finished states.
     */
    public final int state;
    public final Throwable error;

    public ListenerNotifier(List<WeakViewRef> callbacks, int state, Throwable error) {
        this.callbacks = callbacks;
        this.state = state;
        this.error = error;
    }

    @Override
    public void run() {
        for (WeakViewRef callback : callbacks) {
            // get() returns null for a collected view, and the cast passes that null on.
            EmojiTextWatcher.restoreSelection((EditText) callback.viewRef.get(), state);
        }
    }
}
