package common;

/**
 * A plain pair.
 */
public final class ContextHolder {
    public final Object first;
    public final Object second;

    public ContextHolder(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }
}
