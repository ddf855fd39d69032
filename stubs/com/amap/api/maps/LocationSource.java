/* Stand-in for the AMap 3D map SDK, whose renderer runs native code that cannot load here. */
package com.amap.api.maps;

/**
 * Declares no methods here, unlike the SDK's interface, which has activate and deactivate, and
 * whose listener has onLocationChanged(Location).
 */
public interface LocationSource {
    interface OnLocationChangedListener {
    }
}
