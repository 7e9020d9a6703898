/*
 * Adds emoji handling to a plain EditText: a text watcher for typed text, a wrapping key listener
 * and a wrapping input connection.
 */
package widget;

import android.content.Context;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import app.emoji.EmojiInputConnection;
import app.emoji.EmojiKeyListener;
import app.emoji.EmojiTextWatcher;

/**
 * An EditText that marks emoji as they are typed and deletes them whole.
 */
public class EmojiEditText extends EditText {
    public EmojiEditText(Context context) {
        // Delegates so both constructors share one setup path.
        this(context, null);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new EmojiTextWatcher(this));
        // Setting the current listener again routes it through the override below, so it gets
        // wrapped.
        setKeyListener(getKeyListener());
    }

    @Override
    public void setKeyListener(KeyListener keyListener) {
        // Null passes straight through, and a listener that is already an EmojiKeyListener is not
        // wrapped twice.
        super.setKeyListener(keyListener == null || keyListener instanceof EmojiKeyListener ? keyListener : new EmojiKeyListener(keyListener));
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // A null connection from super stays null; otherwise it is wrapped together with this view
        // and outAttrs.
        return inputConnection == null ? null : new EmojiInputConnection(this, inputConnection, outAttrs);
    }
}
