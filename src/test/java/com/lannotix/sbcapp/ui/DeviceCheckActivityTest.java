/*
 * Tests the firmware screen against a local test server and the simulated camera. The version
 * strings written to preferences in setUp are what the screen shows. check builds a fresh screen,
 * taps update, accepts the notice and waits until the latest alert is a SingleBtnDialog, whose
 * message it returns. Each test changes the server's answer by writing firmware-version.txt,
 * requesting a failure or stopping the server, and the camera's own update result is pushed
 * through SimulatedCamera.updateFirmware.
 */
package com.lannotix.sbcapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.Tools.SPUtils;
import com.lannotix.sbcapp.ui.widget.SingleBtnDialog;
import com.lannotix.wificam.customer.SimulatedCamera;
import com.prinonex.remotecamera.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckActivityTest {
    /**
     * Local server that the screen's check talks to; files under its dir and its fail calls decide
     * the answer.
     */
    @Rule
    public ServerRule server = new ServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Both keys hold the same release, so with nothing newer served the check finds no update.
        SPUtils.getInstance().put("camera_firmware_version", "EP8 1.0.0");
        SPUtils.getInstance().put("camera_version_current", "1.0.0");
    }

    @Test
    public void showsTheStoredVersion() {
        DeviceCheckActivity activity = Robolectric.setupActivity(DeviceCheckActivity.class);
        assertEquals("EP8 1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void checkWithTheServerUpSaysLatestOrNamesTheNewerFirmware() throws Exception {
        // With the server up and nothing newer served, the check reports the up-to-date message.
        assertEquals("已经是最新版本了", check());

        // Serving 1.1.0, which is newer than the stored 1.0.0, turns the answer into the
        // new-firmware message naming that version.
        Files.write(server.dir("firmware-version.txt").toPath(), "1.1.0".getBytes(StandardCharsets.UTF_8));
        assertEquals("发现新固件:1.1.0", check());
    }

    @Test
    public void checkFailsWithTheReasonWhenTheServerFailsOrIsDown() throws Exception {
        server.fail("firmware");
        // The failure message is a fixed prefix followed by the server's reason text.
        assertEquals("获取固件失败:failure requested", check());

        server.stop();
        String message = check();
        // With the server stopped, the reason comes from the connection error, whose text varies,
        // so only the prefix and a non-empty reason are checked; the prefix is 7 characters long.
        assertTrue(message, message.startsWith("获取固件失败:") && message.length() > 7);
    }

    @Test
    public void withoutNetworkThePromptIsShown() {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the active network and broadcasting the connectivity change lets any registered
        // receiver see that there is no network before the screen starts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        DeviceCheckActivity activity = Robolectric.setupActivity(DeviceCheckActivity.class);
        activity.findViewById(R.id.card_update).performClick();
        // Without a network, accepting the notice leads to the network prompt instead of a server
        // request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.network_prompt),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theCameraFirmwareUpdateShowsItsFailureOrRestartDialog() throws Exception {
        // Unlike the server-only tests, this one needs a connected camera.
        ScreenSupport.freshCamera(tmp.newFolder("card"));
        ScreenSupport.connect();
        Robolectric.setupActivity(DeviceCheckActivity.class);
        // A failed update reported by the camera shows the failure dialog on the screen built just
        // before it.
        SimulatedCamera.updateFirmware("1.1.0", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("固件更新失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Robolectric.setupActivity(DeviceCheckActivity.class);
        SimulatedCamera.updateFirmware("1.1.0", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已完成固件更新，请重新启动应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Disconnects so that the camera connection does not stay open into the next test.
        CameraFunctionUtils.getInstance().disConnectCamera();
    }

    /** Taps "check", accepts the notice and answers the message of the dialog that follows. */
    private String check() throws Exception {
        // Resetting first means the wait below cannot be satisfied by a dialog left over from an
        // earlier check in the same test.
        ShadowAlertDialog.reset();
        DeviceCheckActivity activity = Robolectric.setupActivity(DeviceCheckActivity.class);
        activity.findViewById(R.id.card_update).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's answer arrives later, so this waits until the result dialog, a
        // SingleBtnDialog, has replaced the notice as the latest alert.
        ServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof SingleBtnDialog);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }
}
