/*
 * Exercises the "v2ray" channel end to end under Robolectric. It covers initialisation, the core
 * version, start and stop in proxy-only and VPN modes, the VPN permission flow, delay measurement
 * against a local HTTP server, and log reading. startV2Ray only sends an intent, so the test
 * captures the next started service and drives the service itself through a ServiceController.
 * Connection state, the service mode, the core loop and the status sink are static. reset puts
 * them back before every test, and status broadcasts land in sink once the main looper is idled.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;

import calls.MethodCallArgs;

import com.example.gridcraft_vpn.MainActivity;
import com.example.gridcraft_vpn.R;
import com.sun.net.httpserver.HttpServer;

import dev.amirzr.flutter_v2ray_client.v2ray.services.V2rayProxyOnlyService;
import dev.amirzr.flutter_v2ray_client.v2ray.services.V2rayVPNService;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import libv2ray.Libv2ray;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

import support.Reply;

import v2ray.V2rayCommand;
import v2ray.V2rayConfig;
import v2ray.V2rayState;
import v2ray.V2rayStatus;

@RunWith(RobolectricTestRunner.class)
public class V2rayChannelTest {
    /**
     * One SOCKS inbound on port 10999 and one outbound server, server.test:443. The stats object
     * is non-empty, so the test can see it emptied in the running config.
     */
    private static final String CONFIG = "{\"inbounds\":[{\"protocol\":\"socks\",\"port\":10999}],"
            + "\"outbounds\":[{\"settings\":{\"vnext\":[{\"address\":\"server.test\",\"port\":443}]}}],\"stats\":{\"x\":1}}";
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final Reply sink = new Reply();

    @Before
    public void reset() {
        V2rayState.connectionState = V2rayStatus.V2RAY_DISCONNECTED;
        V2rayState.serviceMode = 0;
        // The core loop is process-wide and may still be running from an earlier test.
        Libv2ray.stopLoop();
        // Status updates the plugin sends go into this Reply's value, where tests read the latest
        // state string.
        V2rayPlugin.statusSink = sink;
    }

    private Reply call(final String method, final Object arguments) throws Exception {
        final Reply reply = new Reply();
        activity.channels.get("v2ray").onCall(new MethodCallArgs(method, arguments), reply);
        return reply.await();
    }

    private Intent start(final boolean proxyOnly, final String config) throws Exception {
        // Initialisation runs first on every start, so the notification icon is known before a
        // service builds its notification.
        call("initializeV2Ray", Map.of("notificationIconResourceName", "ic_launcher",
                "notificationIconResourceType", "drawable"));
        final Map<String, Object> args = new HashMap<>(Map.of("config", config, "remark", "Home",
                "notificationDisconnectButtonName", "Stop"));
        args.put("proxy_only", proxyOnly);
        assertNull(call("startV2Ray", args).value);
        // Returns null when the start call sent no service intent. The bad-config test relies on
        // this.
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    private ServiceController<V2rayProxyOnlyService> startProxy() throws Exception {
        final ServiceController<V2rayProxyOnlyService> service =
                Robolectric.buildService(V2rayProxyOnlyService.class, start(true, CONFIG)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service;
    }

    private HttpServer server() throws Exception {
        // Port 0 picks a free ephemeral port.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The 30 ms sleep sets a floor, so the delay tests can require at least 30.
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
            // 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void initializeKeepsTheIconCopiesGeoDataAndRegistersTheReceiver() throws Exception {
        assertNull(call("initializeV2Ray", Map.of("notificationIconResourceName", "ic_launcher",
                "notificationIconResourceType", "drawable")).value);
        // The name and type are resolved to the drawable's resource id.
        assertEquals(R.drawable.ic_launcher, V2rayState.applicationIcon);
        final File dir = activity.getExternalFilesDir("assets");
        // Initialisation copies geoip.dat and geosite.dat into the app's external "assets" files
        // directory.
        assertTrue(new File(dir, "geoip.dat").exists() && new File(dir, "geosite.dat").exists());
        // A broadcast named after the package plus ".V2RAY_CONNECTION_INFO" is expected to reach
        // the receiver registered by initialisation. Its STATE extra is forwarded to the sink.
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".V2RAY_CONNECTION_INFO")
                .setPackage(activity.getPackageName()).putExtra("STATE", "V2RAY_CONNECTED"));
        ShadowLooper.idleMainLooper();
        assertEquals("V2RAY_CONNECTED", sink.value);
    }

    @Test
    public void getCoreVersionAnswersTheCoresVersion() throws Exception {
        assertEquals(Libv2ray.checkVersionX(), call("getCoreVersion", null).value);
    }

    @Test
    public void proxyOnlyStartsAndStopsTheCore() throws Exception {
        final ServiceController<V2rayProxyOnlyService> service = startProxy();
        final JSONObject running = new JSONObject(Libv2ray.runningConfig());
        // The SOCKS port comes from the inbound. The server address and port come from the first
        // vnext entry, with the port kept as the string "443".
        assertEquals(10999, V2rayState.v2rayConfig.localSocks5Port);
        assertEquals("server.test", V2rayState.v2rayConfig.connectedServerAddress);
        assertEquals("443", V2rayState.v2rayConfig.connectedServerPort);
        // The running config has its stats object emptied and outbound uplink stats enabled under
        // policy.system.
        assertEquals(0, running.getJSONObject("stats").length());
        assertTrue(running.getJSONObject("policy").getJSONObject("system").getBoolean("statsOutboundUplink"));
        final Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The notification uses the initialised icon, the remark as its text, and the disconnect
        // button name as its first action.
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals("Home", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Stop", notification.actions[0].title);
        assertEquals("V2RAY_CONNECTED", sink.value);

        call("stopV2Ray", null);
        // stopV2Ray also works by starting the service. Its intent is fed to the same controller
        // as command 2, so the running instance handles the stop.
        service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        assertNull(Libv2ray.runningConfig());
        assertEquals("V2RAY_DISCONNECTED", sink.value);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void startWithABadConfigStartsNothing() throws Exception {
        // Neither unparsable JSON nor a config without outbounds leads to any service being
        // started.
        assertNull(start(true, "not json"));
        assertNull(start(true, "{\"outbounds\":[]}"));
    }

    @Test
    public void vpnModeStopsTheCoreWhenTheInterfaceFails() throws Exception {
        final Intent intent = start(false, CONFIG);
        assertEquals(V2rayVPNService.class.getName(), intent.getComponent().getClassName());
        // The intent carries the START_SERVICE command and the serialised V2rayConfig with the
        // remark.
        assertEquals(V2rayCommand.START_SERVICE, intent.getSerializableExtra("COMMAND"));
        assertEquals("Home", ((V2rayConfig) intent.getSerializableExtra("V2RAY_CONFIG")).remark);
        final V2rayVPNService service =
                Robolectric.buildService(V2rayVPNService.class, intent).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        // After the start command the test expects the core not to be running, the state to be
        // disconnected, and the service to have stopped itself.
        assertNull(Libv2ray.runningConfig());
        assertEquals(V2rayStatus.V2RAY_DISCONNECTED, V2rayState.connectionState);
        assertEquals("V2RAY_DISCONNECTED", sink.value);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void requestPermissionWaitsForConsent() throws Exception {
        // A non-null prepare intent means consent is needed, so the first request cannot be
        // answered at once.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        final Reply first = new Reply();
        activity.channels.get("v2ray").onCall(new MethodCallArgs("requestPermission", null), first);
        assertFalse(first.done);
        // While the first request waits, a second request is rejected with ALREADY_ACTIVE instead
        // of replacing it.
        assertEquals("ALREADY_ACTIVE", call("requestPermission", null).code);
        shadowOf(activity).receiveResult(new Intent("android.net.vpn.PREPARE"), Activity.RESULT_OK, null);
        // RESULT_OK answers the waiting call with true and clears the plugin's pending result.
        assertEquals(true, first.await().value);
        assertNull(activity.plugin.pendingResult);
    }

    @Test
    public void getServerDelayTimesTheRequest() throws Exception {
        final HttpServer server = server();
        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // Measured through a temporary core for the given config, so the answer is at least
            // the server's 30 ms sleep. Unparsable config answers -1.
            assertTrue((Long) call("getServerDelay", Map.of("config", CONFIG, "url", url)).value >= 30);
            assertEquals(-1, call("getServerDelay", Map.of("config", "not json", "url", url)).value);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getConnectedServerDelayNeedsAConnection() throws Exception {
        final HttpServer server = server();
        final Map<String, Object> args = Map.of("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            // With no connection the answer is -1. Once startProxy has the core running, the delay
            // is measured through it.
            assertEquals(-1L, call("getConnectedServerDelay", args).value);
            startProxy();
            assertTrue((Long) call("getConnectedServerDelay", args).value >= 30);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void logsAreReadForThisAppAndCleared() throws Exception {
        // Reads the same log file location the app uses, from LOGCAT_FILE or a default path.
        final String path = System.getenv().getOrDefault("LOGCAT_FILE", "/tmp/logcat.txt");
        final File log = new File(path);
        final String line = "I/ActivityManager: Start proc 42:" + activity.getPackageName() + "/u0a1";
        Files.writeString(log.toPath(), line + "\nI/Other: org.other started\n");
        // Only lines mentioning this app's package name are returned; the org.other line is
        // filtered out.
        assertEquals(List.of(line), call("getLogs", null).value);
        assertEquals(true, call("clearLogs", null).value);
        // clearLogs empties the file but keeps it, so its length drops to 0.
        assertEquals(0, log.length());
        log.delete();
        // With the file gone, reading answers the error code LOG_ERROR.
        assertEquals("LOG_ERROR", call("getLogs", null).code);
    }
}
