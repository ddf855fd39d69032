/*
 * Hosts a PLVideoView inside a Flutter platform view and links it to Dart through a method channel
 * that belongs to this view alone. The constructor reads playback settings from the creation
 * arguments, builds the player options, stacks the video view and an optional cover image in a
 * FrameLayout, and sets the video path as its last step. Dart drives playback through start,
 * restart and pause, and can query metadata and position. Player events go back to Dart as
 * onPrepare, onInfo, onCompletion and onError calls on the same channel. Activity lifecycle hooks
 * pause, resume or stop the player, and dispose detaches it.
 */
package com.dalrenex.qiniuplayer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance serves one platform view and is both the channel handler and the listener for each
 * player event, so every callback works on the channel and cover view set up in the constructor.
 */
public class PlayerView implements PlatformView, Application.ActivityLifecycleCallbacks, PLOnPreparedListener, PLOnInfoListener, PLOnCompletionListener, PLOnErrorListener, PLOnVideoSizeChangedListener, MethodChannel.MethodCallHandler {
    private PluginRegistry.Registrar registrar;
    private PLVideoView videoView;
    private FrameLayout frameLayout;
    /**
     * Set only when a cover is shown and null otherwise, which onInfo checks before hiding it.
     */
    private ImageView mCoverView;
    private String videoPath;
    final static private String channelName = "com.dalrenex.qiniuplayer/channel/";
    private final MethodChannel channel;
    private AVOptions avOptions;


    /**
     * args must be a Map whose loop and isLiveStreaming entries are Booleans and whose position
     * entry is an Integer. If any of these keys is missing, the unboxing throws.
     */
    PlayerView(Context context, PluginRegistry.Registrar registrar, int channelId, Object args) {
        this.registrar = registrar;
        // The channel name carries the view id, so view 3 listens on
        // "com.dalrenex.qiniuplayer/channel/3" and several players keep their events apart.
        channel = new MethodChannel(registrar.messenger(), channelName + channelId);
        channel.setMethodCallHandler(this);
        Map<String, Object> playerData = (Map<String, Object>) args;
        videoPath = (String) playerData.get("videoPath");
        String coverPath = (String) playerData.get("coverPath");
        boolean isLooping = (Boolean) playerData.get("loop");
        boolean isLiveStreaming = (Boolean) playerData.get("isLiveStreaming");
        int startPosition = (int) playerData.get("position");

        avOptions = new AVOptions();
        // Live-streaming mode is only turned on when Dart asks for it; the options that follow
        // apply to every stream.
        if (isLiveStreaming) {
            avOptions.setInteger("live-streaming", 1);
        }
        avOptions.setInteger("mediacodec", 2);

        avOptions.setInteger("fast-open", 1);
        avOptions.setInteger("open-retry-times", 5);

        avOptions.setInteger("log-level", 5);
        avOptions.setInteger("prefer-format", 2);
        // A positive position becomes the player's starting point, so position 5000 adds
        // start-position 5000, while 0 or less leaves the option unset.
        if (startPosition > 0) {
            avOptions.setInteger("start-position", startPosition);
        }

        frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );


        videoView = new PLVideoView(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoView.setLayoutParams(layoutParams);

        frameLayout.addView(videoView);

        // Options and listeners are all in place before setVideoPath, the constructor's last step,
        // hands the path to the player.
        videoView.setAVOptions(avOptions);

        // 注册事件提供者
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnVideoSizeChangedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        videoView.setLooping(isLooping);
        videoView.addCache(videoPath);

        // The cover is shown only for playback from the beginning. With position 0 and a non-empty
        // coverPath, an ImageView is added; a positive position or an empty coverPath skips it.
        if (startPosition <= 0) {
            if (!coverPath.equals("")) {
                mCoverView = new ImageView(context);
                // The image loads on a background thread. The view is added to the layout at once
                // and stays blank until the bitmap arrives.
                new DownloadImageTask(mCoverView).execute(coverPath);

                LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
                imgLayoutParams.gravity = Gravity.CENTER;
                mCoverView.setLayoutParams(imgLayoutParams);
                // Added after the video view, so the frame layout draws it on top.
                frameLayout.addView(mCoverView);
                videoView.setCoverView(mCoverView);
            }
        }

        videoView.setVideoPath(videoPath);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Returning to the foreground resumes playback. Pausing, stopping and saving state all
        // pause it, and destruction stops playback.
        videoView.start();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        videoView.pause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        videoView.pause();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        videoView.pause();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        videoView.stopPlayback();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public View getView() {
        return frameLayout;
    }

    /**
     * Stops playback and detaches from the channel and the activity callbacks, so a disposed view
     * no longer reacts to Dart calls or lifecycle events.
     */
    @Override
    public void dispose() {
        this.videoView.stopPlayback();
        channel.setMethodCallHandler(null);
        registrar.activity().getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * start, restart and pause answer null once done. Unknown method names are not implemented.
     */
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "start": {
                // The position argument must be present as an integer. A value above zero seeks
                // before starting; 0 or less starts from wherever the player is.
                int startPosition = (int) methodCall.argument("position");
                if (startPosition > 0) {
                    this.videoView.seekTo(startPosition);
                }
                this.videoView.start();
                result.success(null);
                break;
            }
            case "restart": {
                // restart never seeks, so playback continues from the current point.
                this.videoView.start();
                result.success(null);
                break;
            }
            case "pause": {
                this.videoView.pause();
                result.success(null);
                break;
            }
            case "getMetadata":
                getMetadata(result);
                break;
            case "getCurrentPosition":
                getCurrentPosition(result);
                break;
            default:
                result.notImplemented();
        }
    }

    private void getMetadata(MethodChannel.Result result) {
        // The player's values go back to Dart unchanged as the call's success result;
        // getCurrentPosition below does the same.
        result.success(videoView.getMetadata());
    }

    private void getCurrentPosition(MethodChannel.Result result) {
        result.success(videoView.getCurrentPosition());
    }

    @Override
    public void onPrepared(int preparedTime) {
        // Only the event name reaches Dart; the prepared time is not forwarded.
        sendResponse("onPrepare");
    }

    @Override
    public void onInfo(int what, int extra) {
        // 第一帧渲染时，隐藏封面
        if (what == 3 && mCoverView != null) {
            mCoverView.setVisibility(View.GONE);
        }
        // Every info event reaches Dart as onInfo, with neither what nor extra attached.
        sendResponse("onInfo");
    }

    @Override
    public void onCompletion() {
        // Completion sends null arguments, while onError sends a map.
        this.channel.invokeMethod("onCompletion", null);
    }

    @Override
    public boolean onError(int errorCode) {
        Map<String, Object> response = new HashMap<String, Object>(2);
        response.put("errorCode", errorCode);
        this.channel.invokeMethod("onError", response);
        return false;
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
    }

    private void sendResponse(String key) {
        // The map stays empty, so Dart gets only the method name.
        Map<String, Object> response = new HashMap<String, Object>(2);
        this.channel.invokeMethod(key, response);
    }

    /**
     * Downloads the cover bitmap off the main thread and puts it into the ImageView passed in.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            // Any failure while opening or decoding the URL is logged and leaves bitmap null. The
            // try-with-resources closes the stream in both cases.
            try (InputStream in = new URL(urldisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.toString());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            Log.i("coverview", "has downloaded");
            // This runs on the main thread; after a failed download, the null bitmap leaves the
            // view with no image.
            bmImage.setImageBitmap(result);
        }
    }
}
