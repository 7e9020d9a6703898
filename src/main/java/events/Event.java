/*
 * An event record that can produce a MetadataBuilder from itself; the constructor assigns its
 * arguments directly, so the payload array and metadata map are shared with the caller.
 */
package events;

import builders.MetadataBuilder;

import java.util.Map;

/**
 * One logged event: its name, its payload bytes and its metadata by name.
 */
public final class Event {
    public final String name;
    public final byte[] payload;
    public final Map<String, String> metadata;

    public Event(final String name, final byte[] payload, final Map<String, String> metadata) {
        this.name = name;
        this.payload = payload;
        this.metadata = metadata;
    }

    public MetadataBuilder toBuilder() {
        return new MetadataBuilder(this);
    }
}
