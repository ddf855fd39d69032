/* Stand-in for the AMap 3D map SDK, whose renderer runs native code that cannot load here. */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** The map of a TextureMapView: its camera, its markers and the listeners the view tells. */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final TextureMapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.9, 116.4), 10);
    private float minZoom = 3;
    private float maxZoom = 20;
    private boolean myLocationEnabled;
    private OnCameraChangeListener cameraChangeListener;
    OnMapClickListener mapClickListener;
    OnMapLoadedListener mapLoadedListener;
    OnInfoWindowClickListener infoWindowClickListener;
    OnMarkerClickListener markerClickListener;

    AMap(TextureMapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMinZoomLevel(float zoom) {
        minZoom = zoom;
    }

    public void setMaxZoomLevel(float zoom) {
        maxZoom = zoom;
    }

    /** The stand-in draws one plain map, with no style, and shows a marker's title as its info window. */
    public void setMapType(int type) {
    }

    public void setCustomMapStyle(CustomMapStyleOptions options) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, mapView.getWidth(), mapView.getHeight());
    }

    /**
     * Jumps at once through moveCamera, unlike the SDK, which animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Moves the camera at once, the zoom kept within the min and max zoom, and tells the listener. */
    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = update.zoom != null ? update.zoom : camera.zoom;
        if (update.bounds != null) {
            LatLngBounds bounds = update.bounds;
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            double south = Projection.worldY(bounds.southwest.latitude);
            double north = Projection.worldY(bounds.northeast.latitude);
            target = new LatLng(Projection.latitude((south + north) / 2), Projection.longitude((west + east) / 2));
            double width = mapView.getWidth() - 2 * update.padding;
            double height = mapView.getHeight() - 2 * update.padding;
            double scale = Math.min(width / (east - west), height / (south - north)) / Projection.TILE_SIZE;
            zoom = width > 0 && height > 0 ? (float) (Math.log(scale) / Math.log(2)) : minZoom;
        }
        camera = new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)));
        mapView.invalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::removeMarker);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    private void removeMarker(Marker marker) {
        markers.remove(marker);
        mapView.invalidate();
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The device's last known location, once my-location is enabled. */
    @SuppressWarnings("MissingPermission")
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void getMapScreenShot(OnMapScreenShotListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        listener.onMapScreenShot(bitmap);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface ImageInfoWindowAdapter extends InfoWindowAdapter {
        long getInfoWindowUpdateTime();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }
}
