/*
 * Checks for blank text with Character.isWhitespace, which is false for non-breaking spaces, so
 * such text is not blank; empty text is blank.
 */
package textutil;

public final class Strings {
    private Strings() {
    }

    /**
     * True when every character is white space, as for an empty string.
     */
    public static boolean isBlank(final CharSequence text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
