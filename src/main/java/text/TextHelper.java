/*
 * Widens a surrounding-text deletion to cover whole emoji spans and applies it as one batch edit.
 * It reports whether it did so and leaves other deletions to the caller.
 */
package text;

import android.text.Editable;
import android.text.Selection;
import android.view.inputmethod.InputConnection;

import emojicore.EmojiSpan;

/**
 * Emoji-aware deleteSurroundingText.
 */
public final class TextHelper {
    private TextHelper() {
    }

    /**
     * When the range before and after the cursor reaches into emoji spans, deletes it through their
     * whole extent and answers true; else false. Lengths count code points when inCodePoints.
     * Only a plain cursor is handled, not a selected range.
     */
    public static boolean deleteSurrounding(InputConnection connection, Editable editable, int before, int after, boolean inCodePoints) {
        int cursor = Selection.getSelectionStart(editable);
        if (cursor < 0 || cursor != Selection.getSelectionEnd(editable)) {
            return false;
        }
        int length = editable.length();
        // Char lengths are clamped to the text: before 5 at cursor 3 starts at 0.
        int start = Math.max(cursor - before, 0);
        int end = Math.min(cursor + after, length);
        if (inCodePoints) {
            // Counting code points avoids splitting surrogates. In "a", one two-char emoji, then
            // "b", with the cursor at 4, before 2 gives start 1, not 2.
            start = Character.codePointCount(editable, 0, cursor) <= before ? 0 : Character.offsetByCodePoints(editable, cursor, -before);
            end = Character.codePointCount(editable, cursor, length) <= after ? length : Character.offsetByCodePoints(editable, cursor, after);
        }
        boolean found = false;
        for (EmojiSpan span : editable.getSpans(start, end, EmojiSpan.class)) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            // Only spans that truly overlap [start, end) count; a span ending exactly at start is
            // skipped. With before and after both 0, a span straddling the cursor still matches.
            if (spanStart < end && spanEnd > start) {
                start = Math.min(start, spanStart);
                end = Math.max(end, spanEnd);
                found = true;
            }
        }
        if (!found) {
            return false;
        }
        // The batch edit groups the deletion into one update for the input method.
        connection.beginBatchEdit();
        editable.delete(start, end);
        connection.endBatchEdit();
        return true;
    }
}
