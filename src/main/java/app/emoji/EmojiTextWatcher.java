/*
 * Keeps emoji processing in step with edits to an EmojiEditText. On each insertion into Spannable
 * text, it processes the changed range at once if the emoji manager is in state 1. In states 0 or
 * 3 it registers a weakly held callback with the manager, under the manager's write lock, so it is
 * notified of the load state. restoreSelection reprocesses the whole text and puts back the
 * selection that processing could disturb.
 */
package app.emoji;

import dispatch.ListenerNotifier;

import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import common.Utils;

import emojicore.EmojiManager;

import widget.EmojiEditText;

import java.util.Arrays;
import java.util.List;

public final class EmojiTextWatcher implements TextWatcher {
    /**
     * Created lazily on the first registration and then reused, so the manager always receives the
     * same object for this watcher.
     */
    public WeakViewRef initCallback;
    public boolean enabled = true;
    public final EmojiEditText view;

    public EmojiTextWatcher(EmojiEditText editText) {
        this.view = editText;
    }

    /**
     * Does nothing unless the load state is 1 and the view is attached; the selection is read
     * before processing and set back afterwards, with a single caret at whichever end is still
     * valid.
     */
    public static void restoreSelection(EditText editText, int loadState) {
        if (loadState == 1 && editText != null && editText.isAttachedToWindow()) {
            Editable editableText = editText.getEditableText();
            int selectionStart = Selection.getSelectionStart(editableText);
            int selectionEnd = Selection.getSelectionEnd(editableText);
            EmojiManager manager = EmojiManager.get();
            manager.process(editableText, 0, editableText == null ? 0 : editableText.length());
            if (selectionStart >= 0 && selectionEnd >= 0) {
                Selection.setSelection(editableText, selectionStart, selectionEnd);
            } else if (selectionStart >= 0) {
                Selection.setSelection(editableText, selectionStart);
            } else if (selectionEnd >= 0) {
                Selection.setSelection(editableText, selectionEnd);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Deletions (before greater than count) are skipped, as is text that cannot carry spans.
        if (this.view.isInEditMode() || !this.enabled || EmojiManager.instance == null || before > count || !(charSequence instanceof Spannable)) {
            return;
        }
        int loadState = EmojiManager.get().getLoadState();
        // States 0 and 3 fall through to registration; state 1 processes only the inserted range
        // (start 5, count 2 processes 5 to 7); any other state returns.
        if (loadState != 0) {
            if (loadState == 1) {
                EmojiManager.get().process((Spannable) charSequence, start, count + start);
                return;
            }
            if (loadState != 3) {
                return;
            }
        }
        EmojiManager manager = EmojiManager.get();
        if (this.initCallback == null) {
            this.initCallback = new WeakViewRef(this.view);
        }
        WeakViewRef callback = this.initCallback;
        Utils.checkNotNull(callback, "initCallback cannot be null");
        manager.lock.writeLock().lock();
        try {
            // The state is checked again under the lock, since it may have changed after the
            // unlocked read; in states 1 and 2 a notification is posted on the manager's handler
            // instead of queuing the callback.
            if (manager.loadState != 1 && manager.loadState != 2) {
                manager.callbacks.add(callback);
            } else {
                // Loading already finished: notify the callback right away
                Handler handler = manager.handler;
                int state = manager.loadState;
                List list = Arrays.asList(new WeakViewRef[]{callback});
                handler.post(new ListenerNotifier(list, state, null));
            }
        } finally {
            manager.lock.writeLock().unlock();
        }
    }
}
