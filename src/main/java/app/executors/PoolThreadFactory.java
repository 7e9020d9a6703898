/*
 * Thread factory that wraps each runnable in a new Thread with default settings.
 */
package app.executors;

import java.util.concurrent.ThreadFactory;

public final class PoolThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        // Nothing is set on the thread, such as a name or daemon flag.
        return new Thread(runnable);
    }
}
