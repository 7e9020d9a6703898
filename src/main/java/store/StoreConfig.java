/*
 * Immutable store settings holding only the per-batch event cap.
 */
package store;

/**
 * Limits of the event store.
 */
public final class StoreConfig {
    /** The most events one batch holds. */
    public final int maxItemsPerFetch;

    public StoreConfig(final int maxItemsPerFetch) {
        this.maxItemsPerFetch = maxItemsPerFetch;
    }
}
