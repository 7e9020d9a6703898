/*
 * Immutable key for batching: the event store selects rows by backendName and by the priority's
 * ordinal. builder returns a fresh, mutable DispatchSpecBuilder.
 */
package runtime;

import priorities.Priority;

/**
 * Where a batch of events goes: the backend's name, extras for it and the events' priority.
 */
public final class DispatchSpec {
    public final String backendName;
    public final String extras;
    public final Priority priority;

    public DispatchSpec(final String backendName, final String extras, final Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    public static DispatchSpecBuilder builder() {
        return new DispatchSpecBuilder();
    }
}
