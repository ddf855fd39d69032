/*
 * Launches the app's activity and checks that every plugin answers. The analytics and push
 * channels reply to calls, and a login call on the account channel opens the account activity. One
 * view is created for each platform view type, so two children on the Flutter view prove that both
 * factories were registered.
 */
package com.dalrenex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalrenex.eaccount.activitys.MainActivity;

import io.flutter.view.FlutterView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchRegistersAllFivePlugins() {
        // Written out in full, because the imported MainActivity is the account activity with the
        // same simple name.
        com.dalrenex.app.MainActivity activity = Robolectric.buildActivity(com.dalrenex.app.MainActivity.class).setup().get();
        FlutterView dart = activity.getFlutterView();

        assertEquals("ok", dart.invokeMethod("jiguang", "startLogPageView", page("home")).result);
        assertTrue(dart.invokeMethod("mob_push", "getRegistrationId", null).notImplemented);
        assertTrue(dart.invokeMethod("eaccount", "logout", null).notImplemented);
        dart.invokeMethod("eaccount", "login", new HashMap<String, Object>());
        // login starts an activity for a result, and the next started intent must target the
        // account MainActivity.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // Each view type has its factory: creating a view puts it on screen.
        Map<String, Object> map = new HashMap<>();
        map.put("zoom", 15.0);
        dart.createView("com.dalrenex.amapmap", 0, map);
        // The video path is registered with the shadow media player with a 1000 ms duration and no
        // preparation delay, so the player view has media it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///video.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Map<String, Object> player = new HashMap<>();
        player.put("videoPath", "file:///video.mp4");
        player.put("coverPath", "");
        player.put("loop", false);
        player.put("isLiveStreaming", false);
        player.put("position", 0);
        dart.createView("com.dalrenex.qiniuplayer", 1, player);
        assertEquals(2, dart.getChildCount());
    }

    private static Map<String, Object> page(String name) {
        Map<String, Object> args = new HashMap<>();
        args.put("page", name);
        return args;
    }
}
