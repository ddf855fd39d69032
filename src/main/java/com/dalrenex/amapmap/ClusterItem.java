/*
 * The one thing the overlay needs to place an item on screen.
 */
package com.dalrenex.amapmap;

import com.amap.api.maps.model.LatLng;

/** A point that the cluster overlay puts on the map. */
public interface ClusterItem {
    LatLng getPosition();
}
