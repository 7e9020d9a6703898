package app.tasks;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.SavedStateViewModelFactory;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivityInitializer extends Lambda<Object> implements Function0<Object> {

    /**
     * The descriptor describing the aspect of the host activity
     * for which this initializer initializes a callback or object.
     */
    public final int kind;

    /**
     * The host activity for this initializer.
     */
    public final BaseActivity activity;

    /**
     * Constructor initializing this initializer for a host activity.
     *
     * @param activity the host activity
     * @param kind     the descriptor which describes the aspect of the
     *                 host activity for which this initializer
     *                 initializes a callback or object
     */
    public ActivityInitializer(final BaseActivity activity, final int kind) {
        super(0);
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Builds the object for this kind. A kind 1 instance reports the activity as fully drawn when
     * invoked, so it is handed out as a callback.
     */
    @Override
    @SuppressWarnings("deprecation")
    public final Object invoke() {
        switch (kind) {
            case 0 -> {
                // Extras are null when the activity has no intent.
                return new SavedStateViewModelFactory(
                    activity.getApplication(),
                    activity,
                    activity.getIntent() != null ? activity.getIntent().getExtras() : null
                );
            }
            case 2 -> {
                // Pairs activity.fullyDrawnExecutor with a kind 1 initializer, so invoking that
                // callback reports the activity as fully drawn.
                return new FullyDrawnReporter(activity.fullyDrawnExecutor, new ActivityInitializer(activity, 1));
            }
            case 1 -> {
                activity.reportFullyDrawn();
                return Unit.INSTANCE;
            }
            default -> {
                final BackPressDispatcher dispatcher = new BackPressDispatcher(new BackPressFallback(activity, 1));
                // Below API 33 the dispatcher is returned unregistered. Off the main thread the
                // registration is posted, so it may happen after this returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // the observer has to be registered from the main thread:
                    if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        // send to main thread via Handler:
                        new Handler(Looper.getMainLooper()).post(
                            new TaskRunnable(activity, 0, dispatcher));
                   }
                   else
                       activity.lifecycle.addObserver(new BackDispatcherBinder(dispatcher, activity));
                }
                return dispatcher;
            }
        }
    }
}
