/*
 * Runs JobInfoSchedulerService against an EventStore whose tables the test fills directly. It then
 * checks what the shared LoggingBackend received and what is left in the database. Each test
 * inserts rows, optionally sets the backend's answer, and starts the job for backend "cct" at a
 * given priority. runJob polls until the shadow reports the job finished. The static service
 * config and the singleton backend outlive a test, so reset restores them after each one.
 */
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.PersistableBundle;

import backend.LoggingBackend;
import events.Event;
import metrics.FailureReason;
import priorities.Priority;
import store.EventStore;
import store.StoreConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JobInfoSchedulerServiceTest {
    /**
     * A shared singleton, so anything it received or was set to answer carries over between tests
     * unless reset clears it.
     */
    private final LoggingBackend backend = LoggingBackend.instance;
    private final EventStore store = new EventStore(RuntimeEnvironment.getApplication(), new StoreConfig(4));

    @After
    public void reset() {
        store.close();
        backend.received.clear();
        backend.answer = LoggingBackend.OK;
        // The service reads this static config. Tests that change it, such as the batch-size test,
        // would otherwise leak the change into later tests.
        JobInfoSchedulerService.config = new StoreConfig(200);
    }

    private void add(final String backendName, final Priority priority, final String name, final String... metadata) {
        // Writes straight into the "events" and "event_metadata" tables. The payload is the event
        // name's bytes, which lets the test recover names from what the backend received.
        final SQLiteDatabase db = store.getDatabase();
        final ContentValues event = new ContentValues();
        event.put("backend_name", backendName);
        event.put("priority", priority.ordinal());
        event.put("name", name);
        event.put("payload", name.getBytes());
        final long id = db.insert("events", null, event);
        // Metadata arrives as name/value pairs, so the count must be even. An odd count reads one
        // past the array's end.
        for (int i = 0; i < metadata.length; i += 2) {
            final ContentValues row = new ContentValues();
            row.put("event_id", id);
            row.put("name", metadata[i]);
            row.put("value", metadata[i + 1]);
            db.insert("event_metadata", null, row);
        }
    }

    private List<String> column(final String sql) {
        final List<String> values = new ArrayList<>();
        // Returns the first column of every row as a string. try-with-resources closes the cursor
        // even if an assertion-free read throws.
        try (Cursor cursor = store.getDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** Runs the job for backend "cct" at priority, and waits until it is finished. */
    private ShadowJobService runJob(final Priority priority) throws Exception {
        final JobInfoSchedulerService service = Robolectric.buildService(JobInfoSchedulerService.class).create().get();
        final PersistableBundle extras = new PersistableBundle();
        extras.putString("backendName", "cct");
        extras.putInt("priority", priority.ordinal());
        // Job id 1, with the backend name and priority ordinal passed as extras in the same keys
        // the service reads.
        final JobParameters params =
                new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null);
        // true means the job carries on asynchronously, so the test must wait for jobFinished
        // below.
        assertTrue(service.onStartJob(params));
        final ShadowJobService shadow = shadowOf(service);
        // Polls for up to 500 rounds of 10 ms, about five seconds. Each round idles the main
        // looper so posted completion work can run.
        for (int i = 0; i < 500 && !shadow.getIsJobFinished(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadow.getIsJobFinished());
        // A successful run must finish without asking to be rescheduled.
        assertEquals(false, shadow.getIsRescheduleNeeded());
        return shadow;
    }

    @Test
    public void uploadsOneBatchWithMetadataAndDeletesIt() throws Exception {
        // With four as the batch size, seven cct events at mixed priorities cannot all go in one
        // run.
        JobInfoSchedulerService.config = new StoreConfig(4);
        add("cct", Priority.DEFAULT, "d1", "b", "2");
        add("cct", Priority.DEFAULT, "d2");
        add("cct", Priority.VERY_LOW, "v1");
        add("other", Priority.HIGHEST, "o1");
        add("cct", Priority.HIGHEST, "h1", "a", "1", "c", "3");
        add("cct", Priority.HIGHEST, "h2");
        add("cct", Priority.HIGHEST, "h3");
        // The backend receives h1, h2 and h3 at HIGHEST, then d1 at DEFAULT. d2 (DEFAULT), v1
        // (VERY_LOW) and o1, which belongs to another backend, are left behind.
        runJob(Priority.HIGHEST);

        // The job's own priority first, then DEFAULT tops up the one place left.
        final List<String> names = new ArrayList<>();
        for (final Event event : backend.received) {
            names.add(new String(event.payload));
        }
        assertEquals(List.of("h1", "h2", "h3", "d1"), names);
        // h1's two metadata pairs come back as a map, and events without metadata get an empty
        // map.
        assertEquals(Map.of("a", "1", "c", "3"), backend.received.get(0).metadata);
        assertEquals(Map.of(), backend.received.get(1).metadata);
        assertEquals(Map.of("b", "2"), backend.received.get(3).metadata);
        // Only the uploaded events are deleted, and their metadata rows with them. The remaining
        // three have no metadata, so event_metadata ends up empty.
        assertEquals(List.of("d2", "v1", "o1"), column("SELECT name FROM events ORDER BY _id"));
        assertEquals(List.of(), column("SELECT name FROM event_metadata"));
    }

    @Test
    public void anEmptyStoreStillFinishesTheJob() throws Exception {
        // With nothing stored, the job must still report it finished and send nothing.
        runJob(Priority.DEFAULT);
        assertEquals(List.of(), backend.received);
    }

    @Test
    public void invalidPayloadCountsTheDroppedEventsPerName() throws Exception {
        // Seeds a prior drop count of 2 for name "a", so new drops must add to it rather than
        // replace it.
        store.recordFailure(2, FailureReason.INVALID_PAYLOD, "a");
        add("cct", Priority.DEFAULT, "a");
        add("cct", Priority.VERY_LOW, "b", "k", "v");
        add("cct", Priority.DEFAULT, "a");
        backend.answer = LoggingBackend.INVALID_PAYLOAD;
        // On INVALID_PAYLOAD nothing reaches the received list. The count for "a" becomes 2 + 2 =
        // 4 and "b" gets 1. Even the VERY_LOW event is dropped, leaving the events table empty.
        runJob(Priority.DEFAULT);

        assertEquals(List.of(), backend.received);
        assertEquals(List.of("a 4", "b 1"),
                column("SELECT name || ' ' || count FROM dropped_events ORDER BY name"));
        assertEquals(List.of(), column("SELECT name FROM events"));
    }
}
