/*
 * The event store writes its ordinal to dropped_events.reason.
 */
package metrics;

/**
 * Why events were dropped.
 */
public enum FailureReason {
    INVALID_PAYLOD
}
