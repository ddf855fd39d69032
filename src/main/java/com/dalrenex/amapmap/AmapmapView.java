/*
 * Hosts an AMap map as a Flutter platform view and drives it from Dart over a per-view method
 * channel. The constructor builds the map, applies the optional custom style and creates the
 * channel. The channel handler and the cluster overlay are attached together in onMapLoaded, so
 * Dart calls are served only once the map has loaded. Each added mark downloads two images,
 * assembles a card layout, renders it to a bitmap and hands it to the cluster overlay. The
 * overlay's list, dataIdList and boundsBuilder are the shared state that later remove, show-all
 * and click calls read. Activity lifecycle events are forwarded to the map view, and taps go back
 * to Dart as onMapClick calls.
 */
package com.dalrenex.amapmap;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import de.hdodenhof.circleimageview.CircleImageView;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;

public class AmapmapView implements
        PlatformView,
        MethodChannel.MethodCallHandler,
        AMap.OnMapClickListener,
        AMap.OnMapLoadedListener,
        AMapLocationListener,
        AMap.ImageInfoWindowAdapter,
        AMap.OnInfoWindowClickListener,
        Application.ActivityLifecycleCallbacks,
        AMap.OnMarkerClickListener,
        AMap.OnMapScreenShotListener,
        AMap.OnCameraChangeListener,
        ClusterRender,
        ClusterClickListener {

    //----------------- 核心视图 -----------------
    private Context context;
    private Activity activity;
    /**
     * Starting zoom. It is replaced by the constructor's "zoom" argument only when that lies in
     * 3..20, the same range later set as the map's zoom limits.
     */
    private float zoom = 20.0F;
    /**
     * Cluster radius in dp. onMapLoaded converts it to pixels with dp2px before building the
     * overlay.
     */
    private float clusterRadius = 10.0F;
    /**
     * Caches cluster background drawables by bucket: key 1 for a single item, 2 for 2–4 items, 3
     * for 5–9 and 4 for ten or more. Each drawable is built once, on first request.
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<Integer, Drawable>();

    //----------------- 高德地图 -----------------
    private TextureMapView mapView;
    private AMap amap;
    /**
     * Stays null until initLoc runs, so every lifecycle method checks it before starting, stopping
     * or destroying location.
     */
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private LocationSource.OnLocationChangedListener mListener = null;
    private boolean isFirstLoc = true; // 是否首次定位

    //----------------- 列表数据 -----------------
    private ArrayList<MarkObject> markViewList;

    //----------------- 交互数据 -----------------
    private ArrayList<String> dataIdList;
    private static final String MARKER_SOURCE = "markers-source";
    private static final String MARKER_STYLE_LAYER = "markers-style-layer";
    private static final String MARKER_IMAGE = "custom-marker";

    private ArrayList<Map<?, ?>> marks;

    //----------------- 定时器 -----------------
    private Timer mTimer;
    private TimerTask mTimerTask;
    private long start;
    /**
     * Linear, so getInterpolation returns its input unchanged and the circle's radius grows in
     * proportion to elapsed time.
     */
    private final Interpolator interpolator = new LinearInterpolator();

    //----------------- Flutter 通道数据 -----------------
    private MethodChannel channel;
    /**
     * Holds the Result of the latest screenShot call until onMapScreenShot replies on it. A second
     * call made before the reply replaces the first.
     */
    private MethodChannel.Result _result;

    //----------------- 地图聚合 -----------------
    private ClusterOverlay mClusterOverlay;
    /**
     * Extended with each mark's position once that mark's images have loaded. showAllMarks reads
     * it to frame every added mark.
     */
    LatLngBounds.Builder boundsBuilder;


    /***********************
     * Construction
     ***********************/
    private final AtomicInteger activityState;
    /**
     * Lifecycle callbacks arrive for every activity in the application. Each handler compares
     * against this hash so that only the activity which created the view drives the map.
     */
    private final int registrarActivityHashCode;
    private boolean disposed;
    private boolean readyed;

    /**
     * Precondition: args is a map whose "zoom" entry is a Double. A missing entry fails on
     * unboxing in the range check. Example: zoom 15.0 gives a starting zoom of 15, while 2.5 or
     * 21.0 leave the default of 20.
     */
    AmapmapView(Context context, AtomicInteger state, PluginRegistry.Registrar registrar, int id, Object args) {
        this.context = context;
        this.activity = registrar.activity();
        this.disposed = false;
        this.readyed = false;
        this.registrarActivityHashCode = activity.hashCode();
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        this.activityState = state;
        this.markViewList = new ArrayList<>();
        Map<String, Object> params = (Map<String, Object>) args;
        Double initZoom = (Double) params.get("zoom");

        // 控制地图缩放级别
        if (initZoom >= 3 && initZoom <= 20) {
            this.zoom = initZoom.floatValue();
        }

        this.dataIdList = new ArrayList<>();
        this.boundsBuilder = new LatLngBounds.Builder();
        String token = (String) params.get("token");
        generateView(token);

        // Flutter 交互通道
        final String CHANNEL_NAME = "amap_map_" + id;
        // One channel per view id, so several maps can coexist. For example, id 7 gives
        // "amap_map_7". No handler is set here; onMapLoaded attaches it.
        this.channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
    }


    /***********************
     * 初始化地图 添加回调
     ***********************/
    private void generateView(String token) {
        // Fills its parent. The camera zoom is set before the permission prompt, so the starting
        // zoom applies even if location permission is denied.
        mapView = new TextureMapView(this.context);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        amap = mapView.getMap();
        amap.moveCamera(CameraUpdateFactory.zoomTo(zoom));

        // The body runs only when both location permissions are granted. If they are denied, the
        // default UI controls stay visible and no zoom limits are set.
        requestPermission(new Runnable() {
                              @Override
                              public void run() {
                                  UiSettings uiSettings = amap.getUiSettings();
                                  uiSettings.setMyLocationButtonEnabled(false);//隐藏高德自带定位按钮
                                  uiSettings.setCompassEnabled(false); // 隐藏指南针
                                  uiSettings.setZoomControlsEnabled(false); // 隐藏缩放控件

                                  amap.setMinZoomLevel(3); // 设置最小缩放值
                                  amap.setMaxZoomLevel(20); // 设置最大缩放值
                              }
                          }
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION);


        // 自定义地图
        // Both assets must open. If either is missing, the IOException is caught and the map keeps
        // its default style.
        try (InputStream styleData = this.context.getResources().getAssets().open("mystyle_sdk/style.data");
             InputStream styleExtra = this.context.getResources().getAssets().open("mystyle_sdk/style_extra.data")) {
            CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
            customMapStyleOptions.setStyleData(IOUtils.toByteArray(styleData));
            customMapStyleOptions.setStyleExtraData(IOUtils.toByteArray(styleExtra));
            amap.setCustomMapStyle(customMapStyleOptions);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 添加回调 地图点击 信息窗口点击
        amap.setOnMapClickListener(this);
        amap.setOnMapLoadedListener(this);
        amap.setInfoWindowAdapter(this);
        amap.setOnInfoWindowClickListener(this);

        // 设置模式
        amap.setMapType(AMap.MAP_TYPE_NORMAL);

        amap.setOnMarkerClickListener(this);

        // 地图状态改变事件
        amap.setOnCameraChangeListener(this);
    }

    // 初始化定位服务
    private void initLoc() {
        // Asks for one high-accuracy fix that includes an address and rejects mock locations. The
        // result arrives in onLocationChanged.
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    /**
     * Brings a newly created map view up to the activity's current state by replaying the
     * lifecycle calls for the stored state value. Values 1 and 2 only create the view. Value 3
     * also resumes it and starts location. Value 4 creates, resumes, then pauses it and stops
     * location. Value 5 does the same without touching location. Value 6 only destroys the
     * location client. Any other value throws IllegalArgumentException.
     */
    void init() {
        switch (this.activityState.get()) {
            case 1:
                this.mapView.onCreate(null);
                break;
            case 2:
                this.mapView.onCreate(null);
                break;
            case 3:
                this.mapView.onCreate(null);
                this.mapView.onResume();
                if (mLocationClient != null) {
                    mLocationClient.startLocation();
                }
                break;
            case 4:
                this.mapView.onCreate(null);
                this.mapView.onResume();
                this.mapView.onPause();
                if (mLocationClient != null) {
                    mLocationClient.stopLocation();
                }
                break;
            case 5:
                this.mapView.onCreate(null);
                this.mapView.onResume();
                this.mapView.onPause();
                break;
            case 6:
                if (mLocationClient != null) {
                    mLocationClient.onDestroy();
                }
                break;
            default:
                throw new IllegalArgumentException("Cannot interpret " + this.activityState.get() + " as an activity state");
        }
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }


    @Override
    public View getView() {
        // The map view itself is the Flutter view, and it was sized to match its parent in
        // generateView.
        return mapView;
    }

    @Override
    public void dispose() {
        // Repeat calls return at once. onActivityDestroyed runs before disposed is set, because
        // its guard would otherwise skip the map view's destruction. Clearing the handler
        // afterwards stops further Dart calls from reaching this view.
        if (this.disposed) return;
        this.onActivityDestroyed(this.activity);
        this.disposed = true;
        // 移除回调
        channel.setMethodCallHandler(null);
        this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (this.disposed || activity.hashCode() != this.registrarActivityHashCode)
            return;
        // Passes the saved state through, so the map view can restore from what
        // onActivitySaveInstanceState stored.
        this.mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.disposed || activity.hashCode() != registrarActivityHashCode) return;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (this.disposed || activity.hashCode() != this.registrarActivityHashCode)
            return;
        // Location is restarted before the map view resumes, which mirrors the stop in
        // onActivityPaused.
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
        this.mapView.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (this.disposed || activity.hashCode() != this.registrarActivityHashCode)
            return;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        this.mapView.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.disposed || activity.hashCode() != this.registrarActivityHashCode)
            return;
        // Stopping pauses the map view as well, so a stopped activity that was never paused still
        // leaves the map paused.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        this.mapView.onPause();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (this.disposed || activity.hashCode() != this.registrarActivityHashCode)
            return;
        this.mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.disposed || activity.hashCode() != this.registrarActivityHashCode)
            return;
        // After this the location client and the map view are destroyed. Only the disposed flag,
        // set by dispose, prevents later events from touching them again.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        this.mapView.onDestroy();
    }




    /**
     * Pairs a data id with the view that getInfoContents returns for a marker whose title equals
     * that id.
     */
    public class MarkObject {
        public String dataId;
        public View view;

        public MarkObject(String dataId, View view) {
            this.dataId = dataId;
            this.view = view;
        }
    }

    /**
     * All animations share one Timer thread, and each call adds one more task that fires every 30
     * ms starting now. start is a single field, so every running CircleTask measures its time from
     * the most recent reset.
     */
    public void scaleCircle(Circle circle) {
        start = SystemClock.uptimeMillis();
        mTimerTask = new CircleTask(circle, 1000);
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(mTimerTask, 0, 30);
    }


    // 自定义动画 circle
    private class CircleTask extends TimerTask {
        /**
         * Each task animates one circle from the radius it had when the task was created. Tasks
         * run on the Timer's background thread, not the UI thread.
         */
        private Circle circle;
        private double baseRadius;
        private long duration = 1000;

        public CircleTask(Circle circle, long duration) {
            super();
            this.circle = circle;
            baseRadius = circle.getRadius();
            // A duration of zero or less keeps the 1000 ms default, which keeps the division in
            // run well defined.
            if (duration > 0) {
                this.duration = duration;
            }
        }

        public void run() {
            try {
                // Example with duration 1000: after 500 ms input is 0.5, so the radius is 1.5
                // times base. After 2000 ms it is 3 times base. Once input passes 2, start is
                // reset, so on the next tick input is near 0 and the radius falls back to base,
                // repeating the pulse.
                float input = (float) (SystemClock.uptimeMillis() - start) / duration;
                double output = 1 + interpolator.getInterpolation(input);
                double r = baseRadius * output;

                circle.setRadius(r);
                if (input > 2) {
                    start = SystemClock.uptimeMillis();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }


    /***********************
     *  高德地图 AMap
     ***********************/
    @Override
    public void onMapClick(LatLng latLng) {
        // A background tap reports onMapClick with a null data_id. onInfoWindowClick uses the same
        // method name with a real id, so Dart tells the two apart by the id.
        Map<String, String> data = new HashMap<>();
        data.put("data_id", null);
        channel.invokeMethod("onMapClick", data);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onMapLoaded() {
        // This is the only place the channel handler is attached, so Dart calls are dispatched
        // only after the map has loaded. The overlay is built here on the UI thread, before any
        // marker can reach it. The cluster radius is 10 dp in pixels, for example 30 px at
        // density 3.
        channel.setMethodCallHandler(this);
        mClusterOverlay = new ClusterOverlay(amap, null, dp2px(context, clusterRadius), context, channel);
        // This view serves as both the overlay's renderer, through getDrawAble, and its click
        // listener, through onClick.
        mClusterOverlay.setClusterRenderer(this);
        mClusterOverlay.setOnClusterClickListener(this);
    }

    // 添加点标记-图片标签
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setMark(String shop_info, String shopImgUrl, String userAvatar, String cmtStr, final double lat, final double lng, final String dataId) {
        // An id counts as present only after both images have loaded and the item was added, so a
        // second call with the same id that arrives earlier also passes this check.
        if (this.dataIdList.indexOf(dataId) > -1) return;

        final LatLng latLng = new LatLng(lat, lng);
        final TableLayout outestLayout = new TableLayout(context);
        outestLayout.setId(View.generateViewId());
        // Layout sizes here are raw pixels, not dp, because layout params take pixel values. The
        // whole mark is 400 px wide.
        LinearLayout.LayoutParams outestLayoutParams = new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT);
        outestLayout.setLayoutParams(outestLayoutParams);
        outestLayout.setBackgroundColor(Color.TRANSPARENT);

        final RoundRelativeLayout cardLayout = new RoundRelativeLayout(context);
        RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(400, 120);
        cardLayout.setLayoutParams(cardLayoutParams);
        cardLayout.setBackgroundColor(0xAFBF6600);
        cardLayout.setPadding(10, 10, 10, 10);


        // 内容
        final LinearLayout noteLayout = new LinearLayout(context);
        LinearLayout.LayoutParams noteLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noteLayout.setLayoutParams(noteLayoutParams);


        // 文字 cmtStr
        TextView cmtTv = new TextView(context);
        // 290 px of the card's width go to the comment text. The right padding keeps it clear of
        // the shop image on the right.
        LinearLayout.LayoutParams cmtTvParams = new LinearLayout.LayoutParams(290, 40);
        cmtTvParams.gravity = Gravity.TOP;
        cmtTv.setLayoutParams(cmtTvParams);
        cmtTv.setText(cmtStr);
        cmtTv.setGravity(Gravity.TOP);
        cmtTv.setPadding(0, 0, 10, 0);
        cmtTv.setTextSize(10);
        cmtTv.setTextColor(0xFFeeeeee);
        noteLayout.addView(cmtTv);

        // 店铺图片 shopImgUrl 下载完成后再组装

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(90, 100);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        final RoundRelativeLayout shopImageLayout = new RoundRelativeLayout(context);
        shopImageLayout.setLayoutParams(relativeLayoutParams);
        shopImageLayout.setTop(15);
        final ImageView shopImageView = new ImageView(context);
        relativeLayoutParams = new RelativeLayout.LayoutParams(80, 80);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        shopImageView.setLayoutParams(relativeLayoutParams);
        shopImageView.setImageAlpha(204);
        // Assembly is deferred into this callback, which runs on the UI thread after the download.
        // A failed download still runs it, with a null bitmap, so the mark is built with an empty
        // image.
        DownloadImageTaskSingle downloadShopImageTask = new DownloadImageTaskSingle(shopImageView, new Runnable() {
            @Override
            public void run() {

                shopImageLayout.addView(shopImageView);
                noteLayout.addView(shopImageLayout);
                cardLayout.addView(noteLayout);

                // 店名
                LinearLayout shopNameLayout = new LinearLayout(context);
                shopNameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The 56 px top padding pushes the shop-name row below the comment text inside the
                // 120 px high card.
                shopNameLayout.setPadding(0, 56, 0, 0);
                shopNameLayout.setVerticalGravity(Gravity.CENTER_VERTICAL);
                ImageView locationView = new ImageView(context);
                locationView.setLayoutParams(new LinearLayout.LayoutParams(20, 22));
                locationView.setImageDrawable(context.getDrawable(R.drawable.location));
                shopNameLayout.addView(locationView);

                TextView shopNameTv = new TextView(context);
                shopNameTv.setLayoutParams(new LinearLayout.LayoutParams(290, 30));
                shopNameTv.setText(shop_info);
                shopNameTv.setTextSize(8);
                shopNameTv.setTextColor(0xEEDDDDDD);
                shopNameTv.setPadding(2, -4, 0, 0);
                shopNameLayout.addView(shopNameTv);
                cardLayout.addView(shopNameLayout);


                // The vertical layout stacks its children in add order: the card, then the arrow
                // row, then the avatar row, giving a card with a pointer above the avatar.
                outestLayout.addView(cardLayout);

                // 底部 三角形箭头
                RelativeLayout.LayoutParams arrowLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RelativeLayout arrowLayout = new RelativeLayout(context);
                arrowLayout.setLayoutParams(arrowLayoutParams);

                TextView arrowView = new TextView(context);
                RelativeLayout.LayoutParams arrowViewParams = new RelativeLayout.LayoutParams(25, 25);
                arrowViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                arrowView.setLayoutParams(arrowViewParams);
                arrowView.setBackground(context.getDrawable(R.drawable.sanjiao_xml));
                arrowView.setGravity(Gravity.CENTER_HORIZONTAL);

                arrowLayout.addView(arrowView);
                outestLayout.addView(arrowLayout);


                // 最底下用户头像 userAvatar
                LinearLayout.LayoutParams avatarP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                final LinearLayout avatarL = new LinearLayout(context);
                avatarL.setGravity(Gravity.CENTER);
                avatarL.setLayoutParams(avatarP);

                final CircleImageView avatarView = new CircleImageView(context);
                RelativeLayout.LayoutParams avatarlp = new RelativeLayout.LayoutParams(72, 72);
                avatarlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                avatarView.setLayoutParams(avatarlp);

                avatarView.setBorderColor(0xFFeeeeee);
                avatarView.setBorderWidth(1);


                // The avatar download starts only after the shop image has arrived, so each mark's
                // two downloads run one after the other.
                DownloadImageTaskSingle downloadAvatarTask = new DownloadImageTaskSingle(avatarView, new Runnable() {
                    @Override
                    public void run() {

                        // 绘制
                        avatarL.addView(avatarView);
                        outestLayout.addView(avatarL);

                        // 记录 dataId 并加入聚合
                        dataIdList.add(dataId);
                        boundsBuilder.include(latLng);
                        // The assembled layout is rendered into a single bitmap. The child views
                        // are then detached because only the bitmap is kept.
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(outestLayout);
                        outestLayout.removeAllViews();

                        // The marker reaches the map only through the cluster overlay, which
                        // onMapLoaded has built on this UI thread.
                        RegionItem clusterItem = new RegionItem(latLng,dataId,bitmap);
                        mClusterOverlay.addClusterItem(clusterItem);
                    }
                });
                downloadAvatarTask.execute(userAvatar);


            }
        });

        // By default AsyncTask.execute runs tasks one at a time on a shared serial executor, so
        // downloads for several marks queue behind each other.
        downloadShopImageTask.execute(shopImgUrl);
    }

    /**
     * 把给定的View转换成对应的Bitmap
     */
    public static Bitmap generate(@NonNull View view) {
        // Both dimensions are measured as UNSPECIFIED, so the view takes its natural size. A view
        // that measures to zero width or height makes createBitmap throw.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, w);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
        // Searches from the newest id back and relies on the marker's title holding the data id. A
        // match sends onMapClick with that id. If nothing matches, nothing is sent.
        for (int i = dataIdList.size() - 1; i >= 0; i--) {
            String data_id = dataIdList.get(i);
            if (marker.getTitle().equals(data_id)) {
                Map<String, String> data = new HashMap<>();
                data.put("data_id", data_id);
                channel.invokeMethod("onMapClick", data);
                break;
            }
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns the first stored view whose id equals the marker's title, or null when none
        // matches.
        for (int i = 0; i <= markViewList.size() - 1; i++) {
            MarkObject mob = markViewList.get(i);
            if (marker.getTitle().equals(mob.dataId)) {
                return mob.view;
            }
        }
        return null;
    }

    @Override
    public long getInfoWindowUpdateTime() {
        return 0;
    }

    private class DownloadImageTaskSingle extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        Runnable runnable;

        public DownloadImageTaskSingle(ImageView imageView, Runnable runnable) {
            this.imageView = imageView;
            this.runnable = runnable;
        }

        /**
         * Only the first URL is used. Any failure, such as a malformed or null URL or a network
         * error, is logged and yields null. decodeStream also returns null when the data cannot be
         * decoded.
         */
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            Bitmap bmp = null;
            try (InputStream in = new URL(urlDisplay).openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread. A null result clears the image, and the callback runs whether
            // or not the download succeeded.
            imageView.setImageBitmap(result);
            runnable.run();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the click unconsumed, so the map's own marker handling still
        // runs.
        return false;
    }


    @Override
    public void onMapScreenShot(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The bitmap is recycled only
        // after its bytes have been copied out.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmapByte = baos.toByteArray();
        bitmap.recycle(); // 释放内存
        // Replies on the Result of the latest screenShot call.
        _result.success(bitmapByte);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Only the screenshot's Result is kept, for the reply in onMapScreenShot. Every other
        // branch replies directly.
        switch (methodCall.method) {
            // The reply is sent at once, before the images download and the item reaches the
            // overlay. latitude and longitude must be present, because they are unboxed when
            // passed to setMark.
            case "addMark":
                String shop_name = methodCall.argument("shop_name");
                String shop_img_url = methodCall.argument("shop_img_url");
                String user_avatar_url = methodCall.argument("user_avatar_url");
                String user_comment = methodCall.argument("user_comment");
                Double latitude = methodCall.argument("latitude");
                Double longitude = methodCall.argument("longitude");
                String data_id = methodCall.argument("data_id");
                setMark(shop_name, shop_img_url, user_avatar_url, user_comment, latitude, longitude, data_id);
                result.success(true);
                break;
            // Each entry is added as with addMark. The camera jumps to the first entry at zoom 20
            // right away, without waiting for downloads. An empty list moves nothing and still
            // replies true.
            case "addMarkers":
                ArrayList markers = methodCall.argument("markers");
                for (int i = 0; i < markers.size(); i++) {
                    Map<?, ?> it = (Map<?, ?>) markers.get(i);
                    String shop_name_ = (String) it.get("shop_name");
                    String shop_img_url_ = (String) it.get("shop_img_url");
                    String user_avatar_url_ = (String) it.get("user_avatar_url");
                    String user_comment_ = (String) it.get("user_comment");
                    Double latitude_ = (Double) it.get("latitude");
                    Double longitude_ = (Double) it.get("longitude");
                    String data_id_ = (String) it.get("data_id");
                    setMark(shop_name_, shop_img_url_, user_avatar_url_, user_comment_, latitude_, longitude_, data_id_);
                    if (i == 0) {
                        LatLng latLng = new LatLng(latitude_, longitude_);
                        amap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
                    }
                }
                result.success(true);
                break;
            // Removes the first matching id. getMapScreenMarkers covers only markers currently on
            // screen, so the marker is searched there before the id and the overlay item are
            // dropped. An unknown id changes nothing and still replies true.
            case "removeMark":
                String removed_id = methodCall.argument("data_id");
                for (int i = 0; i < dataIdList.size(); i++) {
                    String listed_id = dataIdList.get(i);
                    if (listed_id.equals(removed_id)) {
                        List<Marker> mapScreenMarkers = amap.getMapScreenMarkers();
                        for (int i1 = 0; i1 < mapScreenMarkers.size(); i1++) {
                            Marker mapScreenMarker = mapScreenMarkers.get(i1);
                            if (mapScreenMarker.getTitle().equals(removed_id)) {
                                mapScreenMarker.remove();
                                break;
                            }
                        }
                        dataIdList.remove(i);
                        mClusterOverlay.removeClusterItem(removed_id);
                        break;
                    }
                }
                result.success(true);
                break;
            // Removes the on-screen markers, replaces the id list with an empty one and empties
            // the overlay.
            case "removeAllMarks":

                List<Marker> mapScreenMarkers = amap.getMapScreenMarkers();
                for (int i1 = 0; i1 < mapScreenMarkers.size(); i1++) {
                    Marker mapScreenMarker = mapScreenMarkers.get(i1);
                    mapScreenMarker.remove();
                }
                dataIdList = new ArrayList<String>();
                mClusterOverlay.clearClusterItems();
                result.success(true);
                break;
            case "showUserLocation":
                // The reply below is sent before the permission result. On grant, the location
                // layer is enabled and the camera animates to the current location at zoom 18.
                requestPermission(new Runnable() {
                                      @Override
                                      public void run() {
                                          amap.setMyLocationEnabled(true);
                                          amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                                                  amap.getMyLocation().getLatitude(), amap.getMyLocation().getLongitude()), 18));
                                      }
                                  }
                        , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                result.success(true);
                break;
            case "focus":
                // Both coordinates are required, because they are unboxed into primitives. The
                // camera animates to zoom 20.
                double lat = methodCall.argument("latitude");
                double lng = methodCall.argument("longitude");
                LatLng latlng = new LatLng(lat, lng);
                amap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 20));
                result.success(true);
                break;
            case "showAllMarks":
                // Frames every position recorded in boundsBuilder, with 250 - 35 = 215 px of
                // padding.
                amap.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 250 - 35));
                result.success(true);
                break;
            case "dispose":
                dispose();
                break;
            case "screenShot":
                // Kept for onMapScreenShot, which replies with the PNG bytes once the map has
                // captured the screen.
                _result = result;
                amap.getMapScreenShot(this);
                break;
            default:
                result.notImplemented();
        }
    }


    // 请求权限，授予后执行回调
    private void requestPermission(final Runnable callback, String... permissions) {
        // The callback runs only on grant. A denial is ignored without any notice to Dart.
        AndPermission.with(context)

                .permission(permissions)
                .onGranted(new Action() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onAction(List<String> permissions) {
                        callback.run();
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                    }
                })
                .start();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {

    }


/***********************
 聚合 - 点击事件
 ***********************/
    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {
        // Zooms to fit every item in the tapped cluster, with 375 px of padding. For a one-item
        // cluster the bounds shrink to a single point.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (ClusterItem clusterItem : clusterItems) {
            builder.include(clusterItem.getPosition());
        }
        LatLngBounds latLngBounds = builder.build();
        amap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 375));
    }



/***********************
    聚合 render
 ***********************/
    // ClusterRender
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public Drawable getDrawAble(int clusterNum) {
        // The radius is 60 dp in pixels, for example 180 px at density 3, giving a 360 px circle.
        // A single item uses the marker drawable resource. Larger clusters fall into buckets 2, 3
        // and 4, which all draw the same colour but are cached under separate keys.
        int radius = dp2px(context, 60.0F);
        if (clusterNum == 1) {
            Drawable drawable = mBackDrawAbles.get(clusterNum);
            if (drawable == null){
                drawable = activity.getDrawable(R.drawable.icon_openmap_mark);
                mBackDrawAbles.put(clusterNum, drawable);
            }
            return drawable;
        } else if (clusterNum < 5) {
            Drawable drawable = mBackDrawAbles.get(2);
            if (drawable == null) {
                drawable = new BitmapDrawable(null, drawCircle(radius, Color.argb(255, 237, 112, 67)));
                mBackDrawAbles.put(2, drawable);
            }
            return drawable;
        } else if (clusterNum < 10) {
            Drawable drawable = mBackDrawAbles.get(3);
            if (drawable == null) {
                drawable = new BitmapDrawable(null, drawCircle(radius, Color.argb(255, 237, 112, 67)));
                mBackDrawAbles.put(3, drawable);
            }
            return drawable;
        } else {
            Drawable drawable = mBackDrawAbles.get(4);
            if (drawable == null) {
                drawable = new BitmapDrawable(null, drawCircle(radius, Color.argb(255, 237, 112, 67)));
                mBackDrawAbles.put(4, drawable);
            }
            return drawable;
        }
    }


    private Bitmap drawCircle(int radius, int color) {
        // A filled arc of 360 degrees with useCenter set draws a full disc inscribed in the 2r
        // square. The corners are left transparent.
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;
    }

    private int dp2px(Context context, float dpVal) {
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (int) (context.getResources().getDisplayMetrics().density * dpVal + 0.5F);
    }

}
