/*
 * Wraps an editor's input connection for an EmojiEditText. At construction, when the emoji manager
 * exists and reports load state 1, it writes the emoji metadata version and replaceAll=false into
 * the EditorInfo extras. Both delete methods first let TextHelper.deleteSurrounding act on the
 * view's editable text, and fall back to the wrapped connection only when that returns false.
 */
package app.emoji;

import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import text.TextHelper;

import flat.BufferTable;

import emojicore.EmojiData;
import emojicore.EmojiManager;

import widget.EmojiEditText;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public final EmojiEditText view;

    public EmojiInputConnection(EmojiEditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        super(inputConnection, false);
        this.view = editText;
        if (EmojiManager.instance != null) {
            EmojiManager manager = EmojiManager.get();
            if (manager.getLoadState() != 1) {
                // Any other load state leaves EditorInfo untouched, so no metadata version is
                // advertised.
                return;
            }
            if (editorInfo != null) {
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                EmojiData data = manager.data;
                BufferTable table = data.source.root;
                // An offset of 0 is treated as an absent field, and version 0 is written instead
                // of reading the buffer at offset plus position.
                int offset = table.fieldOffset(4);
                editorInfo.extras.putInt("android.support.text.emoji.emojiCompat_metadataVersion", offset != 0 ? table.buffer.getInt(offset + table.position) : 0);
                editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
            }
        }
    }

    @Override
    public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
        Editable editableText = this.view.getEditableText();
        return TextHelper.deleteSurrounding(this, editableText, beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    public final boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        Editable editableText = this.view.getEditableText();
        // Same as the char-based variant, with the flag set to match the code-point form of the
        // call.
        return TextHelper.deleteSurrounding(this, editableText, beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
