/*
 * Runs its work on execute and returns the result as an Object.
 */
package sync;

/**
 * A piece of work run once.
 */
public interface Task {
    Object execute();
}
