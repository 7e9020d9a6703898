/*
 * Holds one activity's plug-in state: a thread pool for blocking calls, the activity, and the call
 * waiting for the VPN consent result. onActivityResult completes that call once. statusSink is
 * static, so a broadcast receiver can reach it without an instance.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;

import app.channel.MethodCallDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import receivers.StatusReceiver;

import results.ResultCallback;

/**
 * The V2ray plug-in's state shared by its channel: the pool the slow calls run on, the activity,
 * and the permission request waiting for the VPN consent screen.
 */
public final class V2rayPlugin {

    /** Set by the Dart side while it listens to the status channel; StatusReceiver writes to it. */
    public static ResultCallback statusSink;

    /** The connection-info receiver that the last initialize registered. */
    public StatusReceiver statusReceiver;

    /**
     * A cached pool creates threads as calls need them and reuses idle ones.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public Activity activity;
    public ResultCallback pendingResult;

    public V2rayPlugin(final Activity activity) {
        this.activity = activity;
    }

    /** The consent screen for REQUEST_CODE_VPN_PREPARE answers the waiting call with whether the user agreed. */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results for any other request code, or with no call waiting, are ignored.
        if (requestCode == MethodCallDispatcher.REQUEST_CODE_VPN_PREPARE && pendingResult != null) {
            pendingResult.success(resultCode == Activity.RESULT_OK);
            // Cleared after answering, so a second result for the same code cannot answer the call
            // twice.
            pendingResult = null;
        }
    }
}
