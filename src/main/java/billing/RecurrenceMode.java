/*
 * How a pricing phase repeats: never, for a set number of cycles, or without end.
 */
package billing;

public enum RecurrenceMode {
    NON_RECURRING,
    FINITE_RECURRING,
    INFINITE_RECURRING
}
