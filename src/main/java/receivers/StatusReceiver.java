/*
 * A broadcast receiver that forwards the intent's STATE extra string to the static status sink.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import plugin.V2rayPlugin;

/**
 * Passes the state of each connection-info broadcast on to the status sink, when one listens.
 */
public final class StatusReceiver extends BroadcastReceiver {

    public final int kind;

    public StatusReceiver(final int kind) {
        this.kind = kind;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // While no sink is set, nothing listens and the broadcast is dropped; if the extra is
        // missing, null is sent.
        if (V2rayPlugin.statusSink != null) {
            V2rayPlugin.statusSink.success(intent.getStringExtra("STATE"));
        }
    }
}
