/* Stand-in for the AMap 3D map SDK, whose renderer runs native code that cannot load here. */
package com.amap.api.maps.model;

public final class Circle {
    private double radius;

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
