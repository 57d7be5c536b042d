package com.garsavex.questionlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garsavex.log.LogModule;
import com.garsavex.questionlibrary.R;
import com.lannotix.sbcapp.Tools.SPUtils;

import org.json.JSONObject;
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

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ReportActivitiesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ReplacementServer server;
    private String address;

    @Before
    public void setUp() throws Exception {
        server = ReplacementServer.start(0, folder.getRoot());
        address = "http://127.0.0.1:" + server.getPort();
        SPUtils.getInstance().put("server_address", address);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTypeListOpensTheFormWithTheChosenType() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ReportTypeActivity.class)
                .putExtra("8567", "Q7");
        ReportTypeActivity activity = Robolectric.buildActivity(ReportTypeActivity.class, start).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportQuestionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getResources().getStringArray(R.array.report_type)[1], next.getStringExtra("type"));
        assertEquals("Q7", next.getStringExtra("8567"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyDescriptionIsRefusedAndNothingSent() throws Exception {
        writeLog("a.log");
        ReportQuestionActivity activity = Robolectric.setupActivity(ReportQuestionActivity.class);
        activity.findViewById(R.id.submit).performClick();
        idleAWhile();
        assertEquals(activity.getString(R.string.please_input_desc), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(folder.getRoot(), "uploads").list().length);
        assertEquals(0, new File(folder.getRoot(), "reports").list().length);
    }

    @Test
    public void theLogsAreUploadedAndTheReportCarriesTheirUrls() throws Exception {
        writeLog("a.log");
        writeLog("b.log");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ReportQuestionActivity.class)
                .putExtra("type", "Other").putExtra("8567", "Q7");
        ReportQuestionActivity activity = Robolectric.buildActivity(ReportQuestionActivity.class, start).setup().get();
        ((EditText) activity.findViewById(R.id.et_desc)).setText("no preview");
        ((EditText) activity.findViewById(R.id.et_contact)).setText("555 0100");
        activity.findViewById(R.id.submit).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        File[] reports = new File(folder.getRoot(), "reports").listFiles();
        assertEquals(1, reports.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("Other", report.getString("questionType"));
        assertEquals("no preview", report.getString("questionDesc"));
        assertEquals(10, report.getInt("contactWay"));
        assertEquals("555 0100", report.getString("contact"));
        assertEquals("Q7", report.getString("identCode"));
        Set<String> uploaded = new HashSet<>();
        for (String url : report.getString("logFile").split(";")) {
            uploaded.add(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(report.getString("logFile").endsWith(";"));
        assertTrue(uploaded.containsAll(Arrays.asList("log a.log", "log b.log")));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUploadFailureOrAnErrorCodeShowsTheFailure() throws Exception {
        writeLog("a.log");
        new URL(address + "/control?fail=upload").openStream().close();
        submit();
        assertEquals(0, new File(folder.getRoot(), "reports").list().length);

        for (File file : new File(LogModule.getLogPath()).listFiles()) {
            file.delete();
        }
        new URL(address + "/control?fail=report").openStream().close();
        submit();
    }

    private void submit() {
        ShadowToast.reset();
        ReportQuestionActivity activity = Robolectric.setupActivity(ReportQuestionActivity.class);
        ((EditText) activity.findViewById(R.id.et_desc)).setText("no preview");
        activity.findViewById(R.id.submit).performClick();
        String fail = activity.getString(R.string.report_fail);
        await(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static File writeLog(String name) throws Exception {
        File file = new File(LogModule.getLogPath(), name);
        Files.write(file.toPath(), ("log " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idleAWhile() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
