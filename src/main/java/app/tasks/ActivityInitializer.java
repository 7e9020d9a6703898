package app.tasks;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.p0_2;

import app.tasks.c_2;
import app.tasks.g;
import app.tasks.o_2;
import app.tasks.p_2;
import app.tasks.w_2;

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
    public final o_2 activity;

    /**
     * Constructor initializing this initializer for a host activity.
     *
     * @param activity the host activity
     * @param kind     the descriptor which describes the aspect of the
     *                 host activity for which this initializer
     *                 initializes a callback or object
     */
    public ActivityInitializer(final o_2 activity, final int kind) {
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
        final o_2 activity = this.activity;
        switch (kind) {
            case 0 -> {
                // Extras are null when the activity has no intent.
                final p0_2 savedStateProvider =
                    new p0_2(
                        activity.getApplication(),
                        activity,
                        activity.getIntent() != null ? activity.getIntent().getExtras() : null
                    );
                return savedStateProvider;
            }
            case 2 -> {
                // Pairs activity.m with a kind 1 initializer, so invoking that callback reports
                // the activity as fully drawn.
                return new p_2(activity.m, new ActivityInitializer(activity, 1));
            }
            case 1 -> {
                activity.reportFullyDrawn();
                return Unit.INSTANCE;
            }
            default -> {
                final w_2 reporter = new w_2(new c_2(activity, 1));
                // Below API 33 the reporter is returned unregistered. Off the main thread the
                // registration is posted, so it may happen after this returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // the observer has to be registered from the main thread:
                    if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        // send to main thread via Handler:
                        new Handler(Looper.getMainLooper()).post(
                            new TaskRunnable(activity, 0, reporter));
                   }
                   else
                       activity.h.a(new g(reporter, activity));
                }
                return reporter;
            }
        }
    }
}
