package m4;

/**
 * Base of a function object, knowing how many arguments it takes.
 */
public abstract class h_2 {
    public final int arity;

    public h_2(final int arity) {
        this.arity = arity;
    }
}
