/*
 * Decorates another KeyListener so that Delete and Forward Delete go through DeleteKeyHandler
 * first. When that handler consumes the key, meta key state is adjusted as after a normal
 * keypress, and the delegate never sees that key down. Every other key and every other callback is
 * forwarded to the delegate unchanged.
 */
package app.emoji;

import keys.DeleteKeyHandler;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class EmojiKeyListener implements KeyListener {
    public final KeyListener delegate;

    public EmojiKeyListener(KeyListener keyListener) {
        this.delegate = keyListener;
    }

    @Override
    public final void clearMetaKeyState(View view, Editable editable, int states) {
        this.delegate.clearMetaKeyState(view, editable, states);
    }

    @Override
    public final int getInputType() {
        return this.delegate.getInputType();
    }

    @Override
    public final boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
        boolean handled;
        switch (keyCode) {
            // The flag marks forward deletion.
            case KeyEvent.KEYCODE_DEL:
                handled = DeleteKeyHandler.handleDelete(editable, keyEvent, false);
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                handled = DeleteKeyHandler.handleDelete(editable, keyEvent, true);
                break;
            default:
                handled = false;
                break;
        }
        // Meta state is adjusted here only for a consumed delete; otherwise the delegate's own
        // handling deals with it.
        if (handled) {
            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
        }
        // Short-circuits, so the delegate runs only when the delete handler declined or the key is
        // not a delete key.
        return handled || this.delegate.onKeyDown(view, editable, keyCode, keyEvent);
    }

    @Override
    public final boolean onKeyOther(View view, Editable editable, KeyEvent keyEvent) {
        return this.delegate.onKeyOther(view, editable, keyEvent);
    }

    @Override
    public final boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
        return this.delegate.onKeyUp(view, editable, keyCode, keyEvent);
    }
}
