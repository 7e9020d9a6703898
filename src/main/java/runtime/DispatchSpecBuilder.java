/*
 * Collects fields and builds an immutable DispatchSpec. Only backendName has a chained setter; the
 * other fields are set directly, and any unset field is passed on as null.
 */
package runtime;

import priorities.Priority;

/**
 * Builds a DispatchSpec.
 */
public final class DispatchSpecBuilder {
    public String backendName;
    public String extras;
    public Priority priority;

    public DispatchSpecBuilder setBackendName(final String backendName) {
        this.backendName = backendName;
        return this;
    }

    public DispatchSpec build() {
        return new DispatchSpec(backendName, extras, priority);
    }
}
