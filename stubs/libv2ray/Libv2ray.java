// Stand-in for libv2ray, the V2ray core (a Go engine, not rebuilt here): this core holds the
// config it runs and measures delays with direct HTTP requests.
package libv2ray;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class Libv2ray {
    private static String running;

    private Libv2ray() {
    }

    public static String checkVersionX() {
        // A fixed string in this stub, unlike libv2ray, which reports the versions of the library
        // and of the V2ray core it was built with.
        return "Libv2ray stand-in 1.0";
    }

    /** Starts the core with config; a config that isn't JSON is refused. */
    public static synchronized void startLoop(final String config) throws Exception {
        new JSONObject(config);
        running = config;
    }

    public static synchronized void stopLoop() {
        running = null;
    }

    /** The config the core runs, null when stopped. */
    public static synchronized String runningConfig() {
        return running;
    }

    /** Rejects a config that isn't JSON, then times one HTTP request to url, in ms. */
    public static long measureOutboundDelay(final String config, final String url) throws Exception {
        new JSONObject(config);
        final long start = System.nanoTime();
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.getResponseCode();
            connection.getInputStream().readAllBytes();
        } finally {
            connection.disconnect();
        }
        return (System.nanoTime() - start) / 1_000_000;
    }
}
