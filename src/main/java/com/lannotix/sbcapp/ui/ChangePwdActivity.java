/*
 * Lets the user replace the stored password. The current entry must match the saved value, or the
 * built-in default when nothing is saved. The new entry must be non-empty, typed twice identically
 * and at least six characters long. It is then written to SPUtils under GlobalInfo's PWD key and
 * the screen closes. initData loads the saved value into defaultPWD, and changePWD reloads it
 * before checking.
 */
package com.lannotix.sbcapp.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Tools.SPUtils;
import com.prinonex.remotecamera.R;
import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.prinonex.remotecamera.util.CommonUtil;

public class ChangePwdActivity extends BaseActivity {
    private ImageView mIvBack;
    private Button mBtSubmit;
    private EditText mEtOriginPwd;
    private EditText mEtNewPwd;
    private EditText mEtConfirmPwd;

    /**
     * Value the current password is checked against. It is replaced by the saved value whenever
     * one exists, so this literal applies only until a password has been stored.
     */
    String defaultPWD = "12345678";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePWD();
            }
        });
    }

    private void changePWD() {
        // Reloads the saved password on each submit, so a change made since onCreate is compared
        // against instead of an old copy.
        initData();
        String originStr = mEtOriginPwd.getText().toString();
        if (TextUtils.isEmpty(originStr)) {
            CommonUtil.showToast(this, R.string.original_pwd_error);
            return;
        }

        if (!originStr.equals(defaultPWD)) {
            CommonUtil.showToast(this, R.string.original_pwd_error);
            return;
        }

        String newPwd = mEtNewPwd.getText().toString();
        String confirmPwd = mEtConfirmPwd.getText().toString();

        // Checks run in the order empty, mismatch, then length. For example "abc" and "abd" show
        // confirm_pwd_error, not the too-short message.
        if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            CommonUtil.showToast(this, R.string.new_pwd_empty);
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            CommonUtil.showToast(this, R.string.confirm_pwd_error);
            return;
        }

        // Minimum length is six: "12345" is rejected and "123456" passes.
        if (newPwd.length() < 6 || confirmPwd.length() < 6) {
            CommonUtil.showToast(this, R.string.new_pwd_too_short);
            return;
        }

        if (newPwd.equals(confirmPwd)) {
            SPUtils.getInstance().put(GlobalInfo.getInstance().PWD, newPwd);
            CommonUtil.showToast(this, R.string.change_pwd_success);
            finish();
        }
    }

    private void initData() {
        // An empty or absent saved value leaves defaultPWD unchanged, so the field's literal stays
        // the fallback.
        String pwd = SPUtils.getInstance().getString(GlobalInfo.getInstance().PWD);
        if (!TextUtils.isEmpty(pwd)) {
            defaultPWD = pwd;
        }
    }


    private void initView() {
        mIvBack = findViewById(R.id.iv_back);
        mBtSubmit = findViewById(R.id.bt_submit);
        mEtOriginPwd = findViewById(R.id.et_origin_pwd);
        mEtNewPwd = findViewById(R.id.et_new_pwd);
        mEtConfirmPwd = findViewById(R.id.et_confirm_pwd);
    }
}
