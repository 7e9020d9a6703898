// Stand-in for the logging backend, the server that takes uploaded batches of events.
package backend;

import events.Event;

import java.util.ArrayList;
import java.util.List;

public final class LoggingBackend {
    public static final int OK = 0;
    public static final int INVALID_PAYLOAD = 1;
    public static final LoggingBackend instance = new LoggingBackend();

    /** The events taken, in the order they came. */
    public final List<Event> received = new ArrayList<>();
    /** The answer to the next batches; OK unless a caller sets another. */
    public volatile int answer = OK;

    /** Takes a batch, keeping it when the answer is OK, and answers. */
    public synchronized int send(final List<Event> batch) {
        final int answer = this.answer;
        if (answer == OK) {
            received.addAll(batch);
        }
        return answer;
    }
}
