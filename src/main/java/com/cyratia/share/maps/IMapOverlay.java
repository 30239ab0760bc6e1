/*
 * Contract between the map and what it paints over its tiles: the map calls draw, and an overlay
 * flags its changes through invalidate and reports them through isInvalid.
 */
package com.cyratia.share.maps;

import android.graphics.Canvas;

/**
 * Drawn by MyMapView into its tile buffer, in buffer coordinates (see MyMapView.toPixels).
 */
public interface IMapOverlay {
    void draw(Canvas canvas);

    /**
     * Marks the overlay as changed, so that the map redraws its buffer.
     */
    void invalidate();

    boolean isInvalid();
}
