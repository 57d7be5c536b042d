/*
 * Asks for the password before the main screen is shown. The typed value is compared with the one
 * saved in SPUtils, or with the default literal when none is saved. A match closes this screen and
 * opens ProductActivity, and a separate link opens ChangePwdActivity.
 */
package com.lannotix.sbcapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Tools.SPUtils;
import com.prinonex.remotecamera.R;
import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.prinonex.remotecamera.util.CommonUtil;

public class PwdActivity extends BaseActivity {
    private EditText mEtPwd;
    private Button mBtSubmit;
    private TextView mTvChangePwd;

    /**
     * Comparison value. initData overwrites it with any saved password, so the literal only counts
     * until one is stored.
     */
    String defaultPWD = "12345678";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mBtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPWD();
            }
        });

        mTvChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PwdActivity.this, ChangePwdActivity.class));

            }
        });


    }

    private void checkPWD() {
        // Reloads the saved password on every submit. A value changed in ChangePwdActivity after
        // this screen opened is therefore honored without re-creating it.
        initData();
        String pwdStr = mEtPwd.getText().toString();
        if (TextUtils.isEmpty(pwdStr)) {
            CommonUtil.showToast(this, R.string.please_input_pwd);
        } else if (pwdStr.equals(defaultPWD)) {
            // Finishing before starting ProductActivity takes this screen off the back stack, so
            // back from the product screen does not return here.
            finish();
            startActivity(new Intent(PwdActivity.this, ProductActivity.class));
        } else {
            CommonUtil.showToast(this, R.string.input_pwd_error);
        }
    }

    private void initData() {
        String pwd = SPUtils.getInstance().getString(GlobalInfo.getInstance().PWD);
        if (!TextUtils.isEmpty(pwd)) {
            defaultPWD = pwd;
        }
    }


    private void initView() {
        mEtPwd = findViewById(R.id.et_pwd);
        mBtSubmit = findViewById(R.id.bt_submit);
        mTvChangePwd = findViewById(R.id.tv_change_pwd);
    }
}
