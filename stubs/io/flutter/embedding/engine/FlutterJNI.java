// Stands in for the Flutter engine's native side, which takes the size an image's header declares
// for that image's handle. Here the sizes are kept by handle so they can be seen.
package io.flutter.embedding.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FlutterJNI {
    /**
     * Header sizes by image handle, as {width, height}.
     */
    public static final Map<Long, int[]> sizes = new ConcurrentHashMap<>();

    private FlutterJNI() {
    }

    public static void imageHeaderCallback(long handle, int width, int height) {
        sizes.put(handle, new int[]{width, height});
    }
}
