package com.dorvino.nourish.utils.nourishcoin;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.geometry.Point;

public class SphericalMercatorProjection {
    final double mWorldWidth;

    /**
     * Creates a projection with the given (world) width.
     *
     * @param worldWidth Width of the projected world.
     */
    public SphericalMercatorProjection(final double worldWidth) {
        mWorldWidth = worldWidth;
    }

    /**
     * Converts from coordinates (in degrees) to a point in this projection.
     *
     * @param latLng Coordinates to convert from.
     * @return Point in this projection.
     */
    public Point toPoint(final LatLng latLng) {
        // Longitude -180 maps to 0 and 180 maps to 1 before scaling. Latitude 0 gives y 0.5,
        // further north gives a smaller y, and ±90 gives an infinite y.
        final double x = latLng.longitude / 360 + .5;
        final double siny = Math.sin(Math.toRadians(latLng.latitude));
        final double y = 0.5 * Math.log((1 + siny) / (1 - siny)) / -(2 * Math.PI)
                + .5;
        return new Point(mWorldWidth * x, mWorldWidth * y);
    }

    /**
     * Converts from a point in this projection to coordinates (in degrees).
     *
     * @param point Point to convert from.
     * @return Coordinates in degrees.
     */
    public LatLng toLatLng(final com.google.maps.android.geometry.Point point) {
        // This inverts toPoint: a point at 0.5 * worldWidth on both axes gives latitude 0 and
        // longitude 0.
        final double x = point.x / mWorldWidth - 0.5;
        final double lng = x * 360;

        final double y = .5 - (point.y / mWorldWidth);
        final double lat = 90 - Math.toDegrees(Math.atan(Math.exp(-y * 2 * Math.PI)) * 2);
        return new LatLng(lat, lng);
    }
}
