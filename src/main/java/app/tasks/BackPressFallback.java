/*
 * Runnable that performs the activity's plain back press; kind is stored but run never reads it.
 */
package app.tasks;

/**
 * Kind 1: the plain Activity back press, the dispatcher's fallback.
 */
public final class BackPressFallback implements Runnable {
    public final BaseActivity activity;
    public final int kind;

    public BackPressFallback(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Takes the path that skips the activity's own override, so the press does not loop back
        // into the dispatcher.
        activity.plainBackPressed();
    }
}
