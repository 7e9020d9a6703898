/*
 * Routes every back press to a single fallback runnable, whether it arrives as a key press or,
 * once registered, as a window back gesture.
 */
package app.tasks;

import android.window.OnBackInvokedDispatcher;

/**
 * The back-press dispatcher. No callbacks are added to it, so a back press runs the fallback.
 */
public final class BackPressDispatcher {
    public final Runnable fallback;

    public BackPressDispatcher(Runnable fallback) {
        this.fallback = fallback;
    }

    public final void onBackPressed() {
        fallback.run();
    }

    /**
     * Takes the window's back gestures on API 33+.
     */
    public final void setOnBackInvokedDispatcher(OnBackInvokedDispatcher dispatcher) {
        // The method reference makes a new callback object on each call, so repeated calls
        // register separate callbacks with the window.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackPressed);
    }
}
