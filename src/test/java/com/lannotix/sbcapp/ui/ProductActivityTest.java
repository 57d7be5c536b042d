/*
 * Tests the product screen's first-run privacy dialog and its connect button against the simulated
 * camera. setUp prepares a fresh camera over a temporary card folder. tearDown disconnects and
 * clears the camera.off and camera.product properties, which the connect test sets to simulate no
 * camera and an unrecognised product. press clicks a dialog button and idles the main looper so
 * the click's effects finish before the assertions.
 */
package com.lannotix.sbcapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.prinonex.remotecamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first-run privacy dialog, connecting to the camera. */
@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ScreenSupport.freshCamera(tmp.newFolder("card"));
    }

    @After
    public void tearDown() {
        // Disconnects in case the connect test reached the camera, so the connection does not
        // carry into other tests.
        CameraFunctionUtils.getInstance().disConnectCamera();
        System.clearProperty("camera.off");
        System.clearProperty("camera.product");
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStarted(ProductActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void privacy_notUseLeaves_linkOpensPolicy_agreeIsRemembered() {
        ProductActivity first = Robolectric.setupActivity(ProductActivity.class);
        // Declining the privacy dialog finishes the screen.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.isFinishing());

        ProductActivity activity = Robolectric.setupActivity(ProductActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The first clickable span in the dialog text covers exactly the privacy title.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(activity.getString(R.string.privacy_title),
                text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(content);
        assertEquals(PrivacyActivity.class.getName(), nextStarted(activity));
        // Agreeing dismisses the dialog.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.tv_privacy_policy).performClick();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        privacy.findViewById(R.id.iv_back).performClick();
        assertTrue(privacy.isFinishing());

        // Once the policy is agreed, a new product screen shows no further dialog, so the count of
        // shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.setupActivity(ProductActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void connect_noCameraOrUnknownProductSaysNoDevices_cameraOpensPreview() throws Exception {
        // Both storage permissions are granted before the screen is built, so the connect attempts
        // below run with storage access already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProductActivity activity = Robolectric.setupActivity(ProductActivity.class);
        String noDevices = activity.getString(R.string.no_devices);

        // With camera.off set, the connect attempt finds no camera and shows the no_devices toast.
        System.setProperty("camera.off", "true");
        activity.findViewById(R.id.tv_connect).performClick();
        ScreenSupport.waitFor(() -> noDevices.equals(ShadowToast.getTextOfLatestToast()));
        System.clearProperty("camera.off");

        // Clearing the toasts first means the next wait can only be met by a new no_devices toast,
        // not the one just shown.
        ShadowToast.reset();
        // An unrecognised product name also ends in the no_devices toast.
        System.setProperty("camera.product", "XR1");
        activity.findViewById(R.id.tv_connect).performClick();
        ScreenSupport.waitFor(() -> noDevices.equals(ShadowToast.getTextOfLatestToast()));
        System.clearProperty("camera.product");

        activity.findViewById(R.id.tv_connect).performClick();
        // With both properties cleared, connecting succeeds and starts the camera preview; peek
        // leaves the intent in place for nextStarted to read.
        ScreenSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CameraPreviewActivity.class.getName(), nextStarted(activity));
    }
}
