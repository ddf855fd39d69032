/*
 * Lets the overlay's owner pick the background for each cluster size.
 */
package com.dalrenex.amapmap;

import android.graphics.drawable.Drawable;

/** Gives the background of a cluster of clusterNum items. */
public interface ClusterRender {
    Drawable getDrawAble(int clusterNum);
}
