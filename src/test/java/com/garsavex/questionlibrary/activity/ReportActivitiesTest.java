/*
 * Drives the problem-report screens against ServerRule, used here as the app's server. dir gives
 * the folders where it keeps uploaded files and received reports, and fail makes a named endpoint
 * answer with a failure. The flow: choose a report type, validate the description, upload every
 * file in LogModule's log folder, post a JSON report listing their URLs, then show a success
 * dialog or a failure toast. writeLog puts known files into that folder, so the uploads have
 * content to check.
 */
package com.garsavex.questionlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evsalor.baseutil.InnerRecevier;
import com.garsavex.log.LogModule;
import com.garsavex.questionlibrary.R;
import com.lannotix.sbcapp.Log.AppLog;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ReportActivitiesTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void theTypeListOpensTheFormWithTheChosenType() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ReportTypeActivity.class)
                .putExtra("8567", "Q7");
        ReportTypeActivity activity = Robolectric.buildActivity(ReportTypeActivity.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv);
        // Measured and laid out by hand, so the list has child rows to click.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Clicks the second row, which matches index 1 of the report_type array checked below.
        list.getChildAt(1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportQuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getResources().getStringArray(R.array.report_type)[1], next.getStringExtra("type"));
        assertEquals("Q7", next.getStringExtra("8567"));
        // The type list closes itself once it has handed over.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyDescriptionIsRefusedAndNothingSent() throws Exception {
        // A log file exists, so empty server folders below show that the refusal stopped the
        // upload, not a lack of files.
        writeLog("a.log");
        ReportQuestionActivity activity = Robolectric.setupActivity(ReportQuestionActivity.class);
        activity.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.please_input_desc), ShadowToast.getTextOfLatestToast());
        // nothing started: no loading dialog, no upload, no report
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, server.dir("uploads").list().length);
        assertEquals(0, server.dir("reports").list().length);
    }

    @Test
    public void theLogsAreUploadedAndTheReportCarriesTheirUrls() throws Exception {
        // the app's own log lines, through its two loggers, and a second file in the log folder
        new InnerRecevier().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppLog.i("SDKSession", "session opened");
        writeLog("b.log");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ReportQuestionActivity.class)
                .putExtra("type", "Other").putExtra("8567", "Q7");
        ReportQuestionActivity activity = Robolectric.buildActivity(ReportQuestionActivity.class, start).setup().get();
        ((EditText) activity.findViewById(R.id.et_desc)).setText("no preview");
        ((EditText) activity.findViewById(R.id.et_contact)).setText("555 0100");
        activity.findViewById(R.id.submit).performClick();
        // Uploads and the report run on ApiClient's background thread, so the test waits for the
        // androidx AlertDialog the form shows once the report is accepted.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        File[] reports = server.dir("reports").listFiles();
        assertEquals(1, reports.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("Other", report.getString("questionType"));
        assertEquals("no preview", report.getString("questionDesc"));
        assertEquals(10, report.getInt("contactWay"));
        assertEquals("555 0100", report.getString("contact"));
        assertEquals("Q7", report.getString("identCode"));
        // logFile is each URL followed by ";", e.g. "u1;u2;"; split drops the trailing empty
        // piece, leaving one URL per file in the log folder.
        String[] urls = report.getString("logFile").split(";");
        assertTrue(report.getString("logFile").endsWith(";"));
        assertEquals(new File(LogModule.getLogPath()).list().length, urls.length);
        StringBuilder uploaded = new StringBuilder();
        for (String url : urls) {
            // Fetches each URL back from the server and joins the bodies, so the checks below
            // search all uploaded logs at once.
            uploaded.append(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8)).append('\n');
        }
        assertTrue(uploaded.toString(), uploaded.toString().contains("log b.log"));
        assertTrue(uploaded.toString(), uploaded.toString().contains("Home"));
        assertTrue(uploaded.toString(), uploaded.toString().contains("SDKSession: session opened"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button must finish the form once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUploadFailureOrAnErrorCodeShowsTheFailure() throws Exception {
        writeLog("a.log");
        // With uploads failing, no report may reach the server.
        server.fail("upload");
        submit();
        assertEquals(0, server.dir("reports").list().length);

        // Emptying the log folder makes the second run upload nothing and go straight to the
        // report, which then fails.
        for (File file : new File(LogModule.getLogPath()).listFiles()) {
            file.delete();
        }
        server.fail("report");
        submit();
    }

    private void submit() throws Exception {
        // Clears earlier toasts, so the wait below can't match the previous run's failure toast.
        ShadowToast.reset();
        ReportQuestionActivity activity = Robolectric.setupActivity(ReportQuestionActivity.class);
        ((EditText) activity.findViewById(R.id.et_desc)).setText("no preview");
        activity.findViewById(R.id.submit).performClick();
        String fail = activity.getString(R.string.report_fail);
        ServerRule.await(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        // Either no dialog ever appeared or the loading dialog was dismissed after the failure.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void writeLog(String name) throws Exception {
        // Each file holds "log " plus its own name, e.g. "log b.log", which the upload test
        // searches for.
        Files.write(new File(LogModule.getLogPath(), name).toPath(), ("log " + name).getBytes(StandardCharsets.UTF_8));
    }
}
