/*
 * When run, measures the delay to a URL taken from the call's arguments and answers it through the
 * result callback.
 */
package workers;

import calls.MethodCallArgs;

import common.Pair;

import core.CoreManager;

import results.ResultCallback;

/**
 * Answers the connected server's delay to the call's "url" in ms, -1 when not connected or on
 * failure.
 */
public final class DelayRunnable implements Runnable {

    public final MethodCallArgs call;
    public final ResultCallback result;
    public final Pair holder;
    public final int kind;

    public DelayRunnable(final MethodCallArgs call, final ResultCallback result, final Pair holder, final int kind) {
        this.call = call;
        this.result = result;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The url argument is cast to String, so a non-string value throws ClassCastException
        // before any answer is sent.
        result.success(CoreManager.measureDelay((String) call.argument("url")));
    }
}
