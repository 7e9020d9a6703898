/*
 * Pairs a loaded Event with two things: its events-table row id, which joinIds uses, and the
 * DispatchSpec whose query returned it.
 */
package store;

import events.Event;
import runtime.DispatchSpec;

/**
 * An event as loaded from the store: its row id, the spec it was loaded for and the event.
 */
public final class StoredEvent {
    public final long id;
    public final DispatchSpec context;
    public final Event payload;

    public StoredEvent(final long id, final DispatchSpec context, final Event payload) {
        this.id = id;
        this.context = context;
        this.payload = payload;
    }
}
