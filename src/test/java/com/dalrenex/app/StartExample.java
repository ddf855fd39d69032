/*
 * Launches the app's main activity under Robolectric, sends one call on the jiguang channel as
 * Dart would, and prints whatever result comes back; it asserts nothing, so it only shows the
 * round trip working.
 */
package com.dalrenex.app;

import io.flutter.view.FlutterView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app and plays Dart for one call: mvn -B test -Dtest=StartExample */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FlutterView.Reply reply = activity.getFlutterView()
                .invokeMethod("jiguang", "startLogPageView", Collections.singletonMap("page", "home"));
        System.out.println("jiguang startLogPageView answered: " + reply.result);
    }
}
