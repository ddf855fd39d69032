/*
 * Groups map items into markers by their distance on screen and keeps that grouping in step with
 * the camera. Every change to the item list and every finished camera move calls assignClusters.
 * That method removes all the markers it placed and rebuilds them from the items in list order.
 * clusterMarkers links each placed marker to its items, and the tap handler uses it to tell
 * clusters from single items. The renderer and the click listener must be set before any cluster
 * of two or more is drawn or tapped.
 */
package com.dalrenex.amapmap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Puts cluster items on the map as markers. Items whose screen points lie within clusterSize px of
 * a cluster's point join that cluster, and the items are clustered again whenever the camera has
 * changed. A one-item cluster shows the item's own bitmap and is titled with its data id; a larger
 * one shows its count over the renderer's drawable, with a title that is no data id.
 */
public class ClusterOverlay implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    private final AMap aMap;
    /**
     * A list passed in is shared with the caller and is changed in place by add, remove and clear.
     */
    private final List<ClusterItem> clusterItems;
    private final int clusterSize;
    private final Context context;
    /**
     * Holds only markers this overlay added, so any other marker finds no entry in onMarkerClick.
     */
    private final Map<Marker, List<ClusterItem>> clusterMarkers = new HashMap<>();
    private ClusterRender clusterRender;
    private ClusterClickListener clusterClickListener;

    public ClusterOverlay(AMap aMap, List<ClusterItem> clusterItems, int clusterSize, Context context, MethodChannel channel) {
        this.aMap = aMap;
        // A null list becomes an empty one, which draws no markers.
        this.clusterItems = clusterItems == null ? new ArrayList<ClusterItem>() : clusterItems;
        this.clusterSize = clusterSize;
        this.context = context;
        // Built on the UI thread, the overlay takes over the map's camera and marker taps at once.
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
    }

    public void setClusterRenderer(ClusterRender render) {
        this.clusterRender = render;
    }

    public void setOnClusterClickListener(ClusterClickListener listener) {
        this.clusterClickListener = listener;
    }

    public void addClusterItem(ClusterItem item) {
        clusterItems.add(item);
        assignClusters();
    }

    public void removeClusterItem(String dataId) {
        for (Iterator<ClusterItem> it = clusterItems.iterator(); it.hasNext(); ) {
            // Each item is cast to RegionItem, so only RegionItems may be added; every item with
            // the id is removed, not just the first.
            if (((RegionItem) it.next()).getDataId().equals(dataId)) {
                it.remove();
            }
        }
        assignClusters();
    }

    public void clearClusterItems() {
        clusterItems.clear();
        assignClusters();
    }

    private void assignClusters() {
        for (Marker marker : clusterMarkers.keySet()) {
            marker.remove();
        }
        clusterMarkers.clear();
        // Taken once from the current camera, so the distances below are screen pixels at the
        // present zoom.
        Projection projection = aMap.getProjection();
        List<Point> points = new ArrayList<>();
        List<List<ClusterItem>> clusters = new ArrayList<>();
        for (ClusterItem item : clusterItems) {
            Point point = projection.toScreenLocation(item.getPosition());
            // The item joins the first cluster whose anchor, the point of that cluster's first
            // item, lies within clusterSize px. With clusterSize 100, the points (0,0), (60,80)
            // and (130,0) give one cluster of the first two, since hypot(60,80) is exactly 100,
            // and a new cluster for (130,0), which is 130 px from the anchor.
            int i = 0;
            while (i < points.size() && Math.hypot(point.x - points.get(i).x, point.y - points.get(i).y) > clusterSize) {
                i++;
            }
            if (i == points.size()) {
                points.add(point);
                clusters.add(new ArrayList<ClusterItem>());
            }
            clusters.get(i).add(item);
        }
        for (List<ClusterItem> cluster : clusters) {
            // The marker sits at the first item's position, not at the centre of the cluster.
            MarkerOptions options = new MarkerOptions().position(cluster.get(0).getPosition());
            if (cluster.size() == 1) {
                RegionItem item = (RegionItem) cluster.get(0);
                options.icon(item.getBitmap()).title(item.getDataId());
            } else {
                TextView count = new TextView(context);
                count.setText(String.valueOf(cluster.size()));
                count.setGravity(Gravity.CENTER);
                count.setTextColor(Color.WHITE);
                count.setBackground(clusterRender.getDrawAble(cluster.size()));
                options.icon(BitmapDescriptorFactory.fromView(count)).title("");
            }
            clusterMarkers.put(aMap.addMarker(options), cluster);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        assignClusters();
    }

    /** A tap on a larger cluster is consumed; one on a single mark is left to the map. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        List<ClusterItem> cluster = clusterMarkers.get(marker);
        if (cluster == null || cluster.size() == 1) {
            // Markers this overlay did not add are also left to the map.
            return false;
        }
        clusterClickListener.onClick(marker, cluster);
        return true;
    }
}
