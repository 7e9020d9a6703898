/*
 * Throws NullPointerException with the given message and never returns normally.
 */
package util;

public final class Checks {
    private Checks() {
    }

    public static void throwNullPointer(final String message) {
        throw new NullPointerException(message);
    }
}
