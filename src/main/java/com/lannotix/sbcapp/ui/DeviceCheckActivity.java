/*
 * Screen that shows the stored camera firmware version, lets the user check for newer firmware,
 * and reacts to firmware update events. onCreate turns UpdateManager off and onDestroy turns it
 * back on, so automatic updating stays paused while the screen is open. Tapping the update card
 * opens a mobile-network notice. On confirm, the stored version goes to FirmwareChecker if
 * NetworkMonitor reports a connection, and the result callback opens a single-button dialog.
 * FirmwareController is handed the inner handler, whose handleMessage logs each known event code
 * and shows dialogs on completion, power-off, failure and checksum error.
 */
package com.lannotix.sbcapp.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.lannotix.sbcapp.Tools.SPUtils;
import com.lannotix.sbcapp.ui.widget.ConfirmCallback;
import com.lannotix.sbcapp.ui.widget.NoticeDialog;
import com.lannotix.sbcapp.ui.widget.SingleBtnDialog;
import com.ordro.remotecamera.R;

import firmware.FirmwareController;
import logging.DebugLog;
import update.FirmwareCheckResult;
import update.FirmwareChecker;
import update.NetworkMonitor;
import update.UpdateManager;
import tracking.ActivityTracker;
import updating.UpdateFinisher;

public class DeviceCheckActivity extends BaseActivity {
    private TextView versionView;
    private FirmwareController firmwareController;
    /**
     * Holds the latest dialog built by the handler, and each handled event that shows a dialog
     * replaces it.
     */
    private AlertDialog alertDialog;
    private boolean showMobileWarning = true;
    private boolean firmwareUpdating = false;
    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * it runs on the main thread's looper and may show dialogs.
     */
    private final FirmwareUpdateHandler handler = new FirmwareUpdateHandler();

    private int checkCount = 0;

    private void checkFirmwareVersion() {
        // 检测新版本
        String built_ver = SPUtils.getInstance().getString("camera_version_current", "");
        // The lambda captures built_ver, so the callback gets the same string that was passed to
        // the checker.
        FirmwareChecker.check(built_ver, result ->onFirmwareChecked(built_ver, result));

    }

    /**
     * A null result shows nothing. Code -1 reports the failure with its message, a newer version
     * than the camera's is named, and otherwise the firmware is shown as already up to date.
     */
    private void onFirmwareChecked(String built_ver, FirmwareCheckResult result) {
        if (result == null) return;
        if (result.code == FirmwareCheckResult.CODE_FAILED) {
            new SingleBtnDialog(this).setMessage("获取固件失败:" + result.message).show();
        } else if (result.code == FirmwareCheckResult.CODE_NEWER) {
            new SingleBtnDialog(this).setMessage("发现新固件:" + result.message).show();
        } else {
            new SingleBtnDialog(this).setMessage("已经是最新版本了").show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_check);
        // Must stay paired with the setEnabled(true) in onDestroy, or UpdateManager would stay
        // disabled after this screen closes.
        UpdateManager.setEnabled(false);
        initVersionView();
        setupUpdateCard();
        // The controller gets this activity's handler, which is how update events reach
        // handleMessage below.
        firmwareController = new FirmwareController(handler);
        findViewById(R.id.back).setOnClickListener(this::onBackClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UpdateManager.setEnabled(true);
    }

    private void onBackClicked(View view) {
        finish();
    }

    protected void initVersionView() {
        versionView = (TextView) findViewById(R.id.tv_version);
        // An empty default leaves the version text blank when nothing has been stored yet.
        String version = SPUtils.getInstance().getString("camera_firmware_version", "");
        versionView.setText(version);
    }

    protected void setupUpdateCard() {
        findViewById(R.id.card_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a positive button is given a callback, so the check runs only after the
                // user confirms.
                new NoticeDialog(DeviceCheckActivity.this).setMessage("更新需要移动网络,是否继续?")
                        .setPositiveButton(getString(R.string.ok), new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                showMobileWarning = false;
                                // Connectivity is read at the moment of confirmation, and a
                                // disconnected device gets the UpdateManager network prompt
                                // instead of a check.
                                if(NetworkMonitor.getInstance().connected){
                                    checkFirmwareVersion();
                                }else {
                                    UpdateManager.getInstance().promptNetwork(DeviceCheckActivity.this);
                                }
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private class FirmwareUpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Codes are matched as plain integers, and any code without a case is ignored.
            switch (msg.what) {
                // This case only logs and shows nothing to the user.
                case 25:
                    DebugLog.log(("receive EVENT_FW_UPDATE_CHECK"));
                    break;

                case 14:
                    DebugLog.log(("receive EVENT_FW_UPDATE_POWEROFF"));

                    // The same five controller events are removed in the power-off, failure and
                    // checksum-error cases, so a change to the set should be made in all three.
                    firmwareController.removeEvent(97);
                    firmwareController.removeEvent(98);
                    firmwareController.removeEvent(96);
                    firmwareController.removeEvent(99);
                    firmwareController.removeEvent(100);
                    AlertDialog.Builder builder = new AlertDialog.Builder(DeviceCheckActivity.this);

                    builder.setMessage("已完成固件更新，请重新启动应用");
                    builder.setNegativeButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The only button exits the whole app through ActivityTracker, since
                            // the dialog cannot be cancelled.
                            ActivityTracker.getInstance().exit();
                        }
                    });

                    alertDialog = builder.create();
                    // Back presses and outside touches cannot close the dialog, so the user has to
                    // press its button.
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    break;

                case 27:
                    DebugLog.log(("receive EVENT_FW_UPDATE_NG"));
                    firmwareController.removeEvent(97);
                    firmwareController.removeEvent(98);
                    firmwareController.removeEvent(96);
                    firmwareController.removeEvent(99);
                    firmwareController.removeEvent(100);
                    builder = new AlertDialog.Builder(DeviceCheckActivity.this);

                    builder.setMessage("固件更新失敗");
                    builder.setNegativeButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On failure the button only closes the dialog and leaves the user on
                            // this screen.
                            dialog.dismiss();
                        }
                    });

                    alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    break;

                case 26:
                    // Handled exactly like the failure case above, with the same events removed
                    // and the same message shown.
                    DebugLog.log(("receive EVENT_FW_UPDATE_CHKSUMERR"));
                    firmwareController.removeEvent(97);
                    firmwareController.removeEvent(98);
                    firmwareController.removeEvent(96);
                    firmwareController.removeEvent(99);
                    firmwareController.removeEvent(100);
                    builder = new AlertDialog.Builder(DeviceCheckActivity.this);

                    builder.setMessage("固件更新失敗");
                    builder.setNegativeButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    break;

                case 13:
                    DebugLog.log(("receive EVENT_FW_UPDATE_COMPLETED"));
                    // Unlike the other dialog cases, completion removes no controller events and
                    // calls UpdateFinisher.finish before showing its dialog.
                    UpdateFinisher.finish();
                    builder = new AlertDialog.Builder(DeviceCheckActivity.this);

                    builder.setMessage("已完成固件更新，请重新启动应用");
                    // The listener is empty, but an AlertDialog button still closes the dialog
                    // when pressed, so OK simply closes it.
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    break;

            }
        }

    }

}
