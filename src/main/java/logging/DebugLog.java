/*
 * Forwards each message to Logger.log under a fixed tag.
 */
package logging;

/**
 * One-argument debug log, written through Logger under the tag "DebugLog".
 */
public class DebugLog {
    public static void log(String msg) {
        Logger.log("DebugLog", msg);
    }
}
