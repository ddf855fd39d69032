/*
 * Checks, through channels that the launched activity registers, that analytics calls are written
 * to the log and that a push registration broadcast is printed. Analytics output is read back from
 * Robolectric's captured log under the JAnalytics tag. Standard output is swapped for a buffer
 * around the broadcast.
 */
package com.dalrenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;

import io.flutter.view.FlutterView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsPushTest {
    /**
     * JUnit builds a new instance for each test, so each test launches its own activity with
     * freshly registered plugins.
     */
    private final MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final FlutterView dart = app.getFlutterView();

    private static List<ShadowLog.LogItem> recorded() {
        return ShadowLog.getLogsForTag("JAnalytics");
    }

    @Test
    public void pageViewIsRecordedFromStartToStop() {
        assertEquals("ok", dart.invokeMethod("jiguang", "startLogPageView", Collections.singletonMap("page", "home")).result);
        assertEquals("ok", dart.invokeMethod("jiguang", "stopLogPageView", Collections.singletonMap("page", "home")).result);
        // Only the stop call records, giving one entry whose message starts with the page name;
        // the rest of the message is not checked.
        assertEquals(1, recorded().size());
        assertTrue(recorded().get(0).msg.startsWith("page view: home, "));
    }

    @Test
    public void eventIsRecordedWithItsKeyValues() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("shop", "A");
        Map<String, Object> args = new HashMap<>();
        args.put("name", "buy");
        args.put("extra", extra);
        assertEquals("ok", dart.invokeMethod("jiguang", "eventRecord", args).result);
        // The extra map appears in Map.toString form after the event name.
        assertEquals("count event: buy {shop=A}", recorded().get(0).msg);
    }

    @Test
    public void unknownAnalyticsAndPushCallsAreNotImplemented() {
        assertTrue(dart.invokeMethod("jiguang", "flush", null).notImplemented);
        assertTrue(dart.invokeMethod("mob_push", "getRegistrationId", null).notImplemented);
    }

    @Test
    public void meizuRegistrationPrintsTheId() {
        // Standard output is restored in finally even if the broadcast throws, so later tests
        // print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The broadcast is limited to the app's own package and carries the push id as an
            // extra; idling delivers it to the receiver.
            app.sendBroadcast(new Intent(MzPushMessageReceiver.ACTION_REGISTER)
                    .setPackage(app.getPackageName())
                    .putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, "mz-123"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setOut(out);
        }
        assertEquals("meizu RegistrationId: mz-123", printed.toString().trim());
    }
}
