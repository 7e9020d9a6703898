/*
 * Service that starts or stops the core according to the COMMAND extra, with no VPN interface.
 */
package dev.amirzr.flutter_v2ray_client.v2ray.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import core.CoreManager;

import v2ray.V2rayCommand;
import v2ray.V2rayConfig;

/**
 * Runs the core as a local proxy only (its socks inbound), with no VPN interface.
 */
public final class V2rayProxyOnlyService extends Service {

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // An intent with neither command does nothing but return.
        final V2rayCommand command = (V2rayCommand) intent.getSerializableExtra("COMMAND");
        if (command == V2rayCommand.START_SERVICE) {
            if (!CoreManager.startCore(this, (V2rayConfig) intent.getSerializableExtra("V2RAY_CONFIG"))) {
                // A refused config stops the service at once.
                stopSelf();
            }
        } else if (command == V2rayCommand.STOP_SERVICE) {
            CoreManager.stopCore(this);
            // The core stops first, then the service.
            stopSelf();
        }
        // The system does not recreate the service after killing it, so onStartCommand never
        // receives a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Not bindable; all control goes through start commands.
        return null;
    }
}
