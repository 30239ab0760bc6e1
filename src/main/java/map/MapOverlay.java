/*
 * Holds the track and markers of the main map and draws them in map.toPixels coordinates. The
 * activity feeds fixes through addTrackPoint or updatePosition and changes options through the
 * setters. Every change raises the pending flag through invalidate; isInvalid reports the flag and
 * draw clears it, while redraw also asks the map view to draw again. addTrackPoint keeps a bounded
 * list of points, the track length and the kilometre marks, and clear and reset rebuild them. draw
 * paints its layers in a fixed order: grid, course, track, kilometre marks, course point,
 * calibration squares, waypoints, home, and the position on top.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;

import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.maps.IMapOverlay;
import com.cyratia.share.maps.MyMapView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen's overlay: recorded track, kilometre marks, course point, waypoints, home and
 * the current position. Everything is drawn in the map's buffer coordinates (MyMapView.toPixels).
 */
public class MapOverlay implements IMapOverlay {
    /**
     * Spacing of the SRTM3 grid in degrees: 1200 steps per degree, matching the 1201 samples per
     * tile.
     */
    static final double SRTM3_STEP = 1.0 / 1200;    // 3 arc seconds

    Context context;
    MyMapView map;
    Paint paint = new Paint();
    /**
     * Raised by invalidate and cleared at the start of draw; true at first so that the first frame
     * gets drawn.
     */
    boolean pending = true;

    /**
     * At most trackBuffer points, oldest removed first. lastPoint, trackLength and kmMarks keep
     * going when points are dropped, so the marks count over the whole track.
     */
    final List<Location> trackPoints = new ArrayList<>();
    final List<Location> kmMarks = new ArrayList<>();
    final List<Location> wayPoints = new ArrayList<>();
    /**
     * Filled by addCalibrationPoint and not emptied by clear.
     */
    final List<Location> calibrationPoints = new ArrayList<>();
    List<Location> course = new ArrayList<>();
    Location lastPoint, position, home, courseLocation;
    double trackLength = 0;
    Bitmap homeIcon, wayPointIcon;
    boolean markersLoaded = false;

    boolean showHome = true, showTrack = true, showWaypoints = true;
    boolean showCourse = false, showDistance = false, showSrtm3 = false, showCalibrationPoints = false;
    int trackWidth = 6, trackBorderWidth = 9, pointWidth = 10;
    int trackColor = 0xffc00000, positionColor = 0xff0000c0, courseColor = 0xff008000;
    /**
     * Maximum number of stored track points; 0 or less stores none.
     */
    int trackBuffer = 100000;
    float simplifyEps = 0;
    int simplifyBound = 0;

    public MapOverlay(Context context, MyMapView map) {
        this.context = context;
        this.map = map;
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void draw(Canvas c) {
        // Cleared first, so an invalidate that comes during drawing marks the next frame.
        pending = false;
        Point p = new Point();

        if (showSrtm3 && map.getZoomLevel() >= 15) drawSrtm3(c);

        if (showCourse && course.size() > 1) {
            Path path = new Path();
            for (int i = 0; i < course.size(); i++) {
                map.toPixels(course.get(i), p);
                if (i == 0) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(courseColor);
            paint.setStrokeWidth(trackWidth);
            c.drawPath(path, paint);
        }

        if (showTrack && !trackPoints.isEmpty()) {
            float[] xy = new float[trackPoints.size() * 2];
            for (int i = 0; i < trackPoints.size(); i++) {
                // Simplification works on pixel coordinates, so simplifyEps is in pixels and the
                // result depends on the zoom.
                map.toPixels(trackPoints.get(i), p);
                xy[2 * i] = p.x;
                xy[2 * i + 1] = p.y;
            }
            xy = simplify(xy);
            Path path = new Path();
            path.moveTo(xy[0], xy[1]);
            for (int i = 2; i < xy.length; i += 2) path.lineTo(xy[i], xy[i + 1]);
            paint.setStyle(Paint.Style.STROKE);
            // The darker border is drawn first and wider, then the track over it, leaving a rim of
            // (border − track) / 2 px on each side: 1.5 px with widths 9 and 6.
            if (trackBorderWidth > 0) {
                paint.setColor(darker(trackColor));
                paint.setStrokeWidth(trackBorderWidth);
                c.drawPath(path, paint);
            }
            paint.setColor(trackColor);
            paint.setStrokeWidth(trackWidth);
            c.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            // The paint still holds trackColor, so the start and end dots are in that colour,
            // pointWidth across.
            c.drawCircle(xy[0], xy[1], pointWidth / 2f, paint);
            c.drawCircle(xy[xy.length - 2], xy[xy.length - 1], pointWidth / 2f, paint);
        }

        if (showDistance) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(Math.max(12, pointWidth * 1.5f));
            for (int i = 0; i < kmMarks.size(); i++) {
                map.toPixels(kmMarks.get(i), p);
                drawDot(c, p, trackWidth / 2f + 2, darker(trackColor));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                // Marks are labelled 1, 2, ... by their place in kmMarks, shifted up and right by
                // trackWidth.
                c.drawText(String.valueOf(i + 1), p.x + trackWidth, p.y - trackWidth, paint);
            }
        }

        if (showCourse && courseLocation != null) {
            map.toPixels(courseLocation, p);
            drawDot(c, p, pointWidth / 2f, courseColor);
        }

        if (showCalibrationPoints) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(positionColor);
            float r = pointWidth / 2f;
            for (Location l : calibrationPoints) {
                map.toPixels(l, p);
                c.drawRect(p.x - r, p.y - r, p.x + r, p.y + r, paint);
            }
        }

        // Waypoint icons sit with their bottom centre on the point; the home icon is centred on
        // it.
        if (showWaypoints && wayPointIcon != null) {
            for (Location l : wayPoints) {
                map.toPixels(l, p);
                c.drawBitmap(wayPointIcon, p.x - wayPointIcon.getWidth() / 2,
                        p.y - wayPointIcon.getHeight(), null);
            }
        }

        if (showHome && home != null && homeIcon != null) {
            map.toPixels(home, p);
            c.drawBitmap(homeIcon, p.x - homeIcon.getWidth() / 2, p.y - homeIcon.getHeight() / 2, null);
        }

        if (position != null) {
            map.toPixels(position, p);
            drawDot(c, p, pointWidth / 2f, positionColor);
        }
    }

    /** A filled circle with a white ring. */
    void drawDot(Canvas c, Point p, float r, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        c.drawCircle(p.x, p.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The ring is r / 3 wide, but at least 2 px; e.g. r 5 gives 2.
        paint.setStrokeWidth(Math.max(2, r / 3));
        paint.setColor(Color.WHITE);
        c.drawCircle(p.x, p.y, r, paint);
    }

    void drawSrtm3(Canvas c) {
        // The buffer's corners, one tile beyond, as view coordinates for fromPixels.
        int dx = map.getMapWidth() / 2 - map.getBufferWidth() / 2 - map.getTileSize();
        int dy = map.getMapHeight() / 2 - map.getBufferHeight() / 2 - map.getTileSize();
        Location tl = map.fromPixels(dx, dy);
        Location br = map.fromPixels(dx + map.getBufferWidth() + 2 * map.getTileSize(),
                dy + map.getBufferHeight() + 2 * map.getTileSize());
        // Latitude rows run from the south corner (br) up to the north corner (tl), and longitude
        // columns from west (tl) to east (br), rounded outward to whole grid steps.
        long lat0 = (long) Math.floor(br.getLatitude() / SRTM3_STEP);
        long lat1 = (long) Math.ceil(tl.getLatitude() / SRTM3_STEP);
        long lon0 = (long) Math.floor(tl.getLongitude() / SRTM3_STEP);
        long lon1 = (long) Math.ceil(br.getLongitude() / SRTM3_STEP);
        long n = (lat1 - lat0 + 1) * (lon1 - lon0 + 1);
        // At most 100000 grid points are drawn; above that, or when the corners come out reversed,
        // nothing is drawn. Example: 200 rows by 300 columns is 60000 points and gets drawn; 400
        // by 300 is skipped.
        if (n <= 0 || n > 100000) return;

        float[] pts = new float[(int) n * 2];
        int k = 0;
        Point p = new Point();
        for (long i = lat0; i <= lat1; i++) {
            for (long j = lon0; j <= lon1; j++) {
                map.toPixels(i * SRTM3_STEP, j * SRTM3_STEP, p);
                pts[k++] = p.x;
                pts[k++] = p.y;
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setARGB(128, 64, 64, 64);
        // Half-transparent grey dots, 1/250 of the map width wide but at least 2 px.
        paint.setStrokeWidth(Math.max(2, map.getMapWidth() / 250));
        c.drawPoints(pts, 0, k, paint);
    }

    /** Douglas-Peucker on x/y pairs; the first and last point are always kept. */
    float[] simplify(float[] xy) {
        int n = xy.length / 2;
        // The input comes back unchanged when either setting is 0 or less, or when the track has
        // no more points than simplifyBound.
        if (simplifyEps <= 0 || simplifyBound <= 0 || n <= simplifyBound) return xy;

        boolean[] keep = new boolean[n];
        keep[0] = keep[n - 1] = true;
        // Ranges wait on an explicit stack instead of recursion. Pending ranges have disjoint
        // interiors of at least one step each, so at most n − 1 of them exist, which fits in 2n
        // ints.
        int[] stack = new int[2 * n];
        int sp = 0;
        stack[sp++] = 0;
        stack[sp++] = n - 1;
        while (sp > 0) {
            int b = stack[--sp], a = stack[--sp];
            float ax = xy[2 * a], ay = xy[2 * a + 1];
            float vx = xy[2 * b] - ax, vy = xy[2 * b + 1] - ay;
            double len2 = vx * vx + vy * vy;
            double max = -1;
            int idx = -1;
            for (int i = a + 1; i < b; i++) {
                float wx = xy[2 * i] - ax, wy = xy[2 * i + 1] - ay;
                // Distance to the segment, not to the infinite line: the projection is clamped to
                // 0..1, and a zero-length segment measures to its start point.
                double t = (len2 == 0) ? 0 : Math.max(0, Math.min(1, (wx * vx + wy * vy) / len2));
                double d = Math.hypot(wx - t * vx, wy - t * vy);
                if (d > max) {
                    max = d;
                    idx = i;
                }
            }
            // The farthest point is kept, and both halves are searched, only if it lies more than
            // simplifyEps away; otherwise every point between a and b is dropped. Example: eps 2
            // with points (0,0), (5,1), (10,0): the middle one lies 1 px off and is dropped.
            if (idx >= 0 && max > simplifyEps) {
                keep[idx] = true;
                stack[sp++] = a;
                stack[sp++] = idx;
                stack[sp++] = idx;
                stack[sp++] = b;
            }
        }

        float[] out = new float[xy.length];
        int j = 0;
        for (int i = 0; i < n; i++) {
            if (!keep[i]) continue;
            out[j++] = xy[2 * i];
            out[j++] = xy[2 * i + 1];
        }
        // Trimmed to the kept pairs; since keep[0] and keep[n−1] are set, at least two points
        // remain.
        return Arrays.copyOf(out, j);
    }

    static int darker(int color) {
        // Each colour channel is scaled to 3/5 and alpha is kept; e.g. 200 becomes 120.
        return Color.argb(Color.alpha(color), Color.red(color) * 3 / 5, Color.green(color) * 3 / 5,
                Color.blue(color) * 3 / 5);
    }

    @Override
    public void invalidate() { pending = true; }

    @Override
    public boolean isInvalid() { return pending; }

    public void redraw() {
        invalidate();
        // postInvalidate can be called from any thread and makes the map view draw again.
        map.postInvalidate();
    }

    public void setPosition(Location l, boolean center) {
        position = l;
        // Centers only when asked to and when the location is non-null; position is set either
        // way.
        if (center && l != null) map.setCenter(l.getLatitude(), l.getLongitude());
        redraw();
    }

    public void updatePosition(Location l) {
        position = l;
        redraw();
    }

    public void addTrackPoint(Location l) {
        if (l == null) return;
        if (lastPoint != null) {
            double d = lastPoint.distanceTo(l);
            // A kilometre mark for every full km this segment crosses, interpolated along it.
            while (d > 0 && trackLength + d >= (kmMarks.size() + 1) * 1000.0) {
                // The fraction of this segment at which the next full kilometre falls,
                // interpolated linearly in latitude and longitude. Example: track length 1900 m
                // and a 1300 m segment give marks at f = 100/1300 and 1100/1300, i.e. at 2000 and
                // 3000 m. The d > 0 test keeps a repeated point from dividing by zero.
                double f = ((kmMarks.size() + 1) * 1000.0 - trackLength) / d;
                Location m = new Location("km");
                m.setLatitude(lastPoint.getLatitude() + f * (l.getLatitude() - lastPoint.getLatitude()));
                m.setLongitude(lastPoint.getLongitude() + f * (l.getLongitude() - lastPoint.getLongitude()));
                kmMarks.add(m);
            }
            trackLength += d;
        }
        lastPoint = l;
        if (trackBuffer > 0) {
            // Trimming the oldest points keeps the list bounded; the newest fix also becomes the
            // position marker.
            trackPoints.add(l);
            while (trackPoints.size() > trackBuffer) trackPoints.remove(0);
        }
        position = l;
        redraw();
    }

    public void addCalibrationPoint(Location l) {
        if (l != null) calibrationPoints.add(l);
        // Only sets the flag; the map is not asked to draw again.
        invalidate();
    }

    /**
     * Removes the track.
     */
    public void clear() {
        // Course, waypoints, home and calibration points stay.
        trackPoints.clear();
        kmMarks.clear();
        lastPoint = null;
        trackLength = 0;
        invalidate();
    }

    /**
     * Draws the kept track anew, its kilometre marks recounted (after a track was loaded).
     */
    public void reset() {
        // Copied first, because clear empties trackPoints. The marks are recounted from the first
        // buffered point, so after trimming they start from there.
        List<Location> points = new ArrayList<>(trackPoints);
        clear();
        for (Location l : points) addTrackPoint(l);
    }

    public void updateMarkers() {
        wayPoints.clear();
        // Reads every .wpt file in the app's WayPoints folder, taking its name without the
        // extension; a file that fails to read is skipped.
        File folder = new File(context.getFilesDir(), "WayPoints");
        String[] files = folder.list();
        if (files != null) {
            for (String f : files) {
                if (!f.endsWith(".wpt")) continue;
                try {
                    wayPoints.add(WayPointListActivity.readWayPoint(folder, f.substring(0, f.length() - 4)));
                } catch (Exception e) { }
            }
        }
        // Set even when the folder is missing, so setShowWaypoints loads the markers only once.
        markersLoaded = true;
        redraw();
    }


    public void setCourseLocation(Location l) { courseLocation = l; invalidate(); }

    /**
     * The followed course's line (an empty list for none).
     */
    public void setCourse(List<Location> points) { course = points; redraw(); }
    public void setHome(Location l) { home = l; invalidate(); }
    public void setHomeIcon(Bitmap b) { homeIcon = b; invalidate(); }
    public void setWayPointIcon(Bitmap b) { wayPointIcon = b; invalidate(); }

    public void setShowHome(boolean b) { showHome = b; invalidate(); }
    public void setShowTrack(boolean b) { showTrack = b; invalidate(); }
    public void setShowCourse(boolean b) { showCourse = b; invalidate(); }
    public void setShowDistance(boolean b) { showDistance = b; invalidate(); }
    public void setShowSrtm3(boolean b) { showSrtm3 = b; invalidate(); }
    public void setShowCalibrationPoints(boolean b) { showCalibrationPoints = b; invalidate(); }

    public void setShowWaypoints(boolean b) {
        showWaypoints = b;
        // Waypoints are read the first time they are shown.
        if (b && !markersLoaded) updateMarkers();
        invalidate();
    }

    public void setTrackColor(int color) { trackColor = color; invalidate(); }
    public void setTrackWidth(int px) { trackWidth = px; invalidate(); }
    public void setTrackBorderWidth(int px) { trackBorderWidth = px; invalidate(); }
    public void setPointWidth(int px) { pointWidth = px; invalidate(); }
    public void setPositionColor(int color) { positionColor = color; invalidate(); }
    public void setCourseColor(int color) { courseColor = color; invalidate(); }
    public void setSimplifyEps(float px) { simplifyEps = px; invalidate(); }
    public void setSimplifyBound(int n) { simplifyBound = n; invalidate(); }

    public void setTrackBuffer(int n) {
        trackBuffer = n;
        // A buffer of 0 or less empties the track, and addTrackPoint stops storing points;
        // otherwise the oldest points beyond n are removed.
        if (n <= 0) trackPoints.clear();
        else if (trackPoints.size() > n) trackPoints.subList(0, trackPoints.size() - n).clear();
        invalidate();
    }

    /**
     * {minLat, minLon, maxLat, maxLon} of the track, or null without points.
     */
    public double[] getTrackBounds() {
        if (trackPoints.isEmpty()) return null;
        // Starts from reversed extremes so that the first point sets all four values; only the
        // buffered points are covered.
        double[] b = { 90, 180, -90, -180 };
        for (Location l : trackPoints) {
            b[0] = Math.min(b[0], l.getLatitude());
            b[1] = Math.min(b[1], l.getLongitude());
            b[2] = Math.max(b[2], l.getLatitude());
            b[3] = Math.max(b[3], l.getLongitude());
        }
        return b;
    }
}
