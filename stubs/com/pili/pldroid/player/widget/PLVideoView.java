/* Stand-in for the Qiniu player (a video decoder and renderer), not served by any registry reached here: playback goes to Android's MediaPlayer. */
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

import java.io.IOException;
import java.util.HashMap;

/**
 * A video view that plays through a MediaPlayer onto its surface. A start asked for before the
 * stream is prepared, like a seek, waits for it; the first start reports rendering start.
 */
public class PLVideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    private MediaPlayer player = new MediaPlayer();
    private AVOptions options = new AVOptions();
    private PLOnPreparedListener preparedListener;
    private PLOnInfoListener infoListener;
    private PLOnCompletionListener completionListener;
    private PLOnErrorListener errorListener;
    private PLOnVideoSizeChangedListener videoSizeChangedListener;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean renderingStarted;
    private long seekWhenPrepared;

    /**
     * Only a Context constructor is given, so unlike the Qiniu view this one cannot be inflated
     * from layout XML.
     */
    public PLVideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    /** The stand-in keeps no cache, and leaves the cover to its caller, which hides it on rendering start. */
    public void addCache(String path) {
    }

    public void setCoverView(View coverView) {
    }

    /** Sets the stream and prepares it; the options' start-position is sought once prepared. */
    public void setVideoPath(String path) {
        seekWhenPrepared = options.getInteger("start-position", 0);
        final long preparing = SystemClock.elapsedRealtime();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (seekWhenPrepared > 0) {
                mp.seekTo((int) seekWhenPrepared);
            }
            preparedListener.onPrepared((int) (SystemClock.elapsedRealtime() - preparing));
            if (startWhenPrepared) {
                start();
            }
        });
        player.setOnInfoListener((mp, what, extra) -> {
            infoListener.onInfo(what, extra);
            return true;
        });
        player.setOnCompletionListener(mp -> completionListener.onCompletion());
        player.setOnErrorListener((mp, what, extra) -> errorListener.onError(what));
        player.setOnVideoSizeChangedListener((mp, width, height) -> videoSizeChangedListener.onVideoSizeChanged(width, height));
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            errorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    public void start() {
        if (player == null) {
            return;
        }
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        // Reports rendering start once the first start runs, before any frame is drawn, where the
        // Qiniu player waits for the first rendered frame; MediaPlayer may send its own code 3
        // through the info listener as well.
        if (!renderingStarted) {
            renderingStarted = true;
            infoListener.onInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared) {
            player.pause();
        }
    }

    public void seekTo(long position) {
        if (prepared) {
            player.seekTo((int) position);
        } else {
            seekWhenPrepared = position;
        }
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** What the player knows of the stream. */
    public HashMap<String, String> getMetadata() {
        HashMap<String, String> metadata = new HashMap<>();
        if (prepared) {
            metadata.put("duration", String.valueOf(player.getDuration()));
            metadata.put("width", String.valueOf(player.getVideoWidth()));
            metadata.put("height", String.valueOf(player.getVideoHeight()));
        }
        return metadata;
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
