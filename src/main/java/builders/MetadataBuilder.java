/*
 * Builds a new event from an existing one, keeping its name and payload and adding extra metadata
 * on top of a copy of its map.
 */
package builders;

import events.Event;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies an event with more metadata.
 */
public final class MetadataBuilder {
    private final Event event;
    private final Map<String, String> metadata;

    public MetadataBuilder(final Event event) {
        this.event = event;
        // Copied, so additions never change the source event's map.
        this.metadata = new HashMap<>(event.metadata);
    }

    public MetadataBuilder addMetadata(final String name, final String value) {
        // A repeated name replaces the earlier value, including one that came from the source
        // event.
        metadata.put(name, value);
        return this;
    }

    public Event build() {
        return new Event(event.name, event.payload, metadata);
    }
}
