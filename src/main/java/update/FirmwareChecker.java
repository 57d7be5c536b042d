/*
 * One GET to the server, then a three-way decision on the version string the server returns in
 * data.
 */
package update;

import common.ApiClient;

/**
 * Asks the update server (/firmware/latest on the app's server) for the newest camera firmware
 * and compares it with the camera's.
 */
public class FirmwareChecker {

    /** The callback hears the result on the main thread. */
    public static void check(String current, ApiClient.ResponseCallback<FirmwareCheckResult> callback) {
        ApiClient.get("/firmware/latest", response -> {
            // Any server or transport failure, or an answer without data, becomes CODE_FAILED
            // carrying the message from the server or from ApiClient.
            if (response.code != 0 || response.data == null) {
                callback.onResponse(new FirmwareCheckResult(FirmwareCheckResult.CODE_FAILED,
                        response.message));
            } else if (response.data.equals(current)) {
                callback.onResponse(new FirmwareCheckResult(FirmwareCheckResult.CODE_LATEST, current));
            } else {
                callback.onResponse(new FirmwareCheckResult(FirmwareCheckResult.CODE_NEWER,
                        response.data));
            }
        });
    }
}
