/*
 * Holds the code and message that FirmwareChecker reports; for CODE_LATEST, the message is the
 * current version itself.
 */
package update;

/**
 * The outcome of a firmware check: CODE_LATEST, CODE_NEWER (message: the newer version) or
 * CODE_FAILED (message: the reason).
 */
public class FirmwareCheckResult {
    public static final int CODE_FAILED = -1;
    public static final int CODE_LATEST = 0;
    public static final int CODE_NEWER = 1;

    public int code;
    public String message;

    public FirmwareCheckResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
