/* Stand-in for the Qiniu player (a video decoder and renderer), not served by any registry reached here: playback goes to Android's MediaPlayer. */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> options = new HashMap<>();

    public void setInteger(String key, int value) {
        options.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = options.get(key);
        return value == null ? defaultValue : value;
    }
}
