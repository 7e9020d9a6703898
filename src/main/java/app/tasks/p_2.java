package app.tasks;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

/**
 * The fully-drawn reporter.
 */
public final class p_2 {
    public final Executor executor;
    public final Function0<?> callback;

    public p_2(Executor executor, Function0<?> callback) {
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * Drawing is reported: the callback runs on the executor.
     */
    public final void a() {
        executor.execute(callback::invoke);
    }
}
