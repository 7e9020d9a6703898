/*
 * EventStore.inTransaction calls apply once, inside a single transaction.
 */
package store;

/**
 * Work run on the database, given as the argument.
 */
public interface DatabaseFunction {
    Object apply(Object db);
}
