package app.tasks;

/**
 * Lifecycle observer: on create, binds the dispatcher to the activity window's back gestures.
 */
public final class g implements Runnable {
    public final w_2 dispatcher;
    public final o_2 activity;

    public g(w_2 dispatcher, o_2 activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public final void run() {
        dispatcher.b(activity.getOnBackInvokedDispatcher());
    }
}
