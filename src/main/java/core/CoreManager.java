/*
 * Static helpers that both services share. startCore runs the core, then puts the service in the
 * foreground with a notification and records CONNECTED; stopCore undoes both steps and records
 * DISCONNECTED. Every change updates the shared V2rayState.connectionState and broadcasts the
 * state's name within this package. measureDelay reads that field to decide whether to query the
 * core at all.
 */
package core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import libv2ray.Libv2ray;

import v2ray.V2rayCommand;
import v2ray.V2rayConfig;
import v2ray.V2rayState;
import v2ray.V2rayStatus;

/**
 * Runs the core for a V2ray service: starts and stops it, keeps the service in the foreground
 * while it runs, and tells the app of each state change.
 */
public final class CoreManager {
    /**
     * Creating a channel again with this same id only updates its name.
     */
    private static final String CHANNEL_ID = "v2ray_service";

    private CoreManager() {
    }

    /** Starts the core with config's JSON and shows the notification; false when the core refuses it. */
    public static boolean startCore(final Service service, final V2rayConfig config) {
        // The core starts before any notification exists, so a refused config leaves the service
        // in the background. It returns false, and the calling service stops itself.
        try {
            Libv2ray.startLoop(config.fullJsonConfig);
        } catch (Exception e) {
            Log.e(CoreManager.class.getSimpleName(), "startCore failed =>", e);
            return false;
        }
        final NotificationManager manager = service.getSystemService(NotificationManager.class);
        final Notification.Builder builder;
        // Notification channels exist from API 26, and older builders take no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, config.applicationName, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }
        // The disconnect button sends STOP_SERVICE to the same service.
        final Intent stop = new Intent(service, service.getClass()).putExtra("COMMAND", V2rayCommand.STOP_SERVICE);
        // FLAG_IMMUTABLE satisfies API 31 and later, which require a mutability flag on every
        // PendingIntent.
        final PendingIntent stopIntent = PendingIntent.getService(service, 0, stop, PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(config.applicationIcon)
                .setContentTitle(config.applicationName)
                .setContentText(config.remark)
                .setOngoing(true)
                .addAction(0, config.notificationDisconnectButtonName, stopIntent);
        // Notification id 1 on every start, so a second start replaces the earlier notification.
        service.startForeground(1, builder.build());
        // State changes only after foreground succeeds, so receivers never hear CONNECTED for a
        // service still in the background.
        setState(service, V2rayStatus.V2RAY_CONNECTED);
        return true;
    }

    public static void stopCore(final Service service) {
        Libv2ray.stopLoop();
        // STOP_FOREGROUND_REMOVE also removes the notification.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        setState(service, V2rayStatus.V2RAY_DISCONNECTED);
    }

    /** The running core's delay to url in ms; -1 when not connected or the request fails. */
    public static long measureDelay(final String url) {
        // Any recorded state other than CONNECTED returns -1 without querying the core.
        if (V2rayState.connectionState != V2rayStatus.V2RAY_CONNECTED) {
            return -1;
        }
        try {
            // Measures through the core's running config, so the delay reflects the active
            // outbound.
            return Libv2ray.measureOutboundDelay(Libv2ray.runningConfig(), url);
        } catch (Exception e) {
            return -1;
        }
    }

    private static void setState(final Service service, final V2rayStatus state) {
        V2rayState.connectionState = state;
        final String pkg = service.getPackageName();
        // The action is the package name plus a suffix, and setPackage limits delivery to this
        // app. The state is sent as the enum's name, for example "V2RAY_CONNECTED".
        service.sendBroadcast(new Intent(pkg + ".V2RAY_CONNECTION_INFO").setPackage(pkg).putExtra("STATE", state.name()));
    }
}
