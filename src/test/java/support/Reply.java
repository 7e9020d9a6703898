/*
 * Collects the single answer to a channel call through the ResultCallback methods. Each method
 * sets its own fields and then done. Tests call await to pump the main looper until an answer has
 * arrived. A Reply can also stand in as a long-lived sink, where each success overwrites value.
 */
package support;

import org.robolectric.shadows.ShadowLooper;

import results.ResultCallback;

/**
 * Records the answer to one channel call, as the Dart side would receive it.
 */
public final class Reply implements ResultCallback {
    /**
     * volatile because answers can be delivered from background threads while await polls on the
     * test thread.
     */
    public volatile boolean done;
    public volatile Object value;
    public volatile String code;
    public volatile String message;
    public volatile boolean notImplemented;

    @Override
    public void success(final Object result) {
        value = result;
        // done is set last, so by the time await sees it, value is already written.
        done = true;
    }

    @Override
    public void error(final String code, final String message, final Object details) {
        this.code = code;
        this.message = message;
        done = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        done = true;
    }

    /** Runs the main looper until the answer has come, for at most ten seconds. */
    public Reply await() throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper so
        // answers posted there can run.
        for (int i = 0; i < 1000 && !done; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One more idle runs any work posted just before done became true.
        ShadowLooper.idleMainLooper();
        if (!done) {
            throw new AssertionError("no answer");
        }
        return this;
    }
}
