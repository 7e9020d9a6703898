/*
 * Its ordinal is stored in the events table's priority column.
 */
package priorities;

/**
 * How soon an event should be uploaded. Batches are topped up from the other priorities in this
 * order.
 */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
