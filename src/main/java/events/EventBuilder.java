package events;

import priorities.Priority;
import runtime.DispatchSpec;

/**
 * Builds a DispatchSpec.
 */
public final class EventBuilder {
    public String backendName;
    public String extras;
    public Priority priority;

    public EventBuilder setBackendName(final String backendName) {
        this.backendName = backendName;
        return this;
    }

    public DispatchSpec build() {
        return new DispatchSpec(backendName, extras, priority);
    }
}
