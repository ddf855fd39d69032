/*
 * Checks the qiniuplayer platform view against Robolectric's ShadowMediaPlayer: a view is created
 * through the Flutter view with id 3, then driven by method calls on its per-view channel, while
 * calls the view sends toward Dart on that channel are collected in toDart. The main looper is
 * idled after each create and call so posted work, such as preparing, seeking and starting, has
 * run before the asserts, and idleFor moves simulated playback time on. Each test reads the
 * player's state through the shadow captured by the create listener, and the activity controller
 * pauses, resumes and destroys around it.
 */
package com.dalrenex.qiniuplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrenex.app.MainActivity;
import com.pili.pldroid.player.AVOptions;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.view.FlutterView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    private static final String VIDEO = "https://video.example/clip.mp4";
    /**
     * A real image file from the app's resources, as a file URI, so the cover can actually be
     * decoded.
     */
    private static final String COVER = new File("src/main/res/drawable/icon_openmap_mark.png").toURI().toString();
    /**
     * The channel name ends in the view id 3 that create passes to createView and disposeView
     * uses; they must change together.
     */
    private static final String CHANNEL = "com.dalrenex.qiniuplayer/channel/3";

    private ActivityController<MainActivity> controller;
    private FlutterView dart;
    private ShadowMediaPlayer player;
    private final List<MethodCall> toDart = new ArrayList<>();

    @Before
    public void launch() {
        // Ten seconds of media with no preparation delay, registered for VIDEO so the shadow
        // player accepts it as a data source; the 10000 ms duration is what getMetadata reports
        // later.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(10000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), media);
        // Must be set before the view exists: it keeps the shadow of each MediaPlayer created, so
        // player ends up as the one the view made.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = controller.get().getFlutterView();
        // Records every call sent toward Dart on the view's channel, leaving its result
        // unanswered.
        dart.setDartHandler(CHANNEL, (call, result) -> toDart.add(call));
    }

    private PlatformView create(String cover, int position) {
        Map<String, Object> args = new HashMap<>();
        args.put("videoPath", VIDEO);
        args.put("coverPath", cover);
        args.put("loop", false);
        args.put("isLiveStreaming", false);
        args.put("position", position);
        PlatformView view = dart.createView("com.dalrenex.qiniuplayer", 3, args);
        idle();
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FlutterView.Reply call(String method, Object args) {
        FlutterView.Reply reply = dart.invokeMethod(CHANNEL, method, args);
        idle();
        return reply;
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (MethodCall call : toDart) {
            events.add(call.method);
        }
        return events;
    }

    @Test
    public void playerViewShowsTheCoverUntilTheFirstFrame() throws InterruptedException {
        FrameLayout frame = (FrameLayout) create(COVER, 0).getView();
        // The created view is attached directly under the Flutter view.
        assertTrue(frame.getParent() == dart);
        ImageView cover = (ImageView) frame.getChildAt(1);
        // The cover arrives asynchronously, so the loop sleeps in real time and idles the looper,
        // up to 500 tries of 10 ms, about 5 s, until a drawable appears.
        for (int i = 0; i < 500 && cover.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(cover.getDrawable());
        assertEquals(View.VISIBLE, cover.getVisibility());
        call("start", Collections.singletonMap("position", 0));
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void startPositionIsHonouredOncePrepared() {
        // With an empty cover path and start position 4000, the position after prepare reads 4000
        // ms, returned as a Long.
        create("", 4000);
        assertEquals(4000L, call("getCurrentPosition", null).result);
    }

    @Test
    public void onDemandVideoIsNotOpenedAsLive() throws ReflectiveOperationException {
        PlatformView view = create("", 0);
        // Reads the view's private avOptions by reflection, so renaming that field breaks this
        // test.
        java.lang.reflect.Field options = PlayerView.class.getDeclaredField("avOptions");
        options.setAccessible(true);
        // With isLiveStreaming false the option must be 0 or unset, since 0 is also the default
        // handed to getInteger.
        assertEquals(0, ((AVOptions) options.get(view)).getInteger("live-streaming", 0));
    }

    @Test
    public void startSeeksThenPlaysAndPauseAndRestartFollow() {
        create("", 0);
        // A nonzero position seeks there before playing, so the position reads 2000 at once.
        call("start", Collections.singletonMap("position", 2000));
        assertEquals(State.STARTED, player.getState());
        assertEquals(2000L, call("getCurrentPosition", null).result);
        call("pause", null);
        assertEquals(State.PAUSED, player.getState());
        call("restart", null);
        assertEquals(State.STARTED, player.getState());
    }

    @Test
    public void startWithoutPositionResumesWhereItWas() {
        create("", 0);
        // Position 0 means no seek: after 1500 ms of playback and a pause, starting again with 0
        // stays at 1500 rather than rewinding.
        call("start", Collections.singletonMap("position", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        call("pause", null);
        call("start", Collections.singletonMap("position", 0));
        assertEquals(1500L, call("getCurrentPosition", null).result);
    }

    @Test
    public void metadataAndPositionAreAnswered() {
        create("", 0);
        call("start", Collections.singletonMap("position", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Map<?, ?> metadata = (Map<?, ?>) call("getMetadata", null).result;
        // Duration comes back as a string of milliseconds, from the 10000 registered in launch.
        assertEquals("10000", metadata.get("duration"));
        long position = (Long) call("getCurrentPosition", null).result;
        // Only bounded here, not exact: at least the 1500 ms played and short of the 10000 ms end.
        assertTrue(position >= 1500 && position < 10000);
    }

    @Test
    public void playbackEventsReachDart() {
        create("", 0);
        call("start", Collections.singletonMap("position", 0));
        // 11000 ms runs past the 10000 ms end, so completion fires; onPrepare, onInfo and
        // onCompletion must arrive in exactly that order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
        assertEquals(Arrays.asList("onPrepare", "onInfo", "onCompletion"), events());
        // An error raised on the shadow lands as the fourth Dart call, with its code -1004 as the
        // only argument.
        player.invokeErrorListener(-1004, 0);
        MethodCall error = toDart.get(3);
        assertEquals("onError", error.method);
        assertEquals(Collections.singletonMap("errorCode", -1004), error.arguments);
    }

    @Test
    public void playbackFollowsTheActivityUntilDisposed() {
        create("", 0);
        call("start", Collections.singletonMap("position", 0));
        // While the view lives, activity pause and resume pause and restart the player.
        controller.pause();
        assertEquals(State.PAUSED, player.getState());
        controller.resume();
        assertEquals(State.STARTED, player.getState());
        // Disposing ends the player; later lifecycle changes leave it in END, so the view no
        // longer follows the activity.
        dart.disposeView(3);
        assertEquals(State.END, player.getState());
        controller.pause().resume();
        assertEquals(State.END, player.getState());
    }

    @Test
    public void destroyingTheActivityStopsPlayback() {
        create("", 0);
        // Destroying the activity alone, with no dispose, also ends the player.
        controller.pause().stop().destroy();
        assertEquals(State.END, player.getState());
    }

    @Test
    public void noCoverWhenResumingOrWithoutCoverPath() {
        // A nonzero start position leaves out the cover even with a cover path, as does an empty
        // cover path at 0; either way the frame holds one child.
        assertEquals(1, ((FrameLayout) create(COVER, 5).getView()).getChildCount());
        // Frees id 3 so the second create can use it again.
        dart.disposeView(3);
        assertEquals(1, ((FrameLayout) create("", 0).getView()).getChildCount());
    }
}
