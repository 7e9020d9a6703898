package a4;

public final class u_2 {
    private u_2() {
    }

    /**
     * A hash map capacity that holds that many entries without resizing.
     */
    public static int a0(final int entries) {
        return entries < 3 ? entries + 1 : (int) (entries / 0.75f + 1.0f);
    }
}
