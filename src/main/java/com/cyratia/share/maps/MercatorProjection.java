/*
 * Converts between degrees and pixel or tile positions on a square Web Mercator world map whose
 * side is tilePixels times 2^zoom. Most conversions use the tile size and zoom held in the fields,
 * so set both before converting. lonSpanToPixels and latSpanToPixels take their zoom as an
 * argument instead. Tile conversions go through the pixel ones and divide or multiply by
 * tilePixels.
 */
package com.cyratia.share.maps;

/**
 * Web Mercator projection. Pixel coordinates count from the top-left corner of the world map at
 * the current zoom level, which is tileSize * 2^zoom pixels wide and high.
 */
public class MercatorProjection {
    static final double EARTH_CIRCUMFERENCE = 40075016.686;    // meters at the equator

    int tilePixels;     // pixels per tile
    int zoomLevel = 0;

    public MercatorProjection(int tileSize) {
        tilePixels = tileSize;
    }

    public void setTileSize(int size) {
        tilePixels = size;
    }

    public void setZoomLevel(int zoom) {
        zoomLevel = zoom;
    }

    /**
     * Tiles per axis at the current zoom level (2^zoom), not pixels.
     */
    public long tileSize() {
        return 1L << zoomLevel;
    }

    /**
     * Map side in pixels at a zoom: for example, 256-pixel tiles at zoom 2 give 256 * 4 = 1024.
     */
    double mapPixels(int zoom) {
        return (double) tilePixels * (1L << zoom);
    }

    public double longitudeToPixelX(double lon) {
        return (lon + 180) / 360 * mapPixels(zoomLevel);
    }

    public double latitudeToPixelY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        // At the equator the sine is 0 and the log term vanishes, so the result is half the map
        // height (128 for 256-pixel tiles at zoom 0); northern latitudes give smaller y.
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * mapPixels(zoomLevel);
    }

    public double pixelXToLongitude(double x) {
        return x / mapPixels(zoomLevel) * 360 - 180;
    }

    public double pixelYToLatitude(double y) {
        // Inverse of latitudeToPixelY; y = 0 gives about 85.05°, the top edge of the map.
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / mapPixels(zoomLevel))));
    }

    public long longitudeToTileX(double lon) {
        // Longitude 0 at zoom 1 with 256-pixel tiles is pixel 256, and 256 / 256 floors to tile 1.
        return (long) Math.floor(longitudeToPixelX(lon) / tilePixels);
    }

    public long latitudeToTileY(double lat) {
        return (long) Math.floor(latitudeToPixelY(lat) / tilePixels);
    }

    /**
     * West edge of tile column x.
     */
    public double tileXToLongitude(long x) {
        return pixelXToLongitude((double) x * tilePixels);
    }

    /**
     * North edge of tile row y.
     */
    public double tileYToLatitude(long y) {
        return pixelYToLatitude((double) y * tilePixels);
    }

    public double lonSpanToPixels(double span, int zoom) {
        return span / 360 * mapPixels(zoom);
    }

    /**
     * Height of a band of the given span centred on the equator.
     */
    public double latSpanToPixels(double span, int zoom) {
        double s = Math.sin(Math.toRadians(span / 2));
        // This is twice the equator-to-edge height that latitudeToPixelY measures, which is why
        // the divisor is 2π rather than 4π.
        return Math.log((1 + s) / (1 - s)) / (2 * Math.PI) * mapPixels(zoom);
    }

    /**
     * Pixels that the given distance covers at the equator at the current zoom level.
     */
    public float meterToPixels(float meters) {
        // At zoom 0 with 256-pixel tiles, the full equator length maps to 256 pixels, and 1000 m
        // to about 0.0064 pixels.
        return (float) (meters / EARTH_CIRCUMFERENCE * mapPixels(zoomLevel));
    }
}
