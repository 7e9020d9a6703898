/*
 * Single entry point for a channel: each call arrives together with the result it must answer.
 */
package calls;

import results.ResultCallback;

public interface CallHandler {
    void onCall(MethodCallArgs call, ResultCallback result);
}
