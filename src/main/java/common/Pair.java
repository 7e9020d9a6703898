/*
 * Immutable holder of two untyped values. Either may be null, and callers cast them when reading.
 */
package common;

/**
 * A plain pair.
 */
public final class Pair {
    public final Object first;
    public final Object second;

    public Pair(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }
}
