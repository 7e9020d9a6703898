/*
 * Abstract base that only records an integer kind for subclasses.
 */
package execution;

public abstract class ExecutorBase {
    public final int kind;

    public ExecutorBase(int kind) {
        this.kind = kind;
    }
}
