/*
 * Start screen that asks for one-time privacy consent, requests runtime permissions and connects
 * to a camera. onCreate builds the views, showing the consent dialog if it was never accepted,
 * then sets the click handlers and asks for permissions. It also registers this activity as the
 * current app in GlobalInfo and adds an SD card event listener, which onDestroy removes again.
 * Tapping connect loads the configuration, shows a progress dialog and hands connectHandler to
 * CameraFunctionUtils. The handler hides the dialog and either opens the preview screen or shows a
 * no-device toast, depending on the message code and the reported product name.
 */
package com.lannotix.sbcapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lannotix.sbcapp.AppInfo.ConfigureInfo;
import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Log.AppLog;
import com.lannotix.sbcapp.Tools.MWifiManager;
import com.lannotix.sbcapp.Tools.PermissionTools;
import com.prinonex.remotecamera.view.RoundProgressDialog;
import com.prinonex.remotecamera.R;
import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.prinonex.remotecamera.util.CommonUtil;
import com.lannotix.sbcapp.Tools.SPUtils;

public class ProductActivity extends BaseActivity {
    private static final String TAG = "ProductActivity";
    /**
     * Preference key that records agreement to the privacy text. While it reads false, the dialog
     * appears on every start.
     */
    private static final String FLAG_PRIVACY = "FLAG_PRIVACY";
    private TextView mTvConnect;
    private TextView mTvPrivacy;
    private RoundProgressDialog mProgressDialog;
    private CountDownTimer previewTimer;
    private TextView productName21;
    private TextView productName22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_new);
        initView();
        initData();
        GlobalInfo.getInstance().setCurrentApp(ProductActivity.this);
        addSDCardEventListener();
    }

    private void addSDCardEventListener() {
        CameraFunctionUtils.getInstance().addSDCardEventListener();
    }


    private void initData() {
        // Permissions are requested at every creation. The answer arrives in
        // onRequestPermissionsResult, which loads the configuration.
        PermissionTools.RequestPermissions(this);
        mTvConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectCamera();
            }
        });

        mTvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProductActivity.this, PrivacyActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PermissionTools.REQUEST_CODE:
                AppLog.i(TAG, "permissions.length = " + permissions.length);
                AppLog.i(TAG, "grantResults.length = " + grantResults.length);
                // initCfgInfo runs once for each granted entry. With three of four granted it is
                // called three times; with none granted it is not called, and connectCamera will
                // ask again.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        ConfigureInfo.getInstance().initCfgInfo(getApplicationContext());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        mTvConnect = (TextView) findViewById(R.id.tv_connect);
        mTvPrivacy = (TextView) findViewById(R.id.tv_privacy_policy);
        // The consent dialog is raised here from initView; the click handlers are set right after,
        // in initData, within the same onCreate.
        showPrivacyDialog();
    }


    private void showPrivacyDialog() {
        if (!SPUtils.getInstance().getBoolean(FLAG_PRIVACY)) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.item_dialog_content, null);
            TextView content = contentView.findViewById(R.id.tv_content);
            String tips = getResources().getString(R.string.privacy_content);
            SpannableStringBuilder builder = new SpannableStringBuilder(tips);
            String policy = getResources().getString(R.string.privacy_title);
            // lastIndexOf puts the link on the final occurrence of the title inside the text. For
            // example, a 10-character title found at index 80 gives a span from 80 to 90.
            int strStart = tips.lastIndexOf(policy);
            int strEnd = strStart + policy.length();
            // The same range gets a color and, below, a click handler. EXCLUSIVE_INCLUSIVE makes
            // both spans grow over text inserted at their end.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#2A9DFA")), strStart, strEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(ProductActivity.this, PrivacyActivity.class));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Keeps the span's color but drops the default link underline.
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickableSpan, strStart, strEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            content.setText(builder);
            // LinkMovementMethod is what lets the ClickableSpan receive taps, and the transparent
            // highlight hides the pressed background.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setHighlightColor(Color.TRANSPARENT);
            AlertDialog.Builder buBuilder = new AlertDialog.Builder(this);
            buBuilder.setTitle(R.string.privacy_title);
            buBuilder.setView(contentView);
            buBuilder.setNegativeButton(R.string.not_use, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // Declining closes this activity as well as the dialog, so the screen is not
                    // used without consent.
                    finish();
                }
            });
            buBuilder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only agreeing stores the flag. If the dialog is dismissed any other way the
                    // flag stays unset, and the dialog returns next time.
                    SPUtils.getInstance().put(FLAG_PRIVACY, true);
                    dialogInterface.dismiss();
                }
            });

            AlertDialog dialog = buBuilder.create();
            dialog.show();
        }
    }

    private void connectCamera() {
        // Without permissions it asks again instead of connecting, so the user must tap connect
        // once more after granting.
        if (PermissionTools.CheckSelfPermission(this)) {
            ConfigureInfo.getInstance().initCfgInfo(getApplicationContext());
            String ip = MWifiManager.getIp(this);
            showTopPb();
            // The result comes back asynchronously as a message to connectHandler; the progress
            // dialog stays up until then.
            CameraFunctionUtils.getInstance().connectCamera(ip, connectHandler);
        } else {
            PermissionTools.RequestPermissions(this);
        }
    }


    /**
     * Built with the no-argument constructor during activity construction, so messages run on the
     * main thread's looper. Code 3 hides the progress dialog and shows the no-device toast, and
     * code 4 is handled below. Any other code is ignored and leaves the dialog showing.
     */
    private Handler connectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    hideTopPb();
                    CommonUtil.showToast(ProductActivity.this, R.string.no_devices);
                    break;
                case 4:
                    hideTopPb();
                    // A connection only leads on if the product name matches device_list;
                    // otherwise the same no-device toast as code 3 is shown.
                    if(isSpecifyDevice()){
                        Intent intent = new Intent(ProductActivity.this, CameraPreviewActivity.class);
                        startActivity(intent);
                    }else {
                        CommonUtil.showToast(ProductActivity.this, R.string.no_devices);
                    }
                    break;
            }
        }
    };

    private void showTopPb() {
        try {
            // The dialog is created once and reused on later taps, and touching outside it
            // dismisses it.
            if (mProgressDialog == null) {
                mProgressDialog = new RoundProgressDialog(this);
                mProgressDialog.setCanceledOnTouchOutside(true);
            }
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideTopPb() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isSpecifyDevice() {
        String deviceName = CameraFunctionUtils.getInstance().getProductName();
        if (!TextUtils.isEmpty(deviceName)) {
            String[] deviceArray =  getResources().getStringArray(R.array.device_list);
            for (String device : deviceArray) {
                // This is a substring match. A name such as "AB-20 Pro" passes if any entry, for
                // example "AB-20", is contained in it. An empty or null name always returns false.
                if (deviceName.contains(device)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void showPreviewTips() {
        mTvPrivacy.setVisibility(View.VISIBLE);
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        // Runs for 5.2 s with 1 s ticks that do nothing; only onFinish hides the privacy link
        // again. Any earlier timer is cancelled first, so two never overlap.
        previewTimer = new CountDownTimer(5200, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                mTvPrivacy.setVisibility(View.GONE);
                Log.e(TAG, "onFinish: ");
            }
        };
        previewTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addSDCardEventListener in onCreate, so the listener is removed when this
        // screen is destroyed.
        delSDCardEventListener();
    }

    private void delSDCardEventListener() {
        CameraFunctionUtils.getInstance().delSDCardEventListener();
    }
}
