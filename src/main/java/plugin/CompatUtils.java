/*
 * Static wrappers that keep API-specific Context calls in one place; callers reach them only after
 * their own version check.
 */
package plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Calls of newer APIs; callers check the version first.
 */
public final class CompatUtils {
    private CompatUtils() {
    }

    /** API 33+: the receiver only takes this app's own broadcasts. */
    public static void registerReceiver(final Context context, final BroadcastReceiver receiver, final IntentFilter filter) {
        // Context.RECEIVER_NOT_EXPORTED and this overload exist only on newer releases, so this
        // must not run on older ones.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /** API 26+. */
    public static void startForegroundService(final Context context, final Intent intent) {
        context.startForegroundService(intent);
    }
}
