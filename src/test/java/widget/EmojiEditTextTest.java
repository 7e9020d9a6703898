/*
 * Tests EmojiEditText with an EmojiManager built from an EmojiFontProvider that knows two emoji
 * and metadata version 7. Text can be set before or after load. After load, only the changed range
 * gets EmojiSpans. Text typed earlier is marked once load has posted work to the main looper and
 * it has run. Delete keys and InputConnection deletes remove a whole span. Once loaded, editor
 * extras carry the metadata version. The manager is a static singleton, cleared before each test.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import emojicore.EmojiManager;
import emojicore.EmojiSpan;

import fontprovider.EmojiFontProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiEditTextTest {
    /**
     * Two UTF-16 units, while FLAG is four, which is why a SMILE span covers two indices and a
     * FLAG span four.
     */
    private static final String SMILE = "\uD83D\uDE00";
    private static final String FLAG = "\uD83C\uDDE9\uD83C\uDDEA";
    private static final String VERSION = "android.support.text.emoji.emojiCompat_metadataVersion";
    private EmojiEditText view;

    @Before
    public void setUp() {
        // Clears the singleton so each test starts with no manager. manager() then creates a fresh
        // one through init.
        EmojiManager.instance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new EmojiEditText(activity);
        activity.setContentView(view);
    }

    private static EmojiManager manager() {
        return EmojiManager.init(new EmojiFontProvider(7, SMILE, FLAG));
    }

    private String marks() {
        Editable text = view.getText();
        StringBuilder out = new StringBuilder();
        // Lists each EmojiSpan as start-end, space separated, in the order getSpans returns them.
        for (EmojiSpan span : text.getSpans(0, text.length(), EmojiSpan.class)) {
            out.append(text.getSpanStart(span)).append('-').append(text.getSpanEnd(span)).append(' ');
        }
        return out.toString().trim();
    }

    private void key(int keyCode) {
        view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void typedAfterLoadingMarksEachEmojiOfTheChangedRangeOnly() {
        view.setText("a" + SMILE);
        manager().load();
        // The appended text starts at index 3. b is at 3, SMILE at 4-6, FLAG at 6-10 and c at 10.
        // The SMILE at 1-3, set before loading, is outside the changed range and stays unmarked.
        view.getText().append("b" + SMILE + FLAG + "c");
        assertEquals("4-6 6-10", marks());
    }

    @Test
    public void typedBeforeLoadingIsMarkedOnceLoadedKeepingTheSelection() {
        EmojiManager manager = manager();
        view.setText("a" + SMILE + "b");
        view.setSelection(1, 4);
        // Setting text before load registers exactly one callback with the manager.
        assertEquals(1, manager.callbacks.size());
        manager.load();
        // Load does not mark synchronously. The marking is posted to the main looper and only
        // appears after it is idled.
        assertEquals("", marks());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1-3", marks());
        assertEquals(1, view.getSelectionStart());
        // The selection 1 to 4 covers the SMILE and b, and it survives the re-marking unchanged.
        assertEquals(4, view.getSelectionEnd());
    }

    @Test
    public void deleteKeysRemoveWholeEmojiAndPassPlainTextOn() {
        manager().load();
        view.setText("a" + SMILE + SMILE + "b");
        view.setSelection(3);
        // The cursor at 3 sits between two SMILEs, at 1-3 and 3-5. DEL removes the whole one
        // before the cursor, and FORWARD_DEL then removes the whole one after. Once no emoji is
        // adjacent, the keys fall through to normal one-character deletion.
        key(KeyEvent.KEYCODE_DEL);
        assertEquals("a" + SMILE + "b", view.getText().toString());
        key(KeyEvent.KEYCODE_FORWARD_DEL);
        assertEquals("ab", view.getText().toString());
        key(KeyEvent.KEYCODE_DEL);
        assertEquals("b", view.getText().toString());
        key(KeyEvent.KEYCODE_FORWARD_DEL);
        assertEquals("", view.getText().toString());
    }

    @Test
    public void deleteSurroundingTextRemovesWholeEmoji() {
        manager().load();
        InputConnection connection = view.onCreateInputConnection(new EditorInfo());
        view.setText("a" + SMILE + "b");
        view.setSelection(3);
        // With the cursor right after the SMILE at 1-3, deleting one char removes the whole
        // two-unit span. A second call has only "a" before the cursor and removes just that.
        assertTrue(connection.deleteSurroundingText(1, 0));
        assertEquals("ab", view.getText().toString());
        connection.deleteSurroundingText(1, 0);
        assertEquals("b", view.getText().toString());
        view.setText("a" + SMILE + "b");
        view.setSelection(3);
        // Counting in code points, two before index 3 are the SMILE and "a", so only "b" is left.
        assertTrue(connection.deleteSurroundingTextInCodePoints(2, 0));
        assertEquals("b", view.getText().toString());
    }

    @Test
    public void editorExtrasCarryTheMetadataVersionOnceLoaded() {
        EmojiManager manager = manager();
        EditorInfo before = new EditorInfo();
        view.onCreateInputConnection(before);
        // Before load, the version key must be absent, whether or not extras exist.
        assertTrue(before.extras == null || !before.extras.containsKey(VERSION));
        manager.load();
        EditorInfo after = new EditorInfo();
        view.onCreateInputConnection(after);
        assertEquals(7, after.extras.getInt(VERSION));
        // Once loaded, extras carry version 7 from the provider and a replaceAll flag of false.
        // The default of true makes the check fail if the key is missing.
        assertFalse(after.extras.getBoolean("android.support.text.emoji.emojiCompat_replaceAll", true));
    }
}
