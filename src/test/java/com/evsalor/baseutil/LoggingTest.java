/*
 * Checks two logging paths. InnerRecevier both logs and forwards to a KeyEventListener the
 * system-dialog-closing and screen-off broadcasts it receives. CoreLogger drops calls that lack a
 * tag or a message. Robolectric's ShadowLog captures Logcat output for the assertions.
 */
package com.evsalor.baseutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import com.evsalor.control.core.CoreLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void receiverLogsAndPassesOnTheHomeKeyAndScreenOff() {
        // onReceive is called directly; nothing is registered with the system.
        InnerRecevier receiver = new InnerRecevier();
        List<String> keys = new ArrayList<>();
        receiver.setKeyEventListener(new InnerRecevier.KeyEventListener() {
            @Override
            public void onHomeKey() {
                keys.add("home");
            }

            @Override
            public void onScreenOff() {
                keys.add("off");
            }

            @Override
            public void onRecentApps() {
                keys.add("recent");
            }
        });
        receiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // A "lock" reason is expected to be neither forwarded nor logged, so only "home" and "off"
        // reach the listener.
        receiver.onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "lock"));
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_SCREEN_OFF));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(null);
        // Two log lines are expected for the three broadcasts, the first one from the home key.
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.startsWith("Home"));
        assertEquals(Arrays.asList("home", "off"), keys);
    }

    @Test
    public void coreLoggerWritesOnlyWithTagAndMessage() {
        // Only this call has both a tag and a message.
        CoreLogger.logE("core", "failed");
        CoreLogger.logW(null, "dropped");
        CoreLogger.logI("core", null);
        // The null-message call shares the "core" tag, so a count of one shows it was dropped; the
        // entry left is the error-level one.
        assertEquals(1, ShadowLog.getLogsForTag("core").size());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("core").get(0).type);
    }
}
