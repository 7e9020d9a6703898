/*
 * Holds the three values an activity's view-model factory is built from, unchanged after
 * construction; readers take the public final fields directly.
 */
package androidx.lifecycle;

import android.app.Application;
import android.os.Bundle;

import app.tasks.BaseActivity;

/**
 * The activity's view-model factory: keeps the application, the activity and its default
 * arguments.
 */
public final class SavedStateViewModelFactory {
    public final Application application;
    public final BaseActivity owner;
    public final Bundle defaultArgs;

    /**
     * Stores each argument as given, with no null checks, so defaultArgs may be null.
     */
    public SavedStateViewModelFactory(Application application, BaseActivity owner, Bundle defaultArgs) {
        this.application = application;
        this.owner = owner;
        this.defaultArgs = defaultArgs;
    }
}
