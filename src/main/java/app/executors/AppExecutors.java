/*
 * Builds an executor holder whose delegate depends on kind: kind 1 wraps a four-thread fixed pool
 * from PoolThreadFactory, and every other kind wraps a kind-1 AppExecutors.
 */
package app.executors;

import execution.ExecutorBase;

import java.util.concurrent.Executors;

public final class AppExecutors extends ExecutorBase {
    public static volatile AppExecutors instance;
    public final Object delegate;

    public AppExecutors(int kind) {
        super(0);
        switch (kind) {
            case 1:
                this.delegate = Executors.newFixedThreadPool(4, new PoolThreadFactory());
                return;
            default:
                this.delegate = new AppExecutors(1);
                return;
        }
    }
}
