/*
 * Lets the overlay's owner react to a tapped cluster, given its marker and grouped items.
 */
package com.dalrenex.amapmap;

import com.amap.api.maps.model.Marker;

import java.util.List;

/** Told when a cluster of more than one item is tapped. */
public interface ClusterClickListener {
    void onClick(Marker marker, List<ClusterItem> clusterItems);
}
