package app.dynamic;

import com.google.android.gms.internal.play_billing.f_2;

/**
 * Base class is given the IObjectWrapper descriptor; the object is only stored.
 */
public final class ObjectWrapper extends f_2 {
    public final Object wrapped;

    public ObjectWrapper(Object obj) {
        super("com.google.android.gms.dynamic.IObjectWrapper", 2);
        this.wrapped = obj;
    }
}
