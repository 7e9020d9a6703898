/*
 * A name-value pair matching the name and value columns of one event_metadata row.
 */
package store;

/**
 * One metadata row of an event.
 */
public final class EventMetadata {
    public final String name;
    public final String value;

    public EventMetadata(final String name, final String value) {
        this.name = name;
        this.value = value;
    }
}
