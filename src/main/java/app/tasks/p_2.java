package app.tasks;

import java.util.concurrent.Executor;

/**
 * The fully-drawn reporter.
 */
public final class p_2 {
    public final Executor executor;
    public final l4.a_2 callback;

    public p_2(Executor executor, l4.a_2 callback) {
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * Drawing is reported: the callback runs on the executor.
     */
    public final void a() {
        executor.execute(callback::a);
    }
}
