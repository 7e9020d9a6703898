/*
 * Receives a file picker's outcome: a chosen path, or an error code and message.
 */
package filepicker;

public interface FilePickerCallback {
    void onSuccess(String path);

    void onError(String code, String message);
}
