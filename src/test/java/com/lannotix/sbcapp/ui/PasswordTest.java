/*
 * Tests the lock screen and the password-change screen by filling EditTexts, clicking submit and
 * reading each outcome from the latest toast. The change flow starts from the lock screen's link
 * and builds the change screen from the intent it started. It then goes back to the same lock
 * screen instance to show that the old password is refused and the new one unlocks. 12345678 is
 * the password that unlocks before any change.
 */
package com.lannotix.sbcapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.prinonex.remotecamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Unlock the app, change its password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * Fills fields[i] with values[i], so values must have at least as many entries as fields. It
     * returns the latest toast, which may be an older one if this submit showed none.
     */
    private static String submit(Activity activity, int[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            ((EditText) activity.findViewById(fields[i])).setText(values[i]);
        }
        activity.findViewById(R.id.bt_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String unlock(PwdActivity activity, String password) {
        return submit(activity, new int[]{R.id.et_pwd}, password);
    }

    @Test
    public void unlock_refusesEmptyAndWrong_defaultOpensProducts() {
        PwdActivity activity = Robolectric.setupActivity(PwdActivity.class);
        assertEquals(activity.getString(R.string.please_input_pwd), unlock(activity, ""));
        assertEquals(activity.getString(R.string.input_pwd_error), unlock(activity, "1234"));

        // The default password unlocks, finishes the lock screen and starts the product screen.
        unlock(activity, "12345678");
        assertTrue(activity.isFinishing());
        assertEquals(ProductActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePassword_eachRefusal_thenOnlyTheNewOneUnlocks() {
        PwdActivity pwd = Robolectric.setupActivity(PwdActivity.class);
        pwd.findViewById(R.id.tv_change_pwd).performClick();
        Intent started = shadowOf(pwd).getNextStartedActivity();
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, started).setup().get();
        int[] fields = {R.id.et_origin_pwd, R.id.et_new_pwd, R.id.et_confirm_pwd};

        // The refusals come in turn: a wrong original, an empty confirmation, a mismatch and a
        // three-letter new password, each with its own toast. Six matching letters are then
        // accepted.
        assertEquals(change.getString(R.string.original_pwd_error), submit(change, fields, "87654321", "abcdef", "abcdef"));
        assertEquals(change.getString(R.string.new_pwd_empty), submit(change, fields, "12345678", "abcdef", ""));
        assertEquals(change.getString(R.string.confirm_pwd_error), submit(change, fields, "12345678", "abcdef", "abcdeg"));
        assertEquals(change.getString(R.string.new_pwd_too_short), submit(change, fields, "12345678", "abc", "abc"));
        assertEquals(change.getString(R.string.change_pwd_success), submit(change, fields, "12345678", "abcdef", "abcdef"));
        assertTrue(change.isFinishing());

        // The lock screen built before the change now refuses the old default.
        assertEquals(pwd.getString(R.string.input_pwd_error), unlock(pwd, "12345678"));
        unlock(pwd, "abcdef");
        assertTrue(pwd.isFinishing());
    }
}
