/*
 * Passes a file picker's outcome on to a channel result: a picked path answers success, and an
 * error forwards its code and message with null details.
 */
package filepicker;

import results.ResultCallback;

/**
 * Answers a channel call's result with what the file picker reports.
 */
public final class ChannelHolder implements FilePickerCallback {
    public final ResultCallback result;

    public ChannelHolder(ResultCallback result) {
        this.result = result;
    }

    @Override
    public final void onSuccess(String path) {
        result.success(path);
    }

    @Override
    public final void onError(String code, String message) {
        result.error(code, message, null);
    }
}
