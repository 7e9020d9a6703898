/*
 * Holds an arbitrary object inside a BaseStub tagged with the IObjectWrapper interface descriptor.
 */
package app.dynamic;

import com.google.android.gms.internal.play_billing.BaseStub;

public final class ObjectWrapper extends BaseStub {
    public final Object wrapped;

    public ObjectWrapper(Object obj) {
        super("com.google.android.gms.dynamic.IObjectWrapper", 2);
        this.wrapped = obj;
    }
}
