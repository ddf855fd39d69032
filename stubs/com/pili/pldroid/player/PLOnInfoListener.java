/* Stand-in for the Qiniu player (a video decoder and renderer), not served by any registry reached here: playback goes to Android's MediaPlayer. */
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
