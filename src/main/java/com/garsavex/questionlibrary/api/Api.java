/*
 * Builds a problem report from the caller's fields plus the app's package name, version name and
 * current Wi-Fi SSID, turns it into JSON and posts it as UTF-8 bytes through ApiClient. The
 * context comes from ApiClient.getContext, so the client must already hold one. A JSON error goes
 * straight to the callback with code -1 instead of a post.
 */
package com.garsavex.questionlibrary.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import common.ApiClient;
import common.Response;

/**
 * The question library's calls to the app's server.
 */
public class Api {

    /**
     * Sends a problem report as JSON to /report. The callback gets the server's answer on the
     * main thread (code 0: stored), never null.
     */
    public static void reportProblem(String questionType, String questionDesc, int contactWay,
                                     String contact, String logFile, String identCode,
                                     ApiClient.ResponseCallback<Response> callback) {
        Context context = ApiClient.getContext();
        ReportProblemParam param = new ReportProblemParam();
        param.questionType = questionType;
        param.questionDesc = questionDesc;
        param.contactWay = contactWay;
        param.contact = contact;
        param.logFile = logFile;
        param.identCode = identCode;
        param.packageName = context.getPackageName();
        // An unknown package name leaves the version empty rather than stopping the report.
        try {
            param.appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            param.appVersion = "";
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        param.ssid = wifi.getConnectionInfo().getSSID();

        JSONObject json = new JSONObject();
        try {
            // The JSON keys are the param's field names; platform is not set from any argument
            // here, so it carries whatever ReportProblemParam itself holds.
            json.put("platform", param.platform);
            json.put("ssid", param.ssid);
            json.put("questionType", param.questionType);
            json.put("questionDesc", param.questionDesc);
            json.put("contactWay", param.contactWay);
            json.put("contact", param.contact);
            json.put("logFile", param.logFile);
            json.put("identCode", param.identCode);
            json.put("appVersion", param.appVersion);
            json.put("packageName", param.packageName);
        } catch (JSONException e) {
            // Code -1 with the exception message lets the caller treat this like a failed request;
            // the return skips the post.
            callback.onResponse(new Response(-1, e.getMessage(), null));
            return;
        }
        ApiClient.post("/report", "application/json; charset=utf-8",
                json.toString().getBytes(StandardCharsets.UTF_8), callback);
    }
}
