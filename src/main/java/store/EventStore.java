/*
 * Keeps queued events in SQLite through SQLiteOpenHelper and serves them by backend and priority.
 * loadBatch runs MethodCallDispatcher mode 0 inside inTransaction, which draws on loadEvents and
 * joinIds. recordFailure upserts drop counts. All work goes through the one writable database
 * returned by getDatabase.
 */
package store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.channel.MethodCallDispatcher;
import events.Event;
import metrics.FailureReason;
import runtime.DispatchSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The queue of events waiting for upload, in SQLite: table events, their metadata rows in
 * event_metadata (deleted with their event) and the dropped-event counts in dropped_events.
 */
public final class EventStore extends SQLiteOpenHelper {
    public final StoreConfig config;

    public EventStore(final Context context, final StoreConfig config) {
        super(context, "events.db", null, 1);
        this.config = config;
    }

    @Override
    public void onConfigure(final SQLiteDatabase db) {
        // SQLite enforces foreign keys only when they are enabled on each connection; without
        // this, the ON DELETE CASCADE on event_metadata has no effect.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // _id, declared INTEGER PRIMARY KEY, is the rowid alias that loadEvents orders by.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, name TEXT NOT NULL, payload BLOB NOT NULL)");
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER NOT NULL"
                + " REFERENCES events(_id) ON DELETE CASCADE, name TEXT NOT NULL, value TEXT NOT NULL)");
        // The composite primary key on name and reason is the conflict target for recordFailure's
        // upsert.
        db.execSQL("CREATE TABLE dropped_events (name TEXT NOT NULL, reason INTEGER NOT NULL,"
                + " count INTEGER NOT NULL, PRIMARY KEY (name, reason))");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    /**
     * Up to limit events of the spec's backend and priority, oldest first, without metadata.
     */
    public List<StoredEvent> loadEvents(final SQLiteDatabase db, final DispatchSpec spec, final int limit) {
        final List<StoredEvent> events = new ArrayList<>();
        final Cursor cursor = db.query("events", new String[]{"_id", "name", "payload"},
                "backend_name = ? AND priority = ?",
                new String[]{spec.backendName, String.valueOf(spec.priority.ordinal())},
                null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                events.add(new StoredEvent(cursor.getLong(0), spec,
                        new Event(cursor.getString(1), cursor.getBlob(2), Collections.emptyMap())));
            }
        } finally {
            // Closed in finally, so a failing read still releases the cursor.
            cursor.close();
        }
        return events;
    }

    /**
     * The events' ids as an SQL list, e.g. "(1,2,3)".
     */
    public static String joinIds(final Iterable events) {
        final StringBuilder ids = new StringBuilder("(");
        for (final Object event : events) {
            // A length above 1 means an id already follows the bracket. Empty input gives "()",
            // and a non-StoredEvent item throws ClassCastException.
            if (ids.length() > 1) {
                ids.append(',');
            }
            ids.append(((StoredEvent) event).id);
        }
        return ids.append(')').toString();
    }

    /**
     * Runs function on the database in one transaction and answers its result.
     */
    public Object inTransaction(final DatabaseFunction function) {
        final SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            final Object result = function.apply(db);
            // Reached only when apply returns; if it throws, endTransaction rolls back every
            // change.
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The next batch for spec, with metadata: its own priority first, then the others.
     */
    public List<StoredEvent> loadBatch(final DispatchSpec spec) {
        return (List<StoredEvent>) inTransaction(new MethodCallDispatcher(this, 0, spec));
    }

    /**
     * Adds count to the dropped events of that name and reason.
     */
    public void recordFailure(final int count, final FailureReason reason, final String name) {
        getDatabase().execSQL("INSERT INTO dropped_events (name, reason, count) VALUES (?, ?, ?)"
                + " ON CONFLICT (name, reason) DO UPDATE SET count = count + excluded.count",
                new Object[]{name, reason.ordinal(), count});
    }
}
