package app.tasks;

/**
 * Kind 1: the plain Activity back press, the dispatcher's fallback.
 */
public final class c_2 implements Runnable {
    public final o_2 activity;
    public final int kind;

    public c_2(o_2 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        activity.plainBackPressed();
    }
}
