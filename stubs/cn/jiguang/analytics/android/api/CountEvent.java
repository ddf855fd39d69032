/* Replacement for JAnalytics, not served by any registry reached here: its server cannot be had, so page views and events are reported to the Android log under the tag JAnalytics. */
package cn.jiguang.analytics.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class CountEvent {
    final String name;
    final Map<String, String> keyValues = new LinkedHashMap<>();

    public CountEvent(String name) {
        this.name = name;
    }

    public CountEvent addKeyValue(String key, String value) {
        keyValues.put(key, value);
        return this;
    }
}
