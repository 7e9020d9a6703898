/*
 * Wraps the Throwable in place of a result, so callers can tell a failure from a value.
 */
package outcome;

/**
 * Stands in for a value when the code that should have produced it threw.
 */
public final class Failure {
    public final Throwable exception;

    public Failure(final Throwable exception) {
        this.exception = exception;
    }
}
