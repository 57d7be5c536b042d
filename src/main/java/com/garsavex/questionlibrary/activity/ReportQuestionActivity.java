/*
 * Collects a problem description and contact details, uploads the local log files, then submits
 * the report with the uploaded file URLs. Tapping the submit button runs submitReport, which
 * checks the description and shows the loading indicator. uploadLogs gathers every file in the log
 * directory and either uploads them or goes straight to sendReport with an empty string.
 * sendReport reads the form fields at that moment and posts them with the report type and question
 * id that initData took from the launching intent. The loading indicator is hidden on upload
 * failure and when the server responds.
 */
package com.garsavex.questionlibrary.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garsavex.log.LogModule;
import com.garsavex.questionlibrary.R;
import com.garsavex.questionlibrary.api.Api;
import com.garsavex.questionlibrary.api.OssUploadParam;

import common.ApiClient;
import common.Response;
import common.StatusBarUtils;
import common.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题提交页
 */
public class ReportQuestionActivity extends BaseActivity {

    private EditText descEdit;
    private EditText contactEdit;
    private RadioGroup typeGroup;
    private TextView submitButton;
    /**
     * Both are read from intent extras in initData and are null if the matching extra is absent.
     */
    private String reportType;
    private String questionId;

    private void submitReport() {
        String desc = descEdit.getText().toString();
        // An empty description stops here, before any loading or upload starts; the contact field
        // is not checked.
        if (TextUtils.isEmpty(desc)) {
            showToast(R.string.please_input_desc);
            return;
        }
        showLoading();
        uploadLogs();
    }

    private void showSuccessDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.report_question_success)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    private void sendReport(String url) {
        // The checked radio id decides the contact way: the phone button gives 10, and any other
        // button, or none checked (id -1), gives 20.
        int contactType = typeGroup.getCheckedRadioButtonId() == R.id.phone ? 10 : 20;
        Api.reportProblem(reportType,
                descEdit.getText().toString(),
                contactType,
                contactEdit.getText().toString(),
                url,
                questionId,
                new ApiClient.ResponseCallback<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        hideLoading();
                        // Only code 0 counts as success; any other code leaves the page open with
                        // a failure toast so the user can submit again.
                        if (response.code == 0) {
                            showSuccessDialog();
                        } else {
                            showToast(R.string.report_fail);
                        }
                    }
                });
    }

    private void uploadLogs() {
        String logPath = LogModule.getLogPath();
        File file = new File(logPath);
        File[] files = file.listFiles();
        List<OssUploadParam> params = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory; params then stays
        // empty and the report is sent without logs.
        if (files != null) {
            for (File logFile : files) {
                OssUploadParam uploadParam = new OssUploadParam(logFile.getAbsolutePath());
                uploadParam.fileSize = logFile.length();
                params.add(uploadParam);
            }
        }
        if (params.size() > 0) {
            UploadManager.getInstance().upload(params, new UploadManager.UploadListener() {
                @Override
                public void onSuccess(List<String> urls) {
                    // The URLs are joined with a trailing separator, so [a, b] becomes "a;b;", and
                    // the result is passed on as the log URL value.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String url : urls) {
                        stringBuilder.append(url);
                        stringBuilder.append(";");
                    }
                    sendReport(stringBuilder.toString());
                }

                @Override
                public void onFailure() {
                    hideLoading();
                    showToast(R.string.report_fail);
                }

                @Override
                public void onProgress(int percent) {

                }
            });
        } else {
            // With no log files the upload is skipped and the report goes out at once with an
            // empty log URL string.
            sendReport("");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle(R.string.question_submit);
        reportType = getIntent().getStringExtra("type");
        // The question id comes from the extra named "8567", which ReportTypeActivity forwards
        // from the intent that started it.
        questionId = getIntent().getStringExtra("8567");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        typeGroup = findViewById(R.id.rg_type);
        contactEdit = findViewById(R.id.et_contact);
        descEdit = findViewById(R.id.et_desc);
        submitButton = findViewById(R.id.submit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_question);
        // initView must follow setContentView so findViewById finds the form views, and must
        // precede initData, which attaches the listener to submitButton.
        initView();
        initData();
        StatusBarUtils.setLightMode(this, false);
    }

}
