/*
 * Drives one map view through its method channel as Dart would, then checks the map's camera,
 * markers and lifecycle. Each test launches the real activity so that plugin registration runs,
 * records the calls the view sends to Dart, and creates view 7 at zoom 15. The map loads
 * asynchronously, so most tests first wait for its cluster overlay. Marker titles tell single
 * marks, titled with their data id, from clusters, whose title is empty. Taps are raw touch events
 * on the map view.
 */
package com.dalrenex.amapmap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dalrenex.app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.view.FlutterView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * 800 by 1200 dp at mdpi is 800 by 1200 px, the size that the width, screenshot and fit checks
 * use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1200dp-mdpi")
public class AmapmapViewTest {
    /**
     * A drawable from the source tree as a file URI, used for both images of every test mark.
     */
    private static final String IMAGE = new File("src/main/res/drawable/icon_openmap_mark.png").toURI().toString();
    /**
     * The channel of view 7; every view answers on amap_map_ followed by its id.
     */
    private static final String CHANNEL = "amap_map_7";

    private ActivityController<MainActivity> controller;
    private FlutterView dart;
    private AmapmapView view;
    private TextureMapView mapView;
    private AMap map;
    /**
     * Calls from the view to Dart, in arrival order; the handler records them and never replies.
     */
    private final List<MethodCall> toDart = new ArrayList<>();

    @Before
    public void launch() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = controller.get().getFlutterView();
        dart.setDartHandler(CHANNEL, (call, result) -> toDart.add(call));
        view = (AmapmapView) dart.createView("com.dalrenex.amapmap", 7, Collections.singletonMap("zoom", 15.0));
        mapView = (TextureMapView) view.getView();
        map = mapView.getMap();
    }

    private static void await(BooleanSupplier condition) {
        // Polls up to 500 times with 10 ms sleeps, about 5 s in all. It idles the main looper each
        // round so posted work runs, and fails if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the map to load and for its cluster overlay to join it. */
    private static void awaitLoaded(AmapmapView view) {
        // The overlay field is private, so it is read by reflection; once it is set, the map
        // counts as loaded.
        await(() -> {
            try {
                java.lang.reflect.Field overlay = AmapmapView.class.getDeclaredField("mClusterOverlay");
                overlay.setAccessible(true);
                return overlay.get(view) != null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FlutterView.Reply call(String method, Object args) {
        FlutterView.Reply reply = dart.invokeMethod(CHANNEL, method, args);
        // Idling runs the main-thread work the call posted, so results can be checked at once.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private static Map<String, Object> mark(String id, double latitude, double longitude) {
        Map<String, Object> mark = new HashMap<>();
        mark.put("shop_name", "Shop " + id);
        mark.put("shop_img_url", IMAGE);
        mark.put("user_avatar_url", IMAGE);
        mark.put("user_comment", "Good");
        mark.put("latitude", latitude);
        mark.put("longitude", longitude);
        mark.put("data_id", id);
        return mark;
    }

    private static Map<String, Object> at(double latitude, double longitude) {
        Map<String, Object> args = new HashMap<>();
        args.put("latitude", latitude);
        args.put("longitude", longitude);
        return args;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private Marker markerTitled(String title) {
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /**
     * Mark i goes at (30+i, 120+i), so a, b and c land at (30,120), (31,121) and (32,122). The
     * wait needs one marker per id, which means none were clustered.
     */
    private void addMarks(String... ids) {
        for (int i = 0; i < ids.length; i++) {
            assertEquals(true, call("addMark", mark(ids[i], 30 + i, 120 + i)).result);
        }
        await(() -> titles().size() == ids.length);
    }

    /**
     * A down and an up at one point and one time make a tap, in view pixels.
     */
    private void tap(Point point) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0));
    }

    /**
     * Raises the projected position by up pixels, so a tap can land on the icon above the marker's
     * position or, further up, on its info window.
     */
    private Point onScreen(Marker marker, int up) {
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        point.y -= up;
        return point;
    }

    @Test
    public void mapViewShowsAtItsZoomAndAnswersOnceLoaded() {
        // Sent without idling and before the map loads, focus gets no answer yet.
        assertFalse(dart.invokeMethod(CHANNEL, "focus", at(30, 120)).answered);
        awaitLoaded(view);
        // The map view sits directly in the Flutter view, fills its 800 px width, opens at the
        // creation zoom of 15, and is resumed along with the activity.
        assertSame(dart, mapView.getParent());
        assertEquals(800, mapView.getWidth());
        assertEquals(15, map.getCameraPosition().zoom, 0);
        assertTrue(mapView.isResumed());
        assertEquals(true, call("focus", at(30, 120)).result);
    }

    @Test
    public void addMarkPutsACardSnapshotTitledWithItsId() {
        awaitLoaded(view);
        assertEquals(true, call("addMark", mark("a", 30, 120)).result);
        await(() -> titles().equals(Collections.singletonList("a")));
        // The icon is the card snapshot: 400 px wide and more than 120 px tall.
        Bitmap card = map.getMapScreenMarkers().get(0).getOptions().getIcon().getBitmap();
        assertEquals(400, card.getWidth());
        assertTrue(card.getHeight() > 120);
    }

    @Test
    public void addMarkersMovesToTheFirstAndClustersNearOnes() {
        awaitLoaded(view);
        // a and b are 0.000001 degrees apart, close enough to cluster even at zoom 20; c is a
        // degree away from both.
        List<Object> markers = new ArrayList<>(Arrays.asList(mark("a", 30, 120), mark("b", 30, 120.000001), mark("c", 31, 121)));
        assertEquals(true, call("addMarkers", Collections.singletonMap("markers", markers)).result);
        assertEquals(30, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(20, map.getCameraPosition().zoom, 0);
        // Expect c on its own and one empty-titled cluster holding a and b.
        await(() -> titles().equals(Arrays.asList("", "c")));
    }

    @Test
    public void removedMarkStaysGoneAndItsIdCanComeBack() {
        awaitLoaded(view);
        addMarks("a", "b");
        // The removal shows on the map at once, with no wait.
        assertEquals(true, call("removeMark", Collections.singletonMap("data_id", "a")).result);
        assertEquals(Collections.singletonList("b"), titles());
        // Zooming out re-clusters from the item list; seeing b alone shows that a left the items,
        // not just the map.
        map.moveCamera(CameraUpdateFactory.zoomTo(5));
        assertEquals(Collections.singletonList("b"), titles());
        // The removed id can be added again, and at (40,110) it stays apart from b.
        call("addMark", mark("a", 40, 110));
        await(() -> titles().equals(Arrays.asList("a", "b")));
    }

    @Test
    public void removeAllMarksLeavesNoneAfterTheCameraMoves() {
        awaitLoaded(view);
        addMarks("a", "b");
        assertEquals(true, call("removeAllMarks", null).result);
        // The camera move rebuilds the markers from the items, which must now be empty.
        map.moveCamera(CameraUpdateFactory.zoomTo(5));
        assertTrue(titles().isEmpty());
    }

    @Test
    public void showUserLocationMovesToTheDeviceAtZoom18() {
        awaitLoaded(view);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(114.1);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        assertEquals(true, call("showUserLocation", null).result);
        assertEquals(22.5, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(114.1, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(18, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void focusMovesThereAtZoom20() {
        awaitLoaded(view);
        assertEquals(true, call("focus", at(31.2, 121.5)).result);
        assertEquals(31.2, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(121.5, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(20, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void showAllMarksFitsEveryMarkAdded() {
        awaitLoaded(view);
        addMarks("a", "b", "c");
        assertEquals(true, call("showAllMarks", null).result);
        // The marks span (30,120) to (32,122). Both corners must lie at least 215 px inside every
        // edge of the 800 by 1200 px screen, and a zoom above 5 shows the fit is not just a far
        // zoom-out.
        for (LatLng corner : new LatLng[]{new LatLng(30, 120), new LatLng(32, 122)}) {
            Point point = map.getProjection().toScreenLocation(corner);
            assertTrue(point.x >= 215 && point.x <= 800 - 215 && point.y >= 215 && point.y <= 1200 - 215);
        }
        assertTrue(map.getCameraPosition().zoom > 5);
    }

    @Test
    public void screenShotAnswersPngBytesOfTheMap() {
        awaitLoaded(view);
        FlutterView.Reply reply = call("screenShot", null);
        byte[] png = (byte[]) reply.result;
        // The bytes open with the PNG signature, and the decoded image matches the map view's
        // size.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(800, shot.getWidth());
        assertEquals(mapView.getHeight(), shot.getHeight());
    }

    @Test
    public void disposeDestroysTheMapAndStopsLifecycleReactions() {
        awaitLoaded(view);
        // Once disposed, the map is destroyed, and a later pause and resume of the activity must
        // not resume it.
        call("dispose", null);
        assertTrue(mapView.isDestroyed());
        controller.pause().resume();
        assertFalse(mapView.isResumed());
    }

    @Test
    public void tapsOnMapClusterAndInfoWindowReachDart() {
        awaitLoaded(view);
        // With no marks and the camera at (10,10), a tap near the top-left corner hits only the
        // map, which sends onMapClick with a null data_id.
        call("focus", at(10, 10));
        tap(new Point(5, 5));
        assertEquals(Collections.singletonMap("data_id", null), toDart.get(0).arguments);
        assertEquals("onMapClick", toDart.get(0).method);

        // a and b are 0.01 degrees apart and c is ten degrees away, so at zoom 3 a and b share one
        // cluster.
        List<Object> markers = new ArrayList<>(Arrays.asList(mark("a", 30, 120), mark("b", 30.01, 120.01), mark("c", 40, 100)));
        call("addMarkers", Collections.singletonMap("markers", markers));
        call("focus", at(35, 110));
        map.moveCamera(CameraUpdateFactory.zoomTo(3));
        await(() -> titles().equals(Arrays.asList("", "c")));
        // Tapping the cluster moves the camera to a latitude of about 30.005, midway between a and
        // b, and close enough that all three marks then show singly.
        tap(onScreen(markerTitled(""), 5));
        assertEquals(30.005, map.getCameraPosition().target.latitude, 1e-3);
        assertEquals(Arrays.asList("a", "b", "c"), titles());

        // At a, the first tap lands mid-icon and the second 20 px above the icon; the second
        // recorded call to Dart must carry a's data id.
        call("focus", at(30, 120));
        Marker single = markerTitled("a");
        int height = single.getOptions().getIcon().getBitmap().getHeight();
        tap(onScreen(single, height / 2));
        tap(onScreen(single, height + 20));
        assertEquals(Collections.singletonMap("data_id", single.getTitle()), toDart.get(1).arguments);
    }

    @Test
    public void clusterIconsComeInBucketsAndShowTheCount() {
        awaitLoaded(view);
        // Backgrounds come in buckets by count: 1, 2 to 4, 5 to 9, and 10 upward, with one shared
        // instance per bucket.
        assertNotSame(view.getDrawAble(1), view.getDrawAble(2));
        assertSame(view.getDrawAble(2), view.getDrawAble(4));
        assertSame(view.getDrawAble(5), view.getDrawAble(9));
        assertSame(view.getDrawAble(10), view.getDrawAble(99));
        assertNotSame(view.getDrawAble(4), view.getDrawAble(5));
        assertNotSame(view.getDrawAble(9), view.getDrawAble(10));

        call("addMarkers", Collections.singletonMap("markers", new ArrayList<>(Arrays.asList(mark("a", 30, 120), mark("b", 30, 120.000001)))));
        await(() -> titles().equals(Collections.singletonList("")));
        // The two near marks form one cluster with a 120 px wide icon; a near-white pixel on its
        // middle row is taken as the drawn count.
        Bitmap icon = map.getMapScreenMarkers().get(0).getOptions().getIcon().getBitmap();
        assertEquals(120, icon.getWidth());
        int white = 0;
        for (int x = 0; x < icon.getWidth(); x++) {
            int pixel = icon.getPixel(x, icon.getHeight() / 2);
            if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200) {
                white++;
            }
        }
        assertTrue(white > 0);
    }

    @Test
    public void mapFollowsTheHostActivity() {
        awaitLoaded(view);
        controller.pause();
        assertFalse(mapView.isResumed());
        controller.resume();
        assertTrue(mapView.isResumed());
        controller.pause().stop().destroy();
        assertTrue(mapView.isDestroyed());
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        awaitLoaded(view);
        assertTrue(call("rotate", null).notImplemented);
    }

    @Test
    public void zoomOutside3To20KeepsTheDefault20() {
        // Pairs of requested and expected zoom. Values outside 3 to 20 inclusive fall back to 20,
        // so 2.9 and 20.5 give 20, while 3 and 20 are kept.
        double[][] cases = {{2.9, 20}, {3, 3}, {20, 20}, {20.5, 20}};
        for (int i = 0; i < cases.length; i++) {
            AmapmapView other = (AmapmapView) dart.createView("com.dalrenex.amapmap", 10 + i, Collections.singletonMap("zoom", cases[i][0]));
            assertEquals(cases[i][1], ((TextureMapView) other.getView()).getMap().getCameraPosition().zoom, 0);
        }
    }

    @Test
    public void initReplaysTheActivityStateIntoTheMap() {
        MainActivity activity = controller.get();
        // For states 1 to 6: whether the map loads, seen as focus being answered, and whether it
        // resumes. Only 3, resumed, resumes it, and only 6, destroyed, keeps it from loading.
        boolean[][] loadedResumed = {{true, false}, {true, false}, {true, true}, {true, false}, {true, false}, {false, false}};
        for (int state = 1; state <= 6; state++) {
            // Each view gets its own fixed counter instead of the plugin's, and ids 21 to 26 give
            // the channels amap_map_21 to amap_map_26.
            AmapmapView other = new AmapmapView(activity, new AtomicInteger(state), activity.registrarFor("t"), 20 + state, Collections.singletonMap("zoom", 10.0));
            other.init();
            dart.addView(other.getView());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(loadedResumed[state - 1][0], dart.invokeMethod("amap_map_" + (20 + state), "focus", at(1, 1)).answered);
            assertEquals(loadedResumed[state - 1][1], ((TextureMapView) other.getView()).isResumed());
        }
        // A state outside 1 to 6 makes init throw IllegalArgumentException.
        try {
            new AmapmapView(activity, new AtomicInteger(7), activity.registrarFor("t"), 30, Collections.singletonMap("zoom", 10.0)).init();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void clusterSplitsOnZoomIn() {
        awaitLoaded(view);
        // a and b are 0.0001 degrees apart: one cluster at zoom 10, and two single marks once
        // focus zooms to 20.
        call("addMarkers", Collections.singletonMap("markers", new ArrayList<>(Arrays.asList(mark("a", 30, 120), mark("b", 30.0001, 120.0001)))));
        map.moveCamera(CameraUpdateFactory.zoomTo(10));
        await(() -> titles().equals(Collections.singletonList("")));
        call("focus", at(30, 120));
        // No wait is needed here, because focus and the idle after it already leave the split
        // markers shown.
        assertEquals(Arrays.asList("a", "b"), titles());
    }
}
