/*
 * VPN service driven by start commands. START runs the core through CoreManager, then builds a tun
 * interface carrying all IPv4 traffic, with bypass routes and app lists from the config, and hands
 * its descriptor to a worker thread. STOP, or any error during setup, stops the core, closes the
 * interface and stops the service.
 */
package dev.amirzr.flutter_v2ray_client.v2ray.services;

import android.content.Intent;
import android.net.IpPrefix;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.net.InetAddress;

import app.tasks.TaskRunnable;

import core.CoreManager;

import v2ray.V2rayCommand;
import v2ray.V2rayConfig;

/**
 * Runs the core and a VPN interface whose traffic the local tun2socks feeds to the core's socks
 * inbound; the interface's descriptor is handed to tun2socks over its local socket.
 */
public final class V2rayVPNService extends VpnService {

    /**
     * The open interface: null before setup succeeds and after stop.
     */
    private ParcelFileDescriptor tun;

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final V2rayCommand command = (V2rayCommand) intent.getSerializableExtra("COMMAND");
        if (command == V2rayCommand.START_SERVICE) {
            final V2rayConfig config = (V2rayConfig) intent.getSerializableExtra("V2RAY_CONFIG");
            // The interface is built only once the core is running, so a refused config never
            // creates one.
            if (!CoreManager.startCore(this, config)) {
                stopSelf();
            } else {
                setup(config);
            }
        } else if (command == V2rayCommand.STOP_SERVICE) {
            stop();
        }
        return START_NOT_STICKY;
    }

    /** Builds the interface and hands its descriptor over; any failure stops the service. */
    private void setup(final V2rayConfig config) {
        try {
            final Builder builder = new Builder();
            // A /24 interface address, and a route of prefix length 0 that sends all IPv4 traffic
            // into the interface; MTU 1500.
            builder.setSession(config.remark).setMtu(1500)
                    .addAddress(InetAddress.getByName("10.10.14.1"), 24)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0);
            // Bypass subnets are "address/prefix" routes kept off the interface (API 33+).
            if (config.bypassSubnets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                for (final String subnet : config.bypassSubnets) {
                    // An entry without a slash, or with a prefix that is not a number, throws
                    // here, and the catch below stops the service.
                    final String[] parts = subnet.split("/");
                    builder.excludeRoute(new IpPrefix(InetAddress.getByName(parts[0]), Integer.parseInt(parts[1])));
                }
            }
            // Allowed and blocked apps can't be mixed: a non-empty allowed list wins. Otherwise
            // this app stays outside too, so the core's own traffic doesn't loop back in.
            if (config.allowedApps != null && !config.allowedApps.isEmpty()) {
                for (final String app : config.allowedApps) {
                    builder.addAllowedApplication(app);
                }
            } else {
                // Excluding this app keeps its own traffic off the interface.
                builder.addDisallowedApplication(getPackageName());
                if (config.blockedApps != null) {
                    for (final String app : config.blockedApps) {
                        builder.addDisallowedApplication(app);
                    }
                }
            }
            // establish returns null when the app is not prepared as the VPN. The next line then
            // throws, and the catch stops the service.
            tun = builder.establish();
            // The local socket path is a file in the app's private files directory.
            final String sockPath = new File(getFilesDir(), "sock_path").getAbsolutePath();
            // Runs on its own thread, so handing over the descriptor does not block the service's
            // main thread.
            new Thread(new TaskRunnable(sockPath, 13, tun.getFileDescriptor())).start();
        } catch (Exception e) {
            Log.e(V2rayVPNService.class.getSimpleName(), "setup failed =>", e);
            // Also reached after the core has started, so stop shuts the core down too.
            stop();
        }
    }

    private void stop() {
        // The core stops before the interface closes.
        CoreManager.stopCore(this);
        try {
            // Close errors are ignored so that tun is cleared and stopSelf always runs.
            if (tun != null) {
                tun.close();
            }
        } catch (Exception ignored) {
        }
        tun = null;
        stopSelf();
    }
}
