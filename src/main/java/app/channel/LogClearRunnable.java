/*
 * Runs a task chosen by kind and answers a ResultCallback once. Kind 0 reports an APP_LIST error
 * straight away. Any other kind clears the shared LogReader and passes its return value to
 * success.
 */
package app.channel;

import android.util.Log;

import results.ResultCallback;

import v2ray.LogReader;

public final class LogClearRunnable implements Runnable {

    public final int kind;
    public final ResultCallback result;

    public LogClearRunnable(
            final ResultCallback result,
            final int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                result.error(
                        "APP_LIST",
                        "Unable to list applications",
                        null);
                break;

            default:
                // A failure while clearing is logged under the plugin tag and turned into a
                // LOG_ERROR reply that carries the exception message, so the caller always gets an
                // answer.
                try {
                    result.success(LogReader.getInstance().clear());
                } catch (Exception e) {
                    Log.e("FlutterV2rayPlugin", "Failed to clear logs", e);
                    result.error(
                            "LOG_ERROR",
                            "Failed to clear logs: " + e.getMessage(),
                            null);
                }
                break;
        }
    }
}
