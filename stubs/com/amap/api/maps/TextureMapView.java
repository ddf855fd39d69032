/* Stand-in for the AMap 3D map SDK, whose renderer runs native code that cannot load here. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's view: a plain background with each marker's icon standing on its point, and the open
 * info window above its marker. Taps go to the markers, the info window or the map.
 */
public class TextureMapView extends View {
    private static final String CAMERA_KEY = "amap_camera";
    private static final int INFO_WINDOW_HEIGHT = 40;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker infoWindowMarker;
    private boolean created;
    private boolean resumed;
    private boolean destroyed;

    public TextureMapView(Context context) {
        super(context);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState; once created, the map tells it has loaded. */
    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(CAMERA_KEY);
        if (camera != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(camera[0], camera[1]), (float) camera[2]));
        }
        if (!created) {
            created = true;
            post(() -> {
                if (map.mapLoadedListener != null) {
                    map.mapLoadedListener.onMapLoaded();
                }
            });
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        LatLng target = map.getCameraPosition().target;
        outState.putDoubleArray(CAMERA_KEY, new double[]{target.latitude, target.longitude, map.getCameraPosition().zoom});
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Releases the map: its markers are gone. */
    public void onDestroy() {
        resumed = false;
        destroyed = true;
        map.markers.clear();
        infoWindowMarker = null;
        invalidate();
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    private Rect iconRect(Marker marker) {
        Point point = map.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getOptions().getIcon().getBitmap();
        return new Rect(point.x - icon.getWidth() / 2, point.y - icon.getHeight(), point.x + icon.getWidth() / 2, point.y);
    }

    private Rect infoWindowRect(Marker marker) {
        Rect icon = iconRect(marker);
        return new Rect(icon.left, icon.top - INFO_WINDOW_HEIGHT, icon.right, icon.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(233, 229, 220));
        for (Marker marker : map.markers) {
            Rect rect = iconRect(marker);
            canvas.drawBitmap(marker.getOptions().getIcon().getBitmap(), rect.left, rect.top, null);
        }
        if (infoWindowMarker != null) {
            Rect rect = infoWindowRect(infoWindowMarker);
            paint.setColor(Color.WHITE);
            canvas.drawRect(rect, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(INFO_WINDOW_HEIGHT / 2f);
            canvas.drawText(infoWindowMarker.getTitle(), rect.left + 4, rect.bottom - INFO_WINDOW_HEIGHT / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts, as a tap at that point; unlike the SDK's map view, dragging
        // or pinching never moves the camera.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            tap((int) event.getX(), (int) event.getY());
        }
        return true;
    }

    private void tap(int x, int y) {
        Marker shown = infoWindowMarker;
        infoWindowMarker = null;
        invalidate();
        if (shown != null && map.markers.contains(shown) && infoWindowRect(shown).contains(x, y)) {
            if (map.infoWindowClickListener != null) {
                map.infoWindowClickListener.onInfoWindowClick(shown);
            }
            return;
        }
        List<Marker> markers = new ArrayList<>(map.markers);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (iconRect(marker).contains(x, y)) {
                boolean consumed = map.markerClickListener != null && map.markerClickListener.onMarkerClick(marker);
                if (!consumed && marker.getTitle() != null) {
                    infoWindowMarker = marker;
                }
                return;
            }
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point(x, y)));
        }
    }
}
