/*
 * Starts MainActivity under Robolectric and exercises each bridge job the page uses: per-user
 * lists, match data read by type, schedules and referees, deletion, referee signatures, logs and
 * toasts, calls from Java into the page, the network probe, image saving and the update dialog.
 * Every bridge call goes through call(), which invokes DWebView's _dsbridge object by reflection,
 * idles the main looper so the posted work runs, and reads the answer from the last evaluated
 * script. The calls counter gives each call its own callback name, so an earlier answer is never
 * taken for this one.
 */
package com.zenrera.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.hjq.http.EasyConfig;
import com.zenrera.referee.utils.RequestHandler;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import wendu.dsbridge.DWebView;

/** Each job of the bridge, called through MainActivity's DWebView as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DWebView webView;
    private int calls;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.mwebview);
    }

    /** Calls a bridge method as the page does and gives its answer; "no answer" if there is none. */
    private Object call(String method, String argJson) throws Exception {
        // DWebView registers its private Bridge under _dsbridge, so the test reaches it through
        // the shadow's interface map.
        Object bridge = shadowOf(webView).getJavascriptInterface("_dsbridge");
        Method callMethod = bridge.getClass().getMethod("call", String.class, String.class, String.class);
        // This is needed because Bridge is a private class: its public call method can't be
        // invoked reflectively without lifting the access check.
        callMethod.setAccessible(true);
        String callback = "cb" + ++calls;
        callMethod.invoke(bridge, method, argJson, callback);
        String prefix = "window[\"" + callback + "\"](";
        // Polls for up to 10 s, idling the main looper each round; the evaluated script is matched
        // by prefix, e.g. window["cb3"]("save ok") for the third call.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && script.startsWith(prefix)) {
                // Drops the prefix and the closing parenthesis and parses the rest as one JSON
                // value, so the example gives the Java string save ok; a JSON null becomes Java
                // null so tests can use assertNull.
                Object answer = new JSONTokener(script.substring(prefix.length(), script.length() - 1)).nextValue();
                return answer == JSONObject.NULL ? null : answer;
            }
            // Only checkNetworkState gets more rounds; every other method must answer within one
            // idle pass.
            if (!method.equals("checkNetworkState")) break;
        }
        // Returned for a void bridge method, a method that never completes, or an unknown name,
        // which DWebView only logs.
        return "no answer";
    }

    private static void assertJson(String expected, Object actual) {
        // Compares parsed fastjson values, so key order and spacing in the answer don't matter;
        // the answer must be a String or the cast fails.
        assertEquals(JSON.parse(expected), JSON.parse((String) actual));
    }

    private String lastScript() {
        // callHandler posts its script to the main looper, so the looper is idled before the last
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void startConfiguresHttpAndLoadsThePage() throws Exception {
        assertTrue(activity.getApplication() instanceof AppApplication);
        // This passes only if startup called into() on an EasyConfig holding a RequestHandler;
        // before into(), getInstance gives null.
        assertTrue(EasyConfig.getInstance().getHandler() instanceof RequestHandler);
        assertEquals("file:///android_asset/index.html", webView.getUrl());
        assertEquals("3616", call("getVersionInt", "{}"));
    }

    @Test
    public void matchListAndCardReasonArePerUser() throws Exception {
        assertEquals("save ok", call("saveMatchListData", "{\"userId\":\"u1\",\"matchListData\":\"list1\"}"));
        assertEquals("success", call("saveCardReason", "{\"userId\":\"u1\",\"cardReasonData\":\"reasons\"}"));
        assertEquals("list1", call("getMatchListData", "{\"userId\":\"u1\"}"));
        assertEquals("reasons", call("getCardReason", "{\"userId\":\"u1\"}"));
        // A user with nothing saved reads as null, so the data is kept per userId.
        assertNull(call("getMatchListData", "{\"userId\":\"u2\"}"));
        assertNull(call("getCardReason", "{\"userId\":\"u2\"}"));
    }

    private void saveMatch(String matchId) throws Exception {
        // Going by the reads in the next test, the array holds the preview (which carries
        // matchId), the detail, the teams, an object with the phase list and the schedules
        // identified by schedule.id, and the referees.
        assertEquals("success", call("saveMatchData", "[{\"matchId\":\"" + matchId + "\",\"p\":1},{\"d\":2},[{\"t\":3}],"
                + "{\"matchPhaseListInfoDTO\":{\"ph\":4},\"scheduleInfoDTO\":[{\"schedule\":{\"id\":\"s1\"},\"v\":1},"
                + "{\"schedule\":{\"id\":\"s2\"},\"v\":2}]},[{\"r\":5}]]"));
    }

    @Test
    public void savedMatchDataIsReadBackByType() throws Exception {
        saveMatch("m1");
        // Preview is compared structurally and the other parts as exact text, so those parts come
        // back just as they were saved.
        assertJson("{\"matchId\":\"m1\",\"p\":1}", call("getMatchInfo", "{\"matchID\":\"m1\",\"dataType\":\"preview\"}"));
        assertEquals("{\"d\":2}", call("getMatchInfo", "{\"matchID\":\"m1\",\"dataType\":\"detail\"}"));
        assertEquals("[{\"t\":3}]", call("getMatchInfo", "{\"matchID\":\"m1\",\"dataType\":\"teams\"}"));
        assertEquals("[{\"r\":5}]", call("getMatchInfo", "{\"matchID\":\"m1\",\"dataType\":\"referee\"}"));
        assertTrue(call("getMatchInfo", "{\"matchID\":\"m1\",\"dataType\":\"schedule\"}").toString().contains("\"s2\""));
        assertEquals("{\"ph\":4}", call("getAllPhaseList", "{\"matchId\":\"m1\"}"));
        // an unknown type reads nothing; an unknown match has nothing to read
        assertEquals("", call("getMatchInfo", "{\"matchID\":\"m1\",\"dataType\":\"players\"}"));
        // So the two misses differ: an empty string for an unknown type, null for an unknown
        // match.
        assertNull(call("getMatchInfo", "{\"matchID\":\"none\",\"dataType\":\"detail\"}"));
    }

    @Test
    public void schedulesAndRefereesAreUpdatedAndFound() throws Exception {
        saveMatch("m2");
        // Replaces the schedule whose schedule.id matches scheduleID; s1 must stay as saved, as
        // checked below.
        assertEquals("success", call("updateScheduleData",
                "{\"matchID\":\"m2\",\"scheduleID\":\"s2\",\"scheduleInfo\":{\"schedule\":{\"id\":\"s2\"},\"v\":9}}"));
        assertJson("{\"schedule\":{\"id\":\"s2\"},\"v\":9}", call("getScheduleData", "{\"matchID\":\"m2\",\"scheduleID\":\"s2\"}"));
        assertJson("{\"schedule\":{\"id\":\"s1\"},\"v\":1}", call("getScheduleData", "{\"matchID\":\"m2\",\"scheduleID\":\"s1\"}"));
        assertEquals("", call("getScheduleData", "{\"matchID\":\"m2\",\"scheduleID\":\"s3\"}"));
        assertNull(call("getScheduleData", "{\"matchID\":\"none\",\"scheduleID\":\"s1\"}"));
        String all = "[{\"schedule\":{\"id\":\"s1\"},\"v\":1},{\"schedule\":{\"id\":\"s2\"},\"v\":9}]";
        assertJson(all, call("getAllScheduleByMatchId", "{\"matchID\":\"m2\"}"));

        // matchListData may also be a JSON object; only m2 has downloadStatus 1, and only m2 has
        // saved data.
        call("saveMatchListData", "{\"userId\":\"u3\",\"matchListData\":{\"currentMatches\":[{\"matchId\":\"m2\",\"downloadStatus\":\"1\"},"
                + "{\"matchId\":\"m9\"}],\"endedMatches\":[]}}");
        JSONObject byUser = new JSONObject((String) call("getAllScheduleByUserId", "{\"userId\":\"u3\"}"));
        // m9 is left out, so the map holds one key, m2, mapped to that match's full schedule list.
        assertEquals(1, byUser.length());
        assertJson(all, byUser.get("m2"));

        assertEquals("success", call("updateRefereeData", "{\"matchID\":\"m2\",\"refereeInfo\":[{\"r\":6}]}"));
        assertEquals("[{\"r\":6}]", call("getMatchInfo", "{\"matchID\":\"m2\",\"dataType\":\"referee\"}"));
    }

    @Test
    public void aFailedReadLeavesTheStoreUsable() throws Exception {
        // u4 lists a downloaded match that was never saved.
        call("saveMatchListData", "{\"userId\":\"u4\",\"matchListData\":{\"currentMatches\":[{\"matchId\":\"never\",\"downloadStatus\":\"1\"}],"
                + "\"endedMatches\":[]}}");
        // One missing match makes the whole read null rather than a partial map.
        assertNull(call("getAllScheduleByUserId", "{\"userId\":\"u4\"}"));
        // Each of these calls fails on a missing user, match or signature.
        String[][] failedCalls = {{"getAllScheduleByUserId", "{\"userId\":\"u4\"}"}, {"getMatchListData", "{\"userId\":\"u9\"}"},
                {"getCardReason", "{\"userId\":\"u9\"}"}, {"getMatchInfo", "{\"matchID\":\"none\",\"dataType\":\"detail\"}"},
                {"getScheduleData", "{\"matchID\":\"none\",\"scheduleID\":\"s1\"}"}, {"getAllScheduleByMatchId", "{\"matchID\":\"none\"}"},
                {"updateScheduleData", "{\"matchID\":\"none\",\"scheduleID\":\"s1\"}"}, {"getAllPhaseList", "{\"matchId\":\"none\"}"},
                {"getRefereeSignImageBase64", "{\"matchId\":\"none\",\"scheduleId\":\"s1\",\"refereType\":\"signmaster\"}"}};
        for (String[] failedCall : failedCalls) {
            // After each failure, a save and a read for another user must still work; the store
            // from DBFactory can't be reopened while a handle is open, so a failing read that left
            // its handle open would break the next call.
            call(failedCall[0], failedCall[1]);
            // The method name is the saved value, so each round reads back something new and a
            // value left from the previous round can't pass.
            call("saveMatchListData", "{\"userId\":\"u5\",\"matchListData\":\"" + failedCall[0] + "\"}");
            assertEquals(failedCall[0], call("getMatchListData", "{\"userId\":\"u5\"}"));
        }
    }

    @Test
    public void removeAllObjectsByUserIdDeletesTheUsersMatches() throws Exception {
        saveMatch("m3");
        saveMatch("m4");
        call("saveMatchListData", "{\"userId\":\"u6\",\"matchListData\":{\"currentMatches\":[{\"matchId\":\"m3\"}],"
                + "\"endedMatches\":[{\"matchId\":\"m4\"}]}}");
        // Deletes the user's list and all five parts of both current and ended matches.
        assertEquals("success", call("removeAllObjectsByUserId", "{\"userId\":\"u6\"}"));
        assertNull(call("getMatchListData", "{\"userId\":\"u6\"}"));
        for (String type : new String[]{"detail", "preview", "referee", "schedule", "teams"}) {
            assertNull(call("getMatchInfo", "{\"matchID\":\"m3\",\"dataType\":\"" + type + "\"}"));
            assertNull(call("getMatchInfo", "{\"matchID\":\"m4\",\"dataType\":\"" + type + "\"}"));
        }
        // The phase list is not among the deleted parts and stays readable.
        assertEquals("{\"ph\":4}", call("getAllPhaseList", "{\"matchId\":\"m3\"}"));
    }

    @Test
    public void refereeSignIsSavedReadAndRemoved() throws Exception {
        // These fields are shared by save, read and remove; refereType is spelled as the bridge
        // reads it.
        String key = "\"matchId\":\"m5\",\"scheduleId\":\"s1\",\"refereType\":\"" + "signmaster\"";
        assertEquals("保存成功", call("refereeSignImage", "{" + key + ",\"signdata\":\"data:image/png;base64,AAA\"}"));
        assertEquals("data:image/png;base64,AAA", call("getRefereeSignImageBase64", "{" + key + "}"));
        assertEquals("YES", call("removeRefereeSign", "{" + key + "}"));
        assertNull(call("getRefereeSignImageBase64", "{" + key + "}"));
        // an empty field writes nothing and says so
        assertEquals("参数不完整，请检查", call("refereeSignImage", "{" + key + ",\"signdata\":\"\"}"));
        assertNull(call("getRefereeSignImageBase64", "{" + key + "}"));
    }

    @Test
    public void logAndToastShowTheText() throws Exception {
        call("callNSLog", "\"log line\"");
        assertTrue(ShadowLog.getLogsForTag("JsToJava").stream().anyMatch(log -> log.msg.equals("log line")));
        call("showToast", "\"已保存\"");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void javaCallsThePagesHandlers() {
        controller.pause();
        // Pausing on the plain index page sends nothing to the page.
        assertNull(lastScript());
        controller.resume();
        // With the #FirstEntry fragment, pausing instead calls the page's saveFirstPlayer handler
        // with one empty string.
        webView.loadUrl("file:///android_asset/index.html#FirstEntry");
        controller.pause();
        assertEquals("dsHandlers[\"saveFirstPlayer\"].apply(null, [\"\"])", lastScript());
        activity.onBackPressed();
        assertEquals("dsHandlers[\"closePage\"].apply(null, [\"\"])", lastScript());
        // JavaToJs works on any DWebView given through setWebView, and test forwards its text as
        // the single argument.
        JavaToJs javaToJs = new JavaToJs();
        javaToJs.setWebView(webView);
        javaToJs.test("hello");
        assertEquals("dsHandlers[\"test\"].apply(null, [\"hello\"])", lastScript());
    }

    @Test
    public void checkNetworkStateProbesThroughTheNetwork() throws Exception {
        // A one-connection fake HTTP proxy on a free loopback port: it reads the request headers
        // up to the blank line and answers 204 with no body.
        ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = proxy.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!request.readLine().isEmpty()) { }
                socket.getOutputStream().write("HTTP/1.1 204 No Content\r\nConnection: close\r\n\r\n".getBytes());
            } catch (IOException ignored) { }
        }).start();
        // Pointing http.proxyHost at it sends the probe's HTTP request to this socket, so no real
        // network is needed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        try {
            assertEquals("YES", call("checkNetworkState", "{}"));
            // With the proxy closed, the connection fails and the probe answers NO.
            proxy.close();
            assertEquals("NO", call("checkNetworkState", "{}"));
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            assertEquals("NO", call("checkNetworkState", "{}"));
        } finally {
            proxy.close();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveImageForBase64WritesOnlyImages() throws Exception {
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        assertEquals("生成成功", call("saveImageForBase64", "{\"base64Data\":\"data:image/png;base64," + png + "\"}"));
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[1].contains("WRITE_EXTERNAL_STORAGE"));
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
        // Valid base64 that is not an image is refused with the failure answer.
        assertEquals("生成失败", call("saveImageForBase64", "{\"base64Data\":\"aGVsbG8gd29ybGQ=\"}"));
    }

    @Test
    public void updateVersionShowsTheDialogAndDownloads() throws Exception {
        // versionNo feeds the title, message the body and updateUrl the download; no force flag is
        // passed, and the later button is expected below, so the update is not forced.
        call("updateVersion", "{\"updateUrl\":\"https://downloads.example/referee.apk\",\"message\":\"新功能\",\"versionNo\":\"3.7.0\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新功能", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString().contains("3.7.0"));
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("https://downloads.example/referee.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }
}
