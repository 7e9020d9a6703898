/*
 * Holds one process-wide single-thread executor that runs submitted tasks one at a time.
 */
package app.channel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundExecutor {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
