/* Replacement for JAnalytics, not served by any registry reached here: its server cannot be had, so page views and events are reported to the Android log under the tag JAnalytics. */
package cn.jiguang.analytics.android.api;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class JAnalyticsInterface {
    private static final String TAG = "JAnalytics";
    private static final Map<String, Long> pageStarts = new HashMap<>();

    public static synchronized void onPageStart(Context context, String page) {
        pageStarts.put(page, SystemClock.elapsedRealtime());
    }

    /** Records the view of a started page, with how long it was shown. */
    public static synchronized void onPageEnd(Context context, String page) {
        Long start = pageStarts.remove(page);
        if (start != null) {
            Log.i(TAG, "page view: " + page + ", " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void onEvent(Context context, CountEvent event) {
        Log.i(TAG, "count event: " + event.name + " " + event.keyValues);
    }
}
