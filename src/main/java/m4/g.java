package m4;

public final class g {
    private g() {
    }

    /**
     * Equality that allows nulls on either side.
     */
    public static boolean a(final Object first, final Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
