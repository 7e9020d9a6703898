/*
 * Lets a delete key remove a whole emoji span in one step instead of a single char, and reports
 * whether it handled the key.
 */
package keys;

import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;

import emojicore.EmojiSpan;

public final class DeleteKeyHandler {
    private DeleteKeyHandler() {
    }

    /**
     * Deletes the whole emoji span that ends at or holds the cursor (forward: starts at or holds
     * it). False when there is none or a range is selected.
     */
    public static boolean handleDelete(Editable editable, KeyEvent keyEvent, boolean forward) {
        int cursor = Selection.getSelectionStart(editable);
        // A negative start means there is no cursor, and differing ends mean a selected range;
        // both cases are left to the default delete.
        if (cursor < 0 || cursor != Selection.getSelectionEnd(editable)) {
            return false;
        }
        for (EmojiSpan span : editable.getSpans(cursor, cursor, EmojiSpan.class)) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            // Backward: a span [2,4) matches cursor 4 (2<4, 4>=4) but not cursor 2. Forward
            // mirrors this: cursor 2 matches, cursor 4 does not.
            if (forward ? start <= cursor && end > cursor : start < cursor && end >= cursor) {
                editable.delete(start, end);
                return true;
            }
        }
        return false;
    }
}
