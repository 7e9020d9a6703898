package z3;

/**
 * The unit value: what a function that has nothing to give returns.
 */
public final class g {
    public static final g a = new g();

    private g() {
    }
}
