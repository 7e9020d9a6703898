/*
 * Runnable that connects a back-press dispatcher to its activity's window back-gesture dispatcher
 * when it runs.
 */
package app.tasks;

/**
 * Lifecycle observer: on create, binds the dispatcher to the activity window's back gestures.
 */
public final class BackDispatcherBinder implements Runnable {
    public final BackPressDispatcher dispatcher;
    public final BaseActivity activity;

    public BackDispatcherBinder(BackPressDispatcher dispatcher, BaseActivity activity) {
        this.dispatcher = dispatcher;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Activity.getOnBackInvokedDispatcher exists only from API 33, so on older devices this
        // line fails.
        dispatcher.setOnBackInvokedDispatcher(activity.getOnBackInvokedDispatcher());
    }
}
