/*
 * Defers a fully-drawn callback to an executor, so the thread that reports does not run it.
 */
package app.tasks;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

/**
 * The fully-drawn reporter.
 */
public final class FullyDrawnReporter {
    public final Executor executor;
    public final Function0<?> callback;

    public FullyDrawnReporter(Executor executor, Function0<?> callback) {
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * Drawing is reported: the callback runs on the executor.
     */
    public final void reportFullyDrawn() {
        // The callback's return value is discarded, and each call schedules another run.
        executor.execute(callback::invoke);
    }
}
