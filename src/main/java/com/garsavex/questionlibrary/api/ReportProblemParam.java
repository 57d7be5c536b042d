/*
 * Holds the request fields for a problem report; platform starts as "android", and the other
 * fields default to null or 0.
 */
package com.garsavex.questionlibrary.api;

public class ReportProblemParam {

    public String platform = "android";
    public String ssid;
    public String questionType;
    public String questionDesc;
    public int contactWay;
    public String contact;
    public String logFile;
    public String identCode;
    public String appVersion;
    public String packageName;
}
