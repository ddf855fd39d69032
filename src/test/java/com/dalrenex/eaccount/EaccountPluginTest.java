/*
 * Drives the eaccount method channel end to end under Robolectric: each test builds the app's
 * activity, calls the channel as Dart would, and plays out the login screen it starts, with CtAuth
 * answering from whichever user the test signed in. Robolectric does not return activity results
 * by itself, so the login helper hands the login screen's result to the app activity by hand; only
 * then is the pending reply answered. The signed-in user lives in the CtAuth singleton, which
 * outlives each test, so the After hook signs out to keep one test's user from reaching the next.
 */
package com.dalrenex.eaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import cn.com.chinatelecom.account.lib.auth.CtAuth;
import cn.com.chinatelecom.account.lib.base.entities.AuthResultModel;

import com.dalrenex.eaccount.activitys.MainActivity;

import io.flutter.view.FlutterView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EaccountPluginTest {
    /**
     * A fresh app activity for every test, because JUnit makes a new instance of the class for
     * each test method.
     */
    private final com.dalrenex.app.MainActivity app = Robolectric.buildActivity(com.dalrenex.app.MainActivity.class).setup().get();
    private final FlutterView dart = app.getFlutterView();

    @After
    public void signOut() {
        CtAuth.getInstance().signIn(null);
    }

    /**
     * Every field gets a distinct value, so the answer test can check that each one reached the
     * JSON on its own.
     */
    private static AuthResultModel user() {
        AuthResultModel user = new AuthResultModel();
        user.accessToken = "token-1";
        user.atExpiresIn = 3600;
        user.refreshToken = "refresh-1";
        user.rfExpiresIn = 86400;
        user.timeStamp = 1700000000L;
        user.openId = "open-42";
        user.loginMode = 1;
        return user;
    }

    /** Dart calls login; the login screen runs and its result travels back through the Flutter activity. */
    private FlutterView.Reply login() {
        Map<String, Object> args = new HashMap<>();
        args.put("appkey", "key");
        args.put("appsecret", "secret");
        FlutterView.Reply reply = dart.invokeMethod("eaccount", "login", args);
        // The reply stays open while the login screen runs; Dart gets no answer until that
        // screen's result comes back.
        assertFalse(reply.answered);
        Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals("key", intent.getStringExtra("appkey"));
        MainActivity login = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // setup() takes the login screen through its start, and by then it has already finished
        // with its result set, because CtAuth answers at once.
        assertTrue(login.isFinishing());
        // Passes the login screen's result code and data to the app activity as the system would;
        // this is the step that answers the reply.
        shadowOf(app).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return reply;
    }

    @Test
    public void loginAnswersTheSignedInUsersTokens() throws JSONException {
        CtAuth.getInstance().signIn(user());
        JSONObject answer = new JSONObject((String) login().result);
        assertEquals("token-1", answer.getString("accessToken"));
        assertEquals(3600, answer.getLong("atExpiresIn"));
        assertEquals("refresh-1", answer.getString("refreshToken"));
        assertEquals(86400, answer.getLong("rfExpiresIn"));
        assertEquals(1700000000L, answer.getLong("timeStamp"));
        assertEquals("open-42", answer.getString("openId"));
        assertEquals(1, answer.getInt("loginMode"));
    }

    @Test
    public void failedSignInAnswersRetMinusOne() {
        // No user is signed in, so CtAuth reports failure and the answer is the fixed failure
        // JSON, compared as exact text.
        assertEquals("{\"ret\": -1}", login().result);
    }

    @Test
    public void backOnTheLoginScreenAnswersRetMinusOne() {
        // The login screen is never built here; a cancelled result with no data plays the user
        // pressing back, and an empty argument map is enough.
        FlutterView.Reply reply = dart.invokeMethod("eaccount", "login", new HashMap<String, Object>());
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("{\"ret\": -1}", reply.result);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method the channel does not handle is flagged notImplemented rather than answered.
        assertTrue(dart.invokeMethod("eaccount", "logout", null).notImplemented);
    }

    @Test
    public void bothButtonsOpenASignInAndLogTheOutcome() {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        CtAuth.getInstance().signIn(user());
        // The two buttons are the first two children of the first view under the content root; the
        // test depends on that layout order.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        // Drops log lines written during setup, so only the two clicks are counted.
        ShadowLog.clear();
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(1).performClick();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MainActivity");
        // One log line per click, each carrying the signed-in user's openId.
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.contains("open-42"));
        assertTrue(logs.get(1).msg.contains("open-42"));
    }
}
