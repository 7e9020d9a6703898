package com.google.android.gms.internal.play_billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A binder that answers queryLocalInterface for its descriptor with itself.
 */
public class f_2 extends Binder implements IInterface {
    public f_2(String descriptor, int kind) {
        attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
