/*
 * Answers named method calls in one of three ways, picked by mode. Mode 0 lists apps on a fresh
 * thread, mode 1 returns a lowercase two-letter country hint, and any other mode resolves a host
 * on the shared single-thread BackgroundExecutor. In every mode an unrecognised method name gets
 * notImplemented.
 */
package app.channel;

import collections.ArrayHelper;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.example.gridcraft_vpn.MainActivity;

import java.util.Iterator;
import java.util.Locale;

import app.tasks.TaskRunnable;

import functions.ValueSupplier;

import results.ResultCallback;

import calls.CallHandler;
import calls.MethodCallArgs;

import textutil.Strings;

import outcome.Failure;

public final class ChannelCallHandler implements CallHandler {
    public final MainActivity activity;
    /**
     * Selects the branch in onCall: 0, 1, or any other value for the default branch.
     */
    public final int mode;

    public ChannelCallHandler(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onCall(MethodCallArgs methodCallArgs, ResultCallback resultCallback) {
        // Stays null unless a two-letter code is found, so countryHint can succeed with a null
        // result.
        String countryCode = null;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0: {
                String method = methodCallArgs.method;
                if (method.equals("listApps")) {
                    // A new thread per call rather than the shared executor, so several listApps
                    // calls may run at once; the TaskRunnable is handed the callback.
                    new Thread(new TaskRunnable(mainActivity, 3, resultCallback)).start();
                    return;
                } else {
                    resultCallback.notImplemented();
                    return;
                }
            }
            case 1: {
                if (methodCallArgs.method.equals("countryHint")) {
                    Object systemService = mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    // A service that is not a TelephonyManager becomes null, and that null is
                    // still passed to both CountryIsoSupplier instances.
                    TelephonyManager telephonyManager = systemService instanceof TelephonyManager ? (TelephonyManager) systemService : null;
                    // Sources are tried in array order and the first two-letter string wins, so
                    // the LocaleSupplier is used only when both CountryIsoSupplier instances yield
                    // nothing usable.
                    ValueSupplier[] producers = {new CountryIsoSupplier(telephonyManager, 0), new CountryIsoSupplier(telephonyManager, 1), new LocaleSupplier(0)};
                    Iterator it = ArrayHelper.toList(producers).iterator();
                    String found;
                    // Take the first two-letter code any source provides
                    while (true) {
                        if (!it.hasNext()) {
                            found = null;
                            break;
                        }
                        ValueSupplier producer = (ValueSupplier) it.next();
                        Object value;
                        // A thrown exception is wrapped in Failure and then treated like null, so
                        // one failing source just moves the loop on to the next.
                        try {
                            value = producer.get();
                        } catch (Throwable e) {
                            value = new Failure(e);
                        }
                        if (value instanceof Failure) {
                            value = null;
                        }
                        String candidate = (String) value;
                        // Length is the only check: for example "US" passes and becomes "us",
                        // while "USA" or "" is skipped.
                        if (candidate != null && candidate.length() == 2) {
                            found = candidate;
                            break;
                        }
                    }
                    if (found != null) {
                        countryCode = found.toLowerCase(Locale.ROOT);
                    }
                    resultCallback.success(countryCode);
                    return;
                }
                resultCallback.notImplemented();
                return;
            }
            default: {
                String method = methodCallArgs.method;
                if (method.equals("resolve")) {
                    String host = (String) methodCallArgs.argument("host");
                    // A null or blank host is rejected with INVALID_HOST before any work is
                    // queued.
                    if (host != null && !Strings.isBlank(host)) {
                        // The dispatcher wraps the callback so the lookup's outcome can reach it;
                        // lookups share one single-thread executor, so they run one at a time in
                        // submission order.
                        MethodCallDispatcher methodCallDispatcher = new MethodCallDispatcher(mainActivity, 0, resultCallback);
                        BackgroundExecutor.executor.execute(new TaskRunnable(host, 1, methodCallDispatcher));
                        return;
                    } else {
                        resultCallback.error("INVALID_HOST", "Host is empty", null);
                        return;
                    }
                }
                resultCallback.notImplemented();
                return;
            }
        }
    }
}
