package androidx.lifecycle;

import android.app.Application;
import android.os.Bundle;

import app.tasks.o_2;

/**
 * The activity's view-model factory: keeps the application, the activity and its default
 * arguments.
 */
public final class p0_2 {
    public final Application application;
    public final o_2 owner;
    public final Bundle defaultArgs;

    public p0_2(Application application, o_2 owner, Bundle defaultArgs) {
        this.application = application;
        this.owner = owner;
        this.defaultArgs = defaultArgs;
    }
}
