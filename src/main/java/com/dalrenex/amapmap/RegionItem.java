/*
 * Value holder the overlay reads: the position for clustering, the data id as a single marker's
 * title and as the key for removal, and the bitmap as a single marker's icon.
 */
package com.dalrenex.amapmap;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;

/** One mark: its position, its data id, and the snapshot of its card. */
public class RegionItem implements ClusterItem {
    private final LatLng position;
    /**
     * Must not be null, because removeClusterItem calls equals on it.
     */
    private final String dataId;
    private final BitmapDescriptor bitmap;

    public RegionItem(LatLng position, String dataId, BitmapDescriptor bitmap) {
        this.position = position;
        this.dataId = dataId;
        this.bitmap = bitmap;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public String getDataId() {
        return dataId;
    }

    public BitmapDescriptor getBitmap() {
        return bitmap;
    }
}
