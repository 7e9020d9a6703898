/*
 * Binder base that attaches itself as the local interface for its descriptor, so in-process
 * callers get this object back. kind is accepted but not stored.
 */
package com.google.android.gms.internal.play_billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A binder that answers queryLocalInterface for its descriptor with itself.
 */
public class BaseStub extends Binder implements IInterface {
    public BaseStub(String descriptor, int kind) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        // The stub is its own binder.
        return this;
    }
}
