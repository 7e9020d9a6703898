/*
 * Runs one upload round. It loads a batch from the event store and sends the unwrapped events to
 * the backend. It then hands the stored rows to MethodCallDispatcher mode 1, and on an
 * invalid-payload answer it also hands per-name counts to mode 2.
 */
package scheduling;

import app.channel.MethodCallDispatcher;
import backend.LoggingBackend;
import events.Event;
import runtime.DispatchSpec;
import store.EventStore;
import store.StoredEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The uploader: sends one batch to the backend, then settles the sent events in the store.
 */
public final class EventStoreHolder {
    public final EventStore eventStore;
    /** Counts the dropped events; the same store. */
    public final EventStore healthCounter;
    public final LoggingBackend backend;

    public EventStoreHolder(final EventStore eventStore, final LoggingBackend backend) {
        this.eventStore = eventStore;
        // The same object as eventStore, so deleting and counting both work on one database.
        this.healthCounter = eventStore;
        this.backend = backend;
    }

    /**
     * Uploads the next batch for spec. The sent events are deleted whatever the answer; when the
     * backend rejects the batch as invalid, they are also counted as dropped, per event name.
     */
    public void upload(final DispatchSpec spec) {
        final List<StoredEvent> events = eventStore.loadBatch(spec);
        // An empty batch sends nothing and does not touch the store again.
        if (events.isEmpty()) {
            return;
        }
        final List<Event> batch = new ArrayList<>();
        for (final StoredEvent event : events) {
            batch.add(event.payload);
        }
        final int answer = backend.send(batch);
        // Runs before the answer is checked, so this step happens for every batch that was sent.
        new MethodCallDispatcher(this, 1, events).execute();
        if (answer == LoggingBackend.INVALID_PAYLOAD) {
            // Batch names a, a, b give {a=2, b=1}; merge adds 1 to an existing count.
            final HashMap<String, Integer> counts = new HashMap<>();
            for (final Event event : batch) {
                counts.merge(event.name, 1, Integer::sum);
            }
            new MethodCallDispatcher(this, 2, counts).execute();
        }
    }
}
