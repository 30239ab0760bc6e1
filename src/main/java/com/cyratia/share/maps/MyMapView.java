/*
 * Renders a scrollable, zoomable, rotatable tile map as an Android View, with an optional radar
 * layer drawn over the map tiles. Tiles come from a per-source, per-zoom folder on disk, and
 * background threads download any tile that is missing there. onDraw calls drawTiles, which
 * repaints a grid of tiles into an off-screen buffer only when the center, the tile origin or the
 * overlay changed or tiles are still missing, and then draws that buffer shifted by the drag
 * offset, pinch factor, animation step and rotation. Touch drags and flings, and animateTo's
 * per-frame deltas, build up offsets that are later committed to centerLat/centerLon and
 * zoomLevel. The UI thread and worker threads share these fields, and the empty public hooks at
 * the end supply toasts, status text, logging and progress when overridden.
 */
package com.cyratia.share.maps;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cyratia.share.dialog.MyProgressDialog;
import com.cyratia.share.network.HttpClient;
import com.cyratia.share.system.MyThread;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class MyMapView extends View {
    final static int MAX_TOTAL_THREAD_NUM = 1500;
    /**
     * loadTile starts no new download while more than this many download threads are counted
     * active; such a tile stays a placeholder and is tried again on a later redraw.
     */
    final static int MAX_ACTIVE_THREAD_NUM = 32;
    /**
     * Once http_errors exceeds this, loadTile starts no further downloads; only init resets the
     * counter.
     */
    final static int MAX_HTTP_ERRORS = 1500;
    /**
     * Failed tile downloads since init; placeholder tiles show it in developer mode.
     */
    int http_errors = 0;
    /**
     * When non-null, it is set on the HTTP clients used by checkUserAgent, the loadTile download
     * threads and downloadRadarTiles.
     */
    String userAgent = null;
    /**
     * Holds the current zoom and tile size; numberOfTiles, downloadTiles and getZoomToFit switch
     * it to other levels and then restore zoomLevel.
     */
    MercatorProjection projection;
    File maps_folder;

    /**
     * Time of ACTION_DOWN, used as the reference for the whole gesture.
     */
    long down_t;
    float down_x, down_y;
    /**
     * Last MOVE sample; the next sample's difference from it gives move_speed in pixels per
     * millisecond.
     */
    long move_t;
    float move_x, move_y, move_speed_x, move_speed_y;
    /**
     * Written on the UI thread and read by the fling thread; clearing it (finishMoving on a new
     * touch) ends the fling loop.
     */
    volatile boolean keep_moving;
    /**
     * Pixel offset of the map from its committed center during a drag or fling; while non-zero,
     * drawTiles skips repainting and animateTo refuses to start.
     */
    float drag_off_x = 0, drag_off_y = 0;

    /**
     * 0 means no animation; otherwise onDraw draws steps 0..anim_step_num, so there is one more
     * frame than steps.
     */
    int anim_step_num = 0;
    int anim_step = 0;
    /**
     * Per-step deltas after animateTo divides them; the last step adds anim_step_num times the
     * lat/lon deltas to the center.
     */
    double anim_lat_delta = 0;
    double anim_lon_delta = 0;
    float anim_xpix_delta = 0;
    float anim_ypix_delta = 0;
    float anim_zoom_f = 1;
    float anim_zoom_delta = 0;
    float anim_rotate_delta = 0;
    /**
     * Zoom level applied on the final animation step; anim_reset sets it to the current level.
     */
    int anim_zoom_target = -1;
    /**
     * Runs once, either at the end of an animation or on the next draw when no animation is
     * active.
     */
    Runnable animFinish = null;

    boolean developerMode = false;
    IMapOverlay mapOverlay;
    Handler handler = new Handler();

    /**
     * Center pixel and tile origin of the last buffer repaint; drawTiles compares them to skip
     * redundant repaints. Zeroing the tile origin forces a repaint unless the new origin is also
     * tile (0, 0).
     */
    double buffer_center_x = 0, buffer_center_y = 0;
    long buffer_tile_x = 0, buffer_tile_y = 0;

    /**
     * In-memory tile cache kept as a ring: push moves first one slot backwards, so entries from
     * first onward run newest to oldest, and once every slot is full each push overwrites and
     * recycles the oldest bitmap.
     */
    class TileStack {
        long[] keys = null;
        Bitmap[] bitmaps = null;
        int first = 0, count = 0;
        int sz = 0;
        int total_finds = 0;
        int successful_finds = 0;

        TileStack(int size) {
            // Example: a 5 x 7 grid asks for 35 and gets 70 slots.
            sz = size * 2;  // 2x size
            keys = new long[sz];
            bitmaps = new Bitmap[sz];
            first = 0;
            count = 0;
            total_finds = 0;
            successful_finds = 0;
        }

        /**
         * Reports cached entries / misses / hits, e.g. "35/12/140".
         */
        String getStatistics() {
            int not_found = total_finds - successful_finds;
            return format("%d/%d/%d", count, not_found, successful_finds);
        }

        /**
         * Recycles every cached bitmap, so no caller may keep drawing a bitmap it obtained from
         * find before this call.
         */
        void clear() {
            for(int i=0; i<bitmaps.length; i++) {
                if(bitmaps[i] != null) bitmaps[i].recycle();
                keys[i] = 0;
                bitmaps[i] = null;
            }
            first = 0;
            count = 0;
            total_finds = 0;
            successful_finds = 0;
        }

        /**
         * Unlike the constructor, the new arrays have exactly size slots, not twice as many.
         */
        void resize(int size) {
            clear();
            keys = new long[size];
            bitmaps = new Bitmap[size];
        }

        int size() { return count; }

        /**
         * Scans from the newest entry towards older ones and returns null on a miss; every call
         * counts toward the statistics.
         */
        Bitmap find(long key) {
            Bitmap result = null;
            total_finds += 1;
            for(int i=0; i<bitmaps.length; i++) {
                int idx = (first + i) % bitmaps.length;
                // Slots fill contiguously backwards from first, so the first empty slot marks the
                // end of the stored entries.
                if(bitmaps[idx] == null) break;
                if(keys[idx] == key) {
                    result = bitmaps[idx];
                    break;
                }
            }
            if(result != null) successful_finds += 1;
            return result;
        }

        /**
         * Example with 70 slots: the first push takes first from 0 to 69; the 71st push lands on
         * slot 69 again and recycles the oldest bitmap.
         */
        void push(long key, Bitmap bmp) {
            first--;
            if(first < 0) first = bitmaps.length - 1;

            if(bitmaps[first] != null) bitmaps[first].recycle();

            keys[first] = key;
            bitmaps[first] = bmp;
            // count stops at the capacity, while pushes keep evicting.
            if(count < bitmaps.length) count++;
        }

    }

    /**
     * Parallel arrays: index i of the names, the maximum zoom and the URLs describe the same
     * source; setTileSource looks sources up by exact name.
     */
    public static String[] tileSourceNames = new String[] {
            "OSM Road",
            "OSM Terrain",
            "OSM Light",
            "OSM Watercolor",
            "HERE Road",
            "HERE Terrain",
            "HERE Satellite",
            "GMap Road",
            "GMap Terrain",
            "GMap Satellite",
            "XYZ Error"
    };

    public static int[] tileSourceMaxZoom = new int[] {
            19,
            17,
            19,
            19,
            20,
            20,
            18,
            20,
            20,
            20,
            20
    };

    /**
     * Map patterns take a subdomain character and then z, x, y in that order, as loadTile and
     * downloadTiles pass them.
     */
    public static String[] tileSourceUrls = new String[] {
            "https://%c.tile.openstreetmap.org/%d/%d/%d.png",
            "https://%c.tile.opentopomap.org:443/%d/%d/%d.png",
            "https://%c.basemaps.cartocdn.com/light_all/%d/%d/%d.png",
            "https://stamen-tiles-%c.a.ssl.fastly.net/watercolor/%d/%d/%d.png",
            "https://%c.base.maps.ls.hereapi.com/maptile/2.1/maptile/newest/normal.day/%d/%d/%d/256/png?apiKey=YOUR_HERE_API_KEY",
            "https://%c.aerial.maps.ls.hereapi.com/maptile/2.1/maptile/newest/terrain.day/%d/%d/%d/256/png?apiKey=YOUR_HERE_API_KEY",
            "https://%c.aerial.maps.ls.hereapi.com/maptile/2.1/maptile/newest/hybrid.day/%d/%d/%d/256/png?apiKey=YOUR_HERE_API_KEY",
            "https://mt%c.google.com/vt?lyrs=m&hl=de&z=%d&x=%d&y=%d",
            "https://mt%c.google.com/vt?lyrs=p&hl=de&z=%d&x=%d&y=%d",
            "https://mt%c.google.com/vt?lyrs=y&hl=de&z=%d&x=%d&y=%d",
            "https://%c.base.maps.ls.hereapi.com/maptile/2.1/maptile/newest/normal.day/%d/%d/%d/256/png"
    };

    /**
     * Fetches user_agent.txt into the maps folder on a background thread and reports a failure
     * through showToast.
     */
    void checkUserAgent() {
        new MyThread() {
            public void run() {
                File f = new File(maps_folder, "user_agent.txt");
                HttpClient ft = new HttpClient("http://maps-vendor.example/app/user_agent.cgi", 5000);
                if(userAgent != null) ft.setUserAgent(userAgent);
                if (!ft.getFile(f)) {
                    MyMapView.this.showToast(ft.getError());
                }
            }
        }.start();
    }

    public MyMapView(Context context, String tile_source, File path) {
        super(context);
        init(context, tile_source, path);
    }

    Bitmap bufferBitmap;
    Canvas bufferCanvas;
    int tile_cols, tile_rows;   // tiles per buffer [cols x rows]

    /**
     * Sizes the buffer at cols x rows tiles of bufferTileSize. Example: 5 x 7 tiles of 768 px give
     * 3840 x 5376 px, about 41 MB at 2 bytes per pixel. When the pixel size is unchanged it
     * returns early, keeping the caches and num_tiles.
     */
    void allocateBuffer(int cols, int rows) {
        tile_cols = cols;
        tile_rows = rows;
        int w = tile_cols * bufferTileSize;
        int h = tile_rows * bufferTileSize;
        if (w == bufWidth && h == bufHeight) return;    // no size change

        bufWidth = w;
        bufHeight = h;
        num_tiles = tile_cols * tile_rows;
        // Both caches are rebuilt to match the new grid, so earlier cached bitmaps are no longer
        // looked up.
        mapTileStack = new TileStack(num_tiles);
        radarTileStack = new TileStack(num_tiles);

        // With radar shown each grid cell holds two tiles; loadTile's cache threshold and the
        // "Loading" count both use this total.
        if(showRadar) num_tiles *= 2;

        if (bufferBitmap != null) bufferBitmap.recycle();
        bufferBitmap = Bitmap.createBitmap(bufWidth, bufHeight, Bitmap.Config.RGB_565);  // RGB_565: 2 bytes per pixel
        bufferCanvas = new Canvas(bufferBitmap);

        // drawTiles repaints the buffer while mapOverlay.isInvalid() reports true, so the overlay
        // is redrawn at the new size.
        if (mapOverlay != null) mapOverlay.invalidate();
        invalidate();
    }

    /**
     * Returns to the no-animation state; setting anim_zoom_target to the current level keeps a
     * later final step from changing the zoom.
     */
    void anim_reset() {
        anim_step_num = 0;
        anim_step = 0;
        drag_off_x = 0;
        drag_off_y = 0;
        anim_zoom_f = 1;
        anim_zoom_delta = 0;
        anim_rotate_delta = 0;
        anim_zoom_target = zoomLevel;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Kept only in viewWidth/viewHeight; the drawing code uses mapWidth/mapHeight from
        // onSizeChanged.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // A zero dimension is ignored, so a hidden view keeps its previous buffer.
        if(newWidth == 0 || newHeight == 0) return;

        mapWidth = newWidth;
        mapHeight = newHeight;
        // Tile size is round(width / 128) - 2, at least 2, times 128: a width of 1080 gives 8 - 2
        // = 6, so 768 px, and 320 gives 256 px.
        int n = (int)((float)mapWidth / 128 + 0.5) - 2;     // 5 x 7 / 3 x 5 tiles
        tileSize = ((n >= 2) ? n : 2) * 128;
        bufferTileSize = tileSize;
        // The projection must use the same tile size, or tile coordinates would not line up with
        // the buffer's pixel positions.
        projection.setTileSize(tileSize);
        // Views narrower than 350 px get the smaller grid.
        if(mapWidth < 350) allocateBuffer(3, 5);            // 3 x 5 tiles
        else allocateBuffer(5, 7);                          // 5 x 7 tiles

        paint.setTextSize(mapHeight / 30);
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    /**
     * Commits the drag: dragging content right by d moves the center left by d in pixel space,
     * hence the negated offsets. It also ends a running fling loop.
     */
    void finishMoving() {
        shiftCenter(-drag_off_x, -drag_off_y);
        drag_off_x = 0;
        drag_off_y = 0;
        move_speed_x = move_speed_y = 0;
        keep_moving = false;
    }

    /**
     * Touch points are mapped through rotationMatrix (rotated by +rotation, while the canvas is
     * drawn at -rotation), so all handling below works in unrotated map coordinates.
     * touchEventHandler sees the mapped event first and consumes it by returning true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // set touch event's rotation to view's rotation
        float[] worldPts = new float[2];
        worldPts[0] = event.getX();
        worldPts[1] = event.getY();
        rotationMatrix.mapPoints(worldPts);
        event.setLocation(worldPts[0], worldPts[1]);
        if(touchEventHandler(event)) return true;

        long dt;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any fling and commits its offset before the new gesture starts
                // from a zero offset.
                finishMoving();
                down_t = event.getEventTime();
                down_x = x;
                down_y = y;
                move_t = down_t;
                move_x = x;
                move_y = y;
                break;
            case MotionEvent.ACTION_UP:
                dt = event.getEventTime() - down_t;

                // Speed in pixels per millisecond from the last MOVE sample.
                float pix_speed = (float) Math.hypot(move_speed_x, move_speed_y);
                float d = (float) Math.hypot(drag_off_x, drag_off_y);
                final float max_speed = 15 / 2.0f;

                // Clamps to 7.5 px/ms while keeping the direction: a speed of 10 is scaled by
                // 0.75.
                if(pix_speed > max_speed) {
                    move_speed_x *= max_speed/pix_speed;
                    move_speed_y *= max_speed/pix_speed;
                }

                // A slow release (the unclamped speed) or a drag under 10 px commits at once
                // without a fling; dragEndHandler fires only if the map actually moved.
                if(pix_speed < 0.5 || d < 10) {
                    if(drag_off_x != 0 || drag_off_y != 0) dragEndHandler();
                    shiftCenter(-drag_off_x, -drag_off_y);
                    drag_off_x = 0;
                    drag_off_y = 0;
                    invalidate();
                    break;
                }

                keep_moving = true;

                // After scaling by 7, the speed is the pixels added per 5 ms loop step: at most
                // 52.5 px.
                move_speed_x *= 7.0f;
                move_speed_y *= 7.0f;


                // Fling: each step adds the speed to the offset and decays it by 2%, until it
                // drops to 1 px or 250 steps have run. From 52.5 px the total is about 52.5 x (1 -
                // 0.98^250) / 0.02, roughly 2600 px.
                new MyThread() {
                    public void run() {
                        int i = 0;
                        while (keep_moving && Math.hypot(move_speed_x, move_speed_y) > 1) {
                            drag_off_x += move_speed_x;
                            drag_off_y += move_speed_y;
                            move_speed_x *= 0.98f;              // - 2%
                            move_speed_y *= 0.98f;              // - 2%
                            MyMapView.this.postInvalidate();
                            sleep(5);
                            if (++i >= 250) break;
                        }

                        // After a new touch (keep_moving cleared) the offset is the new gesture's.
                        if (keep_moving) finishMoving();
                        MyMapView.this.postInvalidate();
                    }
                }.start();

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            case MotionEvent.ACTION_MOVE:
                // Speed is updated only when time advanced and the finger moved more than 1 px,
                // which avoids dividing by a zero time.
                dt = event.getEventTime() - move_t;
                float dx = (x - move_x);
                float dy = (y - move_y);
                float dist = (float) Math.hypot(dx, dy);
                if (dt > 0 && dist > 1.0) {
                    move_speed_x = dx / dt;
                    move_speed_y = dy / dt;
                    move_t = event.getEventTime();
                    move_x = x;
                    move_y = y;
                }
                // A gesture whose offset is still exactly zero reports a drag start before its
                // first offset is set.
                if (drag_off_x == 0 && drag_off_y == 0) dragStartHandler();
                // The offset is measured from the down point rather than accumulated per event.
                drag_off_x = x - down_x;
                drag_off_y = y - down_y;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Draws the buffer with its sub-tile offset. If drawBitmap throws, the tile size shrinks by
     * 128 px (768 becomes 640), the buffer is reallocated with the same grid, and the zeroed tile
     * origin makes the next drawTiles repaint.
     */
    void drawBuffer(Canvas canvas, float x, float y) {
        boolean success = false;
        try {
            canvas.drawBitmap(bufferBitmap, x + buffer_dx, y + buffer_dy, null);
            success = true;
        } catch (Exception e) { }
        if (success) return;

        // bitmap too large for the canvas: shrink the tiles
        int cols = tile_cols;
        int rows = tile_rows;
        bufferTileSize = tileSize -= 128;
        showToast(format("Resize Map: %d x %d x %d", cols, rows, tileSize));
        projection.setTileSize(tileSize);
        allocateBuffer(cols, rows);
        buffer_tile_x = 0;
        buffer_tile_y = 0;
    }

    /**
     * Text 1 shows, in this priority, the fractional pinch level, the animated level, the radar
     * frame time, the count of loading tiles, or the rounded level. Text 2 shows radar credit or
     * attribution chosen by the source name's prefix.
     */
    void update_status_line() {
        String s1, s2;
        int c1 = 0xff303030;
        int c2 = 0xff303030;
        double zl = zoomLevel;

        if(showRadar) {
            s1 = tileSource;
            s2 = " http://rainviewer.com ";
            c2 = 0xffc40000;
        } else {
            s1 = tileSource;
            if(tileSource.startsWith("OSM")) s2 = "\u00a9 OSM Contributors";
            else if(tileSource.startsWith("GMap")) s2 = "\u00a9 Google";
            else if(tileSource.startsWith("HERE")) s2 = "LOGO:HERE";
            else s2 = "";
        }

        // Example: level 10 with zoom_f 1.5 shows 10 + log2(1.5) = "10.58".
        if(zoom_f != 1) { double zl_d = Math.log(zoom_f) / Math.log(2); s1 += format("  %.2f", zl+zl_d); }
        else if(anim_zoom_f != 1) { double zl_d = Math.log(anim_zoom_f) / Math.log(2) - 0.01; s1 += format("  %.1f", zl+zl_d); }
        else if(showRadar) {
            // Gray for the current frame (step 0); red while the animation shows older frames.
            if(radar_step == 0) c1 = 0xff303030; else c1 = 0xffc40000;
            s1 = "Radar  " + radar_time;
        }
        else if(missing_tiles > 0) s1 = format("Loading  %d / %d", missing_tiles, num_tiles);
        else s1 += format("  %d ", (int)(zl+0.5));

        setText1(s1, c1);
        setText2(s2, c2);
    }

    /**
     * Drawn after the rotated map is restored, so the crosshair stays upright at the view center.
     * The label is the coordinate currently under it, drag included, and is omitted while
     * centerLabel returns null.
     */
    void drawCrossHairs(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        if(isSatellite()) paint.setColor(0xffffff80);
        else paint.setColor(0xff777777);

        int cx = mapWidth / 2;
        int cy = mapHeight / 2;
        // Example: a 1080 px wide view gives a circle of radius 18 px.
        float r = mapWidth / 60;

        canvas.save();
        canvas.translate(cx, cy);
        paint.setStrokeWidth(mapWidth / 640.0f);
        canvas.drawCircle(0, 0, r, paint);
        canvas.drawLine(  -mapWidth, 0, -r, 0, paint);
        canvas.drawLine(r,           0, mapWidth, 0, paint);
        canvas.drawLine(  0, -mapHeight, 0, -r, paint);
        canvas.drawLine(  0,  r, 0, mapHeight, paint);

        // Converting to pixels, subtracting the drag and converting back gives the point under the
        // crosshair, because the drag shifts the content, not the center.
        double lon = projection.longitudeToPixelX(centerLon);
        double lat = projection.latitudeToPixelY(centerLat);
        lat = projection.pixelYToLatitude((lat - drag_off_y));
        lon = projection.pixelXToLongitude((lon - drag_off_x));

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);

        if(isSatellite()) paint.setColor(Color.rgb(255, 255, 128));
        else paint.setColor(Color.BLACK);

        String s = centerLabel(lat, lon);
        if(s != null) canvas.drawText(s, r + 2, -r - 2, paint);
        canvas.restore();
    }

    int cleanup_files = 0, cleanup_folders = 0;
    /**
     * Counts undecodable tile files that loadTile deleted.
     */
    int corrupted_tiles = 0;

    /**
     * Resolves a tile from the memory cache, then from disk, and otherwise starts a download
     * thread and returns null; the caller draws a placeholder and a later redraw picks up the
     * file. Coordinates outside 0..projection.tileSize()-1 return null at once.
     */
    Bitmap loadTile(String base_url, String tile_path, int z, long x, long y, TileStack st, boolean is_radar) {
        if (x < 0 || x >= projection.tileSize()) return null;
        if (y < 0 || y >= projection.tileSize()) return null;

        String s1 = format("%d.%d.png", x, y);
        File folder = new File(tile_path + "/" + z);
        File tile_file = new File(folder, s1);
        // The zoom folder is created even when no download follows.
        folder.mkdirs();

        // Packs x and y into one key for a single zoom level: x=5, y=3 gives 3 x 2^30 + 5 =
        // 3221225477, and a radar tile gets -3221225477. The key holds no zoom, so caches are
        // cleared on every level change.
        long key = (y << 30) + x;
        if(is_radar) key = -key;    // different ranges: (x,y) and (-x,-y)

        Bitmap result = null;
        // The cache is consulted only once it holds at least num_tiles/2 entries (17 for a 5 x 7
        // map, 35 with radar); before that, every tile is decoded from disk.
        if(st != null && st.size() >= num_tiles/2) {
            result = st.find(key);
            if(result != null) return result;
        }

        long now = System.currentTimeMillis();
        if (tile_file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; the full decode runs only for 256 x 256 images,
            // so incomplete or differently sized files are never drawn.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;  // RGB_565: 2 bytes per pixel
            BitmapFactory.decodeFile(tile_file.getPath(), options);

            // only decode complete 256 x 256 tiles
            if (options.outWidth == 256 && options.outHeight == 256) {
                options.inJustDecodeBounds = false;
                result = BitmapFactory.decodeFile(tile_file.getPath(), options);
            }

            if (result == null) {
                writeLog("Decode Failed\n" + tile_file.getPath());
                // An undecodable file written in the last 100 ms is kept for a later try; older
                // ones are deleted so the next call downloads them again.
                if (tile_file.lastModified() < now - 100) {
                    // not recent -> delete, mark as corrupted
                    tile_file.delete();
                    corrupted_tiles++;
                }
            }
        }

        if (result != null) {
            // Once pushed, the bitmap belongs to the cache, which recycles it on eviction or
            // clear; callers recycle only when no cache is passed.
            if (st != null) st.push(key, result);
            return result;
        }

        // Offline: the tile stays a placeholder.
        if(!useDataConnection) return null;

        if(thread_active_count.get() > MAX_ACTIVE_THREAD_NUM) return null;      // don't overload
        if(http_errors > MAX_HTTP_ERRORS) return null;

        // Downloads into a per-thread ".thr" file and renames it to the tile name only on success,
        // so a partial download never carries the tile's name; cleanMapFolder removes leftover
        // ".thr" files.
        new MyThread() {
            public void run() {
                int n = thread_active_count.incrementAndGet();
                if (n > thread_max_count) thread_max_count = n;
                if (developerMode) update_status_line();

                // tile does not exist, download it
                File tfile = new File(tile_file.getPath() + "." + getId() + ".thr");
                String srv_url = "";    // server url
                if(is_radar) {
                    // Radar patterns take only z, x and y.
                    srv_url = format(base_url, z, x, y);
                } else {
                    // Spreads requests over subdomains by (x + y): x=5, y=3 gives 8 % 3 = 2, so
                    // 'c'; the three prefix checks below instead choose '0'..'3' or '1'..'4' from
                    // 8 % 4 = 0.
                    char ch = (char)('a' + ((x + y) % 3));
                    if(MyMapView.this.tileSource.startsWith("GMap")) ch = (char)('0' + ((x + y) % 4));
                    if(MyMapView.this.tileSource.startsWith("HERE")) ch = (char)('1' + ((x + y) % 4));
                    if(MyMapView.this.tileSource.startsWith("XYZ")) ch = (char)('1' + ((x + y) % 4));
                    srv_url = format(base_url, ch, z, x, y);
                }

                HttpClient ft = new HttpClient(srv_url, 5000);
                if (MyMapView.this.userAgent != null) ft.setUserAgent(MyMapView.this.userAgent);
                if (ft.getFile(tfile)) {
                    tfile.renameTo(tile_file);
                } else {
                    // not found
                    MyMapView.this.http_errors++;
                    tfile.delete();
                    writeLog(srv_url + "\n" + ft.getError());
                    sleep(5000);
                }
                n = thread_active_count.decrementAndGet();
                if (developerMode) update_status_line();
            }
        }.start();

        return null;
    }

Bitmap loadMapTile(int z, long x, long y) {
    return loadTile(tileURL, tilePath, z, x, y, mapTileStack, false);
}

/**
 * The pattern embeds the frame time radar_sec and leaves %d for z, x, y; files go to
 * Radar/<radar_sec>/z. Only the current frame (step 0) is cached, so animation frames are decoded
 * fresh each time.
 */
Bitmap loadRadarTile(int z, long x, long y) {
    String base_url = radarBaseURL +
                    radar_sec + "/" + radarTileSize + "/%d/%d/%d/" + radarColor + "/" + radarSmooth + "_" + radarSnow + ".png";
    String path = maps_folder.getPath() + "/Radar/" + radar_sec;
    return loadTile(base_url, path, z, x, y, (radar_step == 0) ? radarTileStack : null, true);
}

/**
 * Tiles per full buffer (doubled with radar).
 */
int num_tiles = 0;
int missing_tiles = 0;
TileStack mapTileStack = null;
TileStack radarTileStack = null;
/**
 * Shared by all download threads; loadTile reads it to limit downloads.
 */
AtomicInteger thread_active_count = new AtomicInteger(0);
/**
 * Peak number of simultaneous download threads, reset by setTileSource.
 */
int thread_max_count = 0;


    /**
     * Draws the tile at grid cell (tx, ty) of a grid whose top-left tile is (bx, by); cells
     * outside the grid or the tile range are skipped silently.
     */
    void draw_buffer_tile(Canvas canvas, long bx, long by, int tx, int ty) {
        if(tx < 0 || tx >= tile_cols) return;
        if(ty < 0 || ty >= tile_rows) return;

        long x = bx + tx;
        long y = by + ty;
        if(x < 0 || x >= projection.tileSize()) return;
        if(y < 0 || y >= projection.tileSize()) return;

        int bmp_x0 = bufferTileSize * tx;
        int bmp_y0 = bufferTileSize * ty;

        // With tiles hidden, nothing is loaded and nothing counts as missing, so the buffer keeps
        // its gray background.
        Bitmap bmp1 = showTiles ? loadMapTile(zoomLevel, x, y) : null;
        if (!showTiles) {
            // no map: the buffer's background only
        } else if (bmp1 != null) {
            canvas.drawBitmap(bmp1, null,
                    new Rect(bmp_x0, bmp_y0, bmp_x0 + bufferTileSize, bmp_y0 + bufferTileSize),
                    null);
            // Recycled only when there is no cache; a cached bitmap belongs to the TileStack.
            if(mapTileStack == null) bmp1.recycle();
        } else {
            // The placeholder counts as missing, which keeps drawTiles repainting and onDraw
            // polling until the tile arrives.
            missing_tiles++;
            paint.setColor(0xffdddddd);
            paint.setStyle(Paint.Style.STROKE);
            // tileSize and bufferTileSize are always assigned together, so this outline matches
            // the drawn tile cell.
            canvas.drawRect(bmp_x0, bmp_y0, bmp_x0 + tileSize + 1, bmp_y0 + tileSize + 1, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xffdddddd);
            double lon = projection.tileXToLongitude(x);
            double lat = projection.tileYToLatitude(y);
            String tile_label  = format("%d/%d/%d", zoomLevel, x, y);
            int dy = tileSize / 10;
            int tx0 = bmp_x0 + tileSize / 2;
            int ty0 = bmp_y0 + tileSize / 2 - dy/2;
            canvas.drawText(tileSource, tx0, ty0 - dy, paint);
            canvas.drawText(tile_label, tx0, ty0, paint);
            canvas.drawText(format("%.6f", lat), tx0, ty0 + dy, paint);
            canvas.drawText(format("%.6f", lon), tx0, ty0 + 2*dy, paint);
            if(developerMode && http_errors > 0) {
                canvas.drawText(format("[ %d ]", http_errors), tx0, ty0 + 3*dy, paint);
            }
        }

        if(showRadar) {
            Bitmap bmp2 = loadRadarTile(zoomLevel, x, y);
            if (bmp2 != null) {
                canvas.drawBitmap(bmp2, null,
                        new Rect(bmp_x0, bmp_y0, bmp_x0 + bufferTileSize, bmp_y0 + bufferTileSize),
                        null);

                // not cached during the radar animation: recycle
                if(radarTileStack == null || radar_step < 0) bmp2.recycle();
            } else {
                // A missing radar tile is marked with its x/y in red and counted as missing as
                // well.
                missing_tiles++;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                String s = format("%d/%d", x, y);
                canvas.drawText(s, bmp_x0 + tileSize/2, bmp_y0 + tileSize/2, paint);
            }
        }

    }

    /**
     * Picks the grid origin so the center's tile sits in the middle: with 5 columns and center
     * tile 100, bx = 98. It repaints the buffer only when needed and then updates the status line.
     */
    public void drawTiles() {
        double center_x = projection.longitudeToPixelX(centerLon);
        double center_y = projection.latitudeToPixelY(centerLat);
        long bx = projection.longitudeToTileX(centerLon) - tile_cols/2;
        long by = projection.latitudeToTileY(centerLat) - tile_rows/2;

        // even number of tiles? round to closest tile
        if(tile_cols % 2 == 0) {
            if(center_x % tileSize > tileSize/2) bx++;
        }
        if(tile_rows % 2 == 0) {
            if(center_y % tileSize > tileSize/2) by++;
        }

        // dtiles * tile_size = dpix
        buffer_dx = (int)(bx * tileSize - (center_x - bufWidth/2));
        buffer_dy = (int)(by * tileSize - (center_y - bufHeight/2));

        boolean buffer_unchanged = false;
        // The skip check runs only when no tiles are missing; missing tiles force repaints so
        // downloaded ones appear.
        if(missing_tiles == 0) {
            if(center_x == buffer_center_x
               && center_y == buffer_center_y
               && bx == buffer_tile_x
               && by == buffer_tile_y) buffer_unchanged = true;
        }

        boolean is_moving = (drag_off_x != 0) || (drag_off_y != 0) || keep_moving;
        boolean buffer_valid = !(mapOverlay != null && mapOverlay.isInvalid());
        // While dragging, flinging or animating past step 0, the old buffer is only shifted, not
        // repainted.
        if( (buffer_valid && buffer_unchanged) || is_moving || anim_step > 0) {
            update_status_line();
            return;
        }

        bufferCanvas.drawColor(Color.rgb(165, 165, 165));
        paint.setStrokeWidth(mapWidth / 640.0f);
        paint.setTextAlign(Paint.Align.CENTER);


        // Records the state compared on the next call; missing_tiles restarts and draw_buffer_tile
        // counts it up again.
        buffer_tile_x = bx;
        buffer_tile_y = by;
        buffer_center_x = center_x;
        buffer_center_y = center_y;
        missing_tiles = 0;

        // draw tiles in rings around the center tile
        int max_n = Math.max(tile_cols, tile_rows);
        int cx = tile_cols / 2;
        int cy = tile_rows / 2;
        draw_buffer_tile(bufferCanvas, bx, by, cx, cy);
        for(int n=3; n<=max_n; n+=2) {
            cx--;
            cy--;
            int m = n - 1;
            for(int i=0; i<m; i++) {
                draw_buffer_tile(bufferCanvas, bx, by, cx + i, cy);
                draw_buffer_tile(bufferCanvas, bx, by, cx + m, cy + i);
                draw_buffer_tile(bufferCanvas, bx, by, cx + m - i, cy + m);
                draw_buffer_tile(bufferCanvas, bx, by, cx,         cy + m - i);
            }
        }

        if(mapOverlay != null) {
            bufferCanvas.save();
            // Translating by -buffer_dx cancels the buffer's draw offset, so overlay points placed
            // with toPixels land on the right map positions.
            bufferCanvas.translate(-buffer_dx, -buffer_dy);
            mapOverlay.draw(bufferCanvas);
            bufferCanvas.restore();
        }

        update_status_line();
    }

    /**
     * Runs on a worker thread and downloads every missing radar tile of the current grid for each
     * frame. Frame times are now minus 60 s, rounded down to 600 s: at 1,000,000 s the latest
     * frame is 999,600 and, with 13 frames, the first is 999,600 - 12 x 600 = 992,400. It returns
     * false when the dialog is no longer showing.
     */
    boolean downloadRadarTiles(final int z, final MyProgressDialog pg) {
        String base_path = maps_folder.getPath() + "/Radar";
        double center_x = projection.longitudeToPixelX(centerLon);
        double center_y = projection.latitudeToPixelY(centerLat);
        long bx = projection.longitudeToTileX(centerLon) - tile_cols/2;
        long by = projection.latitudeToTileY(centerLat) - tile_rows/2;

        long sec = (System.currentTimeMillis()/1000 - 60) / 600 * 600;
        Date latest = new Date(sec * 1000);
        sec -= (radarAnimationFrames - 1) * 600;
        Date start = new Date(sec * 1000);

        final String timeA = new SimpleDateFormat("HH:mm").format(start);
        final String timeB = new SimpleDateFormat("HH:mm").format(latest);

        // Progress dialog updates are posted to the UI thread through handler.
        handler.post(new Runnable() {
            public void run() {
                pg.setMessage("Radar  " + timeA + " -- " + timeB);
            }
        });

        pg.setMessage("Radar  " + timeA + " -- " + timeB);

        for(int i=0; i<radarAnimationFrames; i++) {
            long sec1 = sec + i*600;
            for(int ix=0; ix<tile_cols; ix++) {
                for(int iy=0; iy<tile_rows; iy++) {
                    long x = bx + ix;
                    long y = by + iy;
                    if(x < 0 || x >= projection.tileSize()) continue;
                    if(y < 0 || y >= projection.tileSize()) continue;

                    // The folder is the frame time, the same layout loadRadarTile reads from.
                    String path = base_path + "/" + (sec + i * 600) + format("/%d/%d.%d.png", z, x, y);
                    File f = new File(path);
                    handler.post(new Runnable() {
                        public void run() {
                           pg.incrementProgressBy(1);
                        }
                    });

                    // A dialog that is no longer showing counts as a cancel.
                    if (!pg.isShowing()) { showToast("Download canceled."); return false; }

                    if(f.exists()) continue;
                    f.getParentFile().mkdirs();

                    String srv_url = format(radarBaseURL +
                            sec1 + "/" + radarTileSize + "/%d/%d/%d/" + radarColor + "/" + radarSmooth + "_" + radarSnow + ".png",
                            z, x, y);

                    HttpClient ft = new HttpClient(srv_url, 1000);
                    if (userAgent != null) ft.setUserAgent(userAgent);
                    // A failed tile is deleted and logged and not retried here.
                    if (!ft.getFile(f)) {
                        f.delete();
                        writeLog("HTTP Error: " + ft.getError());
                    }
                }
            }
        }
        return true;
    }

    /**
     * Counts the radar files that are not yet on disk, using the same grid, frame times and paths
     * as downloadRadarTiles.
     */
    int missingRadarTiles(final int z) {
        String base_path = maps_folder.getPath() + "/Radar";
        double center_x = projection.longitudeToPixelX(centerLon);
        double center_y = projection.latitudeToPixelY(centerLat);
        long bx = projection.longitudeToTileX(centerLon) - tile_cols/2;
        long by = projection.latitudeToTileY(centerLat) - tile_rows/2;

        long sec = (System.currentTimeMillis()/1000 - 60) / 600 * 600;
        sec -= (radarAnimationFrames - 1) * 600;
        int count = 0;
        for(int i=0; i<radarAnimationFrames; i++) {
            long sec1 = sec + i*600;
            for(int ix=0; ix<tile_cols; ix++) {
                for(int iy=0; iy<tile_rows; iy++) {
                    long x = bx + ix;
                    long y = by + iy;
                    if(x < 0 || x >= projection.tileSize()) continue;
                    if(y < 0 || y >= projection.tileSize()) continue;

                    String path = base_path + "/" + (sec + i * 600) + format("/%d/%d.%d.png", z, x, y);
                    File f = new File(path);
                    if(!f.exists()) count++;
                }
            }
        }
        return count;
    }

    /**
     * Enables radar and sets radar_step to -frames, then on a worker thread downloads missing
     * frames and starts a UI-thread ticker. Each second the ticker raises radar_step by one and
     * shows that frame, stopping once the step reaches 0. It requires newProgressDialog to return
     * a non-null dialog.
     */
    public void startRadarAnimation() {
        setShowRadar(true);
        radar_step = -radarAnimationFrames;
        update_status_line();

        final MyProgressDialog pg = newProgressDialog();
        pg.setBackgroundColor(0xffcccccc);
        pg.setProgressStyle(MyProgressDialog.STYLE_HORIZONTAL);
        pg.setProgressNumberFormat("%d / %d  Tiles");
        pg.setMax(radarAnimationFrames * tile_cols * tile_rows);
        pg.setProgress(0);
        pg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Setting the step to 0 stops the ticker at its next check, and the download loop
                // ends because the dialog no longer shows.
                radar_step = 0;
                update_status_line();
                pg.dismiss();
            }
        });

        new MyThread() {
            public void run() {
                boolean complete = (missingRadarTiles(zoomLevel) == 0);
                if(complete) {
                    showToast("Tiles complete");
                } else {
                    pg.show();
                    // Waits up to 500 ms for the dialog to report showing, because
                    // downloadRadarTiles treats a hidden dialog as a cancel.
                    for(int i=0; i<500; i+=50) {
                        if(pg.isShowing()) break;
                        sleep(50);  // show() may need time
                    }
                    if(!pg.isShowing()) showToast("ProgressBar: open failed.");

                    complete = downloadRadarTiles(zoomLevel, pg);
                    sleep(1500);
                    pg.dismiss();
                }

                // After a cancel, radar stays on, showing the current frame.
                if (!complete) {
                    radar_step = 0;
                    update_status_line();
                    return;
                }

                // Runs on the UI thread and reposts itself every 1000 ms while radar_step is
                // negative.
                handler.post(new Runnable() {
                    public void run() {
                        if (radar_step < 0) {
                            setRadarStep(radar_step+1);
                            refresh();
                            handler.postDelayed(this, 1000);
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * Step 0 ends the ticker and shows the latest frame.
     */
    public void stopRadarAnimation() {
        showToast("Animation stopped.");
        setRadarStep(0);
        refresh();
        update_status_line();
    }

    public boolean radarAnimationRunning() {
        return (radar_step < 0);
    }

    public long numberOfTiles() {
        return numberOfTiles(0, maxZoomLevel);
    }

    /**
     * Counts the tiles covering the visible window at each level, without clamping to the valid
     * tile range. Example: x 10..13 and y 20..22 give 4 x 3 = 12. lat[1] is the northern edge, so
     * it gives the smaller y.
     */
    public long numberOfTiles(int minLevel, int maxLevel) {
        double[] lon = new double[2];
        double[] lat = new double[2];
        windowCoords(lat, lon);

        long count = 0;
        for(int i=minLevel; i<=maxLevel; i++) {
            projection.setZoomLevel(i);
            long x0 = projection.longitudeToTileX(lon[0]);
            long x1 = projection.longitudeToTileX(lon[1]);
            long y0 = projection.latitudeToTileY(lat[1]);
            long y1 = projection.latitudeToTileY(lat[0]);
            count += (x1 - x0 + 1) * (y1 - y0 + 1);
        }
        projection.setZoomLevel(zoomLevel);
        return count;
    }

    public long numberOfExistingTiles() {
        return numberOfExistingTiles(0, maxZoomLevel);
    }

    /**
     * Counts the files named "x.y.png" in each zoom folder whose coordinates fall inside the
     * window's tile range at that level.
     */
    public long numberOfExistingTiles(int minLevel, int maxLevel) {
        double[] lon = new double[2];
        double[] lat = new double[2];
        windowCoords(lat, lon);

        long count = 0;
        for(int i=minLevel; i<=maxLevel; i++) {
            projection.setZoomLevel(i);
            long x0 = projection.longitudeToTileX(lon[0]);
            long x1 = projection.longitudeToTileX(lon[1]);
            long y0 = projection.latitudeToTileY(lat[1]);
            long y1 = projection.latitudeToTileY(lat[0]);

            File tile_dir = new File(tilePath + format("/%d", i));
            if(!tile_dir.exists()) continue;

            File[] files = tile_dir.listFiles();
            for(File f: files) {
                // filename = "x.y.png"
                String fn = f.getName();
                int p1 = fn.indexOf(".");
                int p2 = fn.indexOf(".png");
                if(p1 == -1 || p2 == -1) continue;
                long tc_x = Integer.parseInt(fn.substring(0, p1));
                long tc_y = Integer.parseInt(fn.substring(p1 + 1, p2));
                if(tc_x < x0 || tc_x > x1) continue;
                if(tc_y < y0 || tc_y > y1) continue;
                count++;
            }
        }
        projection.setZoomLevel(zoomLevel);
        return count;
    }

    /**
     * Downloads the window's tiles for z_min..z_max synchronously on the calling thread, clamped
     * to the valid tile range, and skips files that already exist. showProgress receives the level
     * range first and then (-1, count) after each fetch; a false return cancels.
     */
    public void downloadTiles(int z_min, int z_max) {
        double[] lon = new double[2];
        double[] lat = new double[2];
        windowCoords(lat, lon);

        showProgress(z_min, z_max);

        int download_count = 0;
        boolean canceled = false;
        for(int i=z_min; !canceled && i<=z_max; i++) {
            projection.setZoomLevel(i);

            long x0 = projection.longitudeToTileX(lon[0]);
            long x1 = projection.longitudeToTileX(lon[1]);
            long y0 = projection.latitudeToTileY(lat[1]);
            long y1 = projection.latitudeToTileY(lat[0]);

            if(x0 < 0) x0 = 0;
            if(x1 >= projection.tileSize()) x1 = projection.tileSize() - 1;
            if(y0 < 0) y0 = 0;
            if(y1 >= projection.tileSize()) y1 = projection.tileSize() - 1;

            for(long x=x0; !canceled && x<=x1; x++) {
                for(long y=y0; !canceled && y<=y1; y++) {
                    String s1 = format("%d/%d.%d.png", i, x, y);

                    char ch = (char)('a' + ((x + y) % 3));
                    if(tileSource.startsWith("GMap")) ch = (char)('0' + ((x + y) % 4));
                    if(tileSource.startsWith("HERE")) ch = (char)('1' + ((x + y) % 4));
                    if(tileSource.startsWith("XYZ")) ch = (char)('1' + ((x + y) % 4));

                    String url = format(tileURL, ch, i, x, y);

                    File f = new File(tilePath + "/" + s1);
                    if(f.exists()) continue;
                    f.getParentFile().mkdirs();

                    HttpClient ft = new HttpClient(url, 10000);
                    if (ft.getFile(f)) download_count++;

                    // Cancellation is checked only after a download attempt, not for tiles that
                    // already existed.
                    canceled = !showProgress(-1, download_count);
                    if(canceled) setText1("stopped", Color.BLACK);
                }
            }
        }
        projection.setZoomLevel(zoomLevel);
    }

    public void setRotationAnim(float angle) {
        animateTo(centerLat, centerLon, zoomLevel, angle);
    }

    /**
     * Ignored while an animation is past step 0; the matrix also maps touch points in
     * onTouchEvent.
     */
    public void setRotation(float angle) {
        if(anim_step > 0) return;
        rotation = angle;
        rotationMatrix.setRotate(angle, mapWidth/2, mapHeight/2);
        postInvalidate();
    }

    public float getRotation() {
        return rotation;
    }

    public void setHeading(float angle) {
        // Only accepted while no animation is running.
        if(anim_step == 0) heading = angle;
    }

    public float getHeading() {
        return heading;
    }

    public void setMaxZoomLevel(int z) {
        maxZoomLevel = z;
    }

    public int getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public boolean getShowRadar() {
        return showRadar;
    }

    /**
     * Turning radar on resets it to the current frame and forces zoom 6; num_tiles is doubled or
     * halved to match the layers.
     */
    public void setShowRadar(boolean b) {
        if(b == showRadar) return;
        if(!b) {
            if(radar_step != 0) showToast("Animation canceled.");
        }
        if(b) {
            num_tiles = tile_cols * 2 * tile_rows;  // map + radar
            setRadarStep(0);
            setZoomLevel(6);
        } else {
            num_tiles = tile_cols * tile_rows;
        }

        showRadar = b;
        refresh();
    }

    /**
     * Frame time is now minus 60 s, rounded down to 600 s, plus step x 600: at 999,940 s, step 0
     * gives 999,600 and step -1 gives 999,000.
     */
    public void setRadarStep(int step) {
        radar_sec = (System.currentTimeMillis()/1000 - 60) / 600 * 600 + step * 600;
        Date date = new Date(radar_sec*1000);
        radar_time = new SimpleDateFormat("HH:mm").format(date);
        radar_step = step;
    }

    public String getTileSource() {
        return tileSource;
    }

    public String getTileURL() {
        return tileURL;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getTileCols() {
        return tile_cols;
    }

    public int getTileRows() {
        return tile_rows;
    }

    public String getStatistics() {
        String s = "tiles: " + num_tiles + "  threads: " + thread_max_count;
        if(mapTileStack != null) s += "  buffer: " + mapTileStack.getStatistics();
        return s;
    }

    /**
     * Deletes children before the folder itself, because File.delete fails on a non-empty
     * directory.
     */
    void delete_folder(File f) {
        File[] files = f.listFiles();
        if(files != null) {
            for (File g : files) delete_folder(g);
        }
        f.delete();
    }

    /**
     * Recursively removes ".thr" and ".tag" files, counting them in cleanup_files.
     */
    void cleanMapFolder(File f) {
        File[] files = f.listFiles();
        for(File g: files) {
            if(g.isDirectory()) {
                cleanMapFolder(g);
                continue;
            }

            String fname = g.getName();
            if(fname.endsWith(".thr") || fname.endsWith(".tag")) {
                g.delete();
                cleanup_files++;
            }
        }
    }

    /**
     * Besides cleaning the maps folder, deletes Radar subfolders (named by epoch seconds) older
     * than frames x 600 s, i.e. 13 x 600 = 7800 s.
     */
    void cleanup(File folder) {
        writeLog("map cleanup: " + folder.getPath());

        cleanup_files = 0;
        cleanup_folders = 0;
        cleanMapFolder(folder);

        long t = System.currentTimeMillis() / 1000;

        File folder1 = new File(folder, "Radar");
        File[] files = folder1.listFiles();
        if(files != null) {
            for (File g : files) {
                if (g.isDirectory()) {
                    String fname = g.getName();
                    int sec = Integer.parseInt(fname);
                    if (sec < t - radarAnimationFrames * 600) {
                        writeLog("delete folder: " + fname);
                        delete_folder(g);
                        cleanup_folders++;
                    }
                }
            }
        }

        if(cleanup_files > 0) writeLog("Map Cleanup: " + cleanup_files + " files");
        if(cleanup_folders > 0) writeLog("Radar Cleanup: " + cleanup_folders + " folders");
    }

    /**
     * The order matters: maps_folder and projection must be set before setTileSource, which builds
     * tilePath from the folder and applies the zoom through the projection.
     */
    void init(Context context, String tile_source, File path) {
        writeLog("MyMapView: init");
        this.context = context;
        if(tile_source == null) tile_source = tileSourceNames[0];
        if(path == null) path = this.context.getFilesDir();

        userAgent = null;
        http_errors = 0;
        maps_folder = path;

writeLog("MapView: create maps_folder");
        if (!maps_folder.exists()) maps_folder.mkdir();
        // An empty ".nomedia" file makes the Android media scanner skip the tile images.
        File nomedia = new File(maps_folder, ".nomedia");
        if (!nomedia.exists()) { try { nomedia.createNewFile(); } catch (IOException e) {} }

writeLog("MapView: clean up");
        // Cleanup runs in the background, concurrently with the first draws.
        new MyThread() {
            public void run() {
                cleanup(maps_folder);
            }
        }.start();

        zoomLevel = 10;
        centerLat = 49.555;
        centerLon = 6.823;
        // Starts with the default tile size; onSizeChanged replaces it.
        projection = new MercatorProjection(tileSize);
        projection.setZoomLevel(zoomLevel);
        useDataConnection = true;
        setBackgroundColor(Color.rgb(180, 180, 180));
        if(tile_source != null) setTileSource(tile_source);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(1);
    }

    /**
     * Locale.US keeps '.' as the decimal separator in coordinates and URLs; any formatting
     * exception yields "" instead of throwing.
     */
    String format(String fmt, Object... args) {
        String s = "";
        try {
            s = String.format(Locale.US, fmt, args);
        } catch(Exception e) { }
        return s;
    }

    Paint paint;
    int viewWidth;          // measured view size
    int viewHeight;         // measured view size

    public View getView() {
        return this;
    }

    boolean showTiles = true;

    public void setShowTiles(boolean b) {
        showTiles = b;
        refresh();
    }

    public void setRadarBaseUrl(String url) {
        radarBaseURL = url;
    }

    public void setUseDataConnection(boolean b) {
        useDataConnection = b;
    }

    public void setDeveloperMode(boolean b) {
        developerMode = b;
    }

    public void setUserAgent(String ua) {
        writeLog("MapView: user_agent = " + ua);
        userAgent = ua;
    }


    Context context;
    /**
     * Changed by onSizeChanged and reduced by 128 in drawBuffer, always together with
     * bufferTileSize.
     */
    int tileSize = 512;
    int bufferTileSize = 512;
    int zoomLevel = 15;

    int minZoomLevel = 0;
    int maxZoomLevel = 18;

    int buffer_dx = 0, buffer_dy = 0;	    // buffer position on canvas

    double centerLon, centerLat;	    // degree
    String tileSource = "";
    String tileURL = "";
    String tilePath = "";
    int mapWidth = -1, mapHeight = -1;      // width/height of the view
    int bufWidth = -1, bufHeight = -1;      // width/height of buffer
    float rotation = 0, heading = 0;
    Matrix rotationMatrix = new Matrix();

    String radarBaseURL = "https://tilecache.rainviewer.com/v2/radar/";
    int radarTileSize = 256;
    int radarColor = 2;
    int radarSmooth = 1;
    int radarSnow = 0;
    boolean useDataConnection = true;
    boolean showRadar = false;
    String radar_time = "";
    long radar_sec = 0;
    int radar_step = 0;     // 0=now, n<0=animation

    int radarAnimationMinutes = 120;    // time range
    /**
     * 120 / 10 + 1 = 13 frames, one per 10 minutes, counting both ends.
     */
    int radarAnimationFrames = radarAnimationMinutes/10 + 1;

    /**
     * Looks the name up exactly (the last match wins) and falls back to index 0 when it is
     * unknown. Re-applying the current level clamps it to the new source's maximum: level 20
     * becomes 17 for a source whose maximum is 17.
     */
    public void setTileSource(String src) {
        int idx = -1;
        for(int i=0; i<tileSourceNames.length; i++) {
            if(src.equals(tileSourceNames[i])) idx = i;
        }
        if(idx == -1) idx = 0;

        tileSource = tileSourceNames[idx];
        tileURL = tileSourceUrls[idx];
        maxZoomLevel = tileSourceMaxZoom[idx];
        tilePath = maps_folder.getPath() + "/" + tileSource;

        // Only the map cache is cleared; radar tiles do not depend on the source.
        if(mapTileStack != null) mapTileStack.clear();
        thread_max_count = 0;
        buffer_tile_x = 0;
        buffer_tile_y = 0;
        setZoom(zoomLevel);
    }

    /**
     * Cleans the new folder synchronously on the calling thread before tilePath is rebuilt under
     * it.
     */
    public void setMapDirectory(File path) {
        maps_folder = path;
        showToast(maps_folder.getPath());

        cleanMapFolder(maps_folder);
        setTileSource(tileSource);
    }

    Timer timer = new Timer();

    public void setTitle(String title) { }

    public void setOverlay(IMapOverlay l) {
        mapOverlay = l;
        postInvalidate();
    }

    /**
     * Writes latitude to center[0] and longitude to center[1], including the current drag offset.
     */
    public void getCenter(double[] center) {
        center[0] = projection.pixelYToLatitude(projection.latitudeToPixelY(centerLat) - drag_off_y);
        center[1] = projection.pixelXToLongitude(projection.longitudeToPixelX(centerLon) - drag_off_x);
    }

    /**
     * Pinch scale applied in onDraw; while it differs from 1, animateTo refuses to start.
     */
    public void setZoomFactor(float f) {
        zoom_f = f;
    }

    /**
     * Steps zoom_f every 10 ms until log2(zoom_f) reaches the level difference within 0.005, then
     * after 200 ms folds it into a real level change. Example: from level 10 to 11, zoom_f climbs
     * from 1.0 to 2.0 in about 40 steps of 0.025.
     */
    public void animToZoomLevel(final int zoomLevel0) {

        new MyThread() {
            public void run() {
                if(zoomLevel0 > zoomLevel + Math.log(zoom_f)/Math.log(2)) {        // zoom increased
                    // Snaps to the 0.025 grid first, so the loop moves in exact steps: 1.337
                    // becomes 1.325.
                    zoom_f = (int)(zoom_f/0.025f+0.5f)*0.025f;
                    while(zoomLevel0 > zoomLevel + Math.log(zoom_f)/Math.log(2) + 0.005) {
                        zoom_f += 0.025f;
                        postInvalidate();
                        sleep(10);
                    }
                } else if(zoomLevel0 < zoomLevel + Math.log(zoom_f)/Math.log(2)) { // zoom decreased
                    zoom_f = (int)(zoom_f/0.0125f+0.5f)*0.0125f;
                    while(zoomLevel0 < zoomLevel + Math.log(zoom_f)/Math.log(2) - 0.005) {
                        zoom_f -= 0.0125f;
                        postInvalidate();
                        sleep(10);
                    }
                }

                sleep(200);

                // The fractional zoom is folded into a real level change only after the pause, on
                // the UI thread, which draws from the tile caches that the change clears.
                handler.post(new Runnable() {
                    public void run() {
                        zoom_f = 1.0f;
                        anim_reset();
                        setZoom(zoomLevel0);
                    }
                });
            }
        }.start();
    }

    public void setZoomLevel(int zl) {
        if (zl < 0) zl = 0;
        if (zl > maxZoomLevel) zl = maxZoomLevel;
        if(zl == zoomLevel) return;     // prevent reset, e.g. when dragging
        // Tile keys carry no zoom, so both caches must be emptied (recycling their bitmaps) before
        // the level changes.
        if (mapTileStack != null) mapTileStack.clear();
        if (radarTileStack != null) radarTileStack.clear();
        zoomLevel = zl;

        projection.setZoomLevel(zoomLevel);
    }

    public void setZoom(int zl) {
        setZoomLevel(zl);
        postInvalidate();
    }

    public void setZoom0(int zl) {
        setZoom(zl);
    }

    /**
     * Animates by one level; the final animation step clamps the level to the valid range.
     */
    public void zoomIn() {
        anim_reset();
        int zoom = zoomLevel + 1;
        animateTo(centerLat, centerLon, zoom, rotation);
    }

    public void zoomOut() {
        anim_reset();
        int zoom = zoomLevel - 1;
        animateTo(centerLat, centerLon, zoom, rotation);
    }

    public int getMapWidth() {
        return mapWidth;
    }

    public int getMapHeight() {
        return mapHeight;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getBufferWidth() {
        return bufWidth;
    }

    public int getBufferHeight() {
        return bufHeight;
    }

    /**
     * Returns the highest level at which the box fits inside 90% of the view, or 0 when none does.
     * It returns 2 when all four bounds lie within 0.001 degrees of zero. A view with zero size
     * falls back to 90% x 70% of the display, and the projection's zoom is restored.
     */
    public int getZoomToFit(double minLat, double minLon, double maxLat, double maxLon) {
        if(Math.abs(minLon) < 0.001 && Math.abs(maxLon) < 0.001
           && Math.abs(minLat) < 0.001 && Math.abs(maxLat) < 0.001) return 2;

        double width = mapWidth * 0.9;      // leave some margin
        double height = mapHeight * 0.9;

        // View hidden?
        if(width == 0 || height == 0) {
            Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x * 0.9;
            height = size.y * 0.7;
        }

        int z = maxZoomLevel;
        while(z > 0) {
            projection.setZoomLevel(z);
            double x0 = projection.longitudeToPixelX(minLon);
            double x1 = projection.longitudeToPixelX(maxLon);
            double y0 = projection.latitudeToPixelY(maxLat);
            double y1 = projection.latitudeToPixelY(minLat);
            if(x1-x0 < width && y1-y0 < height) break;
            z--;
        }
        projection.setZoomLevel(zoomLevel);
        return z;
    }

    /**
     * Widens the box to at least 0.001 degrees per axis around its middle, so a single point does
     * not zoom to the maximum; the animation also turns the rotation back to 0.
     */
    public void zoomToFit(double minLat, double minLon, double maxLat, double maxLon) {
        double lon = (minLon + maxLon)/2;
        double lat = (minLat + maxLat)/2;

        // keep at least +-0.0005 degrees around the center
        if(minLat > lat - 0.0005) minLat = lat - 0.0005;
        if(minLon > lon - 0.0005) minLon = lon - 0.0005;
        if(maxLat < lat + 0.0005) maxLat = lat + 0.0005;
        if(maxLon < lon + 0.0005) maxLon = lon + 0.0005;

        int zoom = getZoomToFit(minLat, minLon, maxLat, maxLon);

        animateTo(lat, lon, zoom, 0);
    }

    /**
     * Applies the highest level at which both spans fit in the view, without animation; level 0 is
     * used when nothing fits.
     */
    public void zoomToSpan(double latSpan, double lonSpan) {
        int zoom = maxZoomLevel;
        int width = mapWidth;
        int height = mapHeight;
        while(zoom > 0) {
            if(projection.lonSpanToPixels(lonSpan, zoom) <= width
               && projection.latSpanToPixels(latSpan, zoom) <= height) break;
            zoom--;
        }

        setZoom(zoom);
    }

    /**
     * Out-of-range positions are silently ignored; latitude is limited to ±85 degrees, inside the
     * Mercator range.
     */
    public void setCenter(double lat, double lon) {
        if(lon < -180) return;
        if(lon > 180) return;

        if(lat < -85) return;
        if(lat > 85) return;


        centerLat = lat;
        centerLon = lon;
        postInvalidate();
    }

    public void setCenter(Location l) {
        if(l == null) return;
        setCenter(l.getLatitude(), l.getLongitude());
    }

    /**
     * Works in pixel space at the current zoom: positive dx moves the center east, positive dy
     * moves it south.
     */
    private void shiftCenter(float dx, float dy) {
        double center_x = projection.longitudeToPixelX(centerLon);
        double center_y = projection.latitudeToPixelY(centerLat);

        // this is where the new center is
        centerLon = projection.pixelXToLongitude(center_x + dx);
        centerLat = projection.pixelYToLatitude(center_y + dy);
    }

    float zoom_f = 1;

    /**
     * Silently refuses while the view is unsized, dragged, pinch-zoomed, flinging or
     * mid-animation. A zoom of -1 keeps the level, and a jump of more than one level is applied at
     * once except for its last level: 10 to 14 sets 13 and animates 13 to 14. The deltas are then
     * split into per-frame steps for onDraw.
     */
    public void animateTo(final double lat, final double lon, int zoom, final float angle) {
        if(mapWidth <= 0 || mapHeight <= 0) return;
        if(drag_off_x != 0 || drag_off_y != 0) return;
        if(zoom_f != 1) return;
        if(anim_zoom_f != 1) return;
        if(keep_moving) return;
        if(anim_step > 0) return;

        int zoom_delta = 0;
        if(zoom != -1) zoom_delta = zoom - zoomLevel;

        buffer_tile_x = 0;
        buffer_tile_y = 0;

        // too much zoom? reduce and zoom in
        if(zoom_delta > 1) {
            setZoomLevel(zoomLevel + zoom_delta - 1);
            zoom_delta = 1;
        }
        if(zoom_delta < -1) {
            setZoomLevel(zoomLevel + zoom_delta + 1);
            zoom_delta = -1;
        }

        // Computed after any level jump, so the pixel deltas belong to the level being animated
        // from.
        double center_x = projection.longitudeToPixelX(centerLon);
        double center_y = projection.latitudeToPixelY(centerLat);
        anim_lat_delta = lat - centerLat;
        anim_lon_delta = lon - centerLon;
        double dx_pix = projection.longitudeToPixelX(lon) - center_x;
        double dy_pix = projection.latitudeToPixelY(lat) - center_y;
        double pix_delta = Math.hypot(dx_pix, dy_pix);
        anim_xpix_delta = (float)dx_pix;
        anim_ypix_delta = (float)dy_pix;

        // Example: for 5000 px, scale_f is 0.8, so the center jumps 80% of the way and 1000 px
        // remain to animate.
        if(pix_delta > 1000) {
            // jump ahead, animate only the last 1000 pixels
            double scale_f = (pix_delta - 1000)/pix_delta;

            centerLat += scale_f * anim_lat_delta;
            centerLon += scale_f * anim_lon_delta;
            anim_lat_delta *= (1 - scale_f);
            anim_lon_delta *= (1 - scale_f);
            pix_delta = 1000.0;
            anim_xpix_delta *= (1 - scale_f);
            anim_ypix_delta *= (1 - scale_f);
        }

        // shortest turn [-180 .. +180]
        float angle_delta = angle - rotation;
        if(angle_delta > +180) angle_delta -= 360;
        if(angle_delta < -180) angle_delta += 360;

        // Nothing to animate: only a redraw.
        if(zoom_delta == 0 && pix_delta < 1 && Math.abs(angle_delta) < 1) {
            postInvalidate();
            return;
        }

        // example delta = 120 pixels => 3 steps
        anim_step_num = (int)(pix_delta / 38);

        // angle delta: 5 degrees per step
        int angle_steps = (int)(Math.abs(angle_delta)/5 + 0.5);
        if(angle_steps > anim_step_num) anim_step_num = angle_steps;

        // A pure pan takes 5..50 steps; any zoom change takes exactly 20.
        if(zoom_delta == 0) {
            if(anim_step_num > 50) anim_step_num = 50;
            if(anim_step_num < 5) anim_step_num = 5;
        } else {
            anim_step_num = 20;
        }

        anim_step = 0;
        anim_rotate_delta = angle_delta / anim_step_num;

        anim_zoom_f = 1;
        anim_zoom_delta = 0;
        anim_zoom_target = zoomLevel;

        // Zooming in, anim_zoom_f goes from 1 to 2 over the steps; zooming out, -0.5/20 per step
        // takes it to 0.5, one level.
        if(zoom_delta > 0) {
            anim_zoom_delta = 1.0f / anim_step_num;  // +1 zoom step within anim_step_num
            anim_zoom_target = zoomLevel + 1;
        }
        if(zoom_delta < 0) {
            anim_zoom_delta = -0.5f / anim_step_num; // -1 zoom step within 2 * anim_step_num
            anim_zoom_target = zoomLevel - 1;
        }

        anim_lat_delta /= anim_step_num;
        anim_lon_delta /= anim_step_num;
        anim_xpix_delta /= anim_step_num;
        anim_ypix_delta /= anim_step_num;
        postInvalidate();
    }

    public void animateTo(double lat, double lon, int zoom) {
        animateTo(lat, lon, zoom, rotation);
    }

    public void animateTo(double lat, double lon) {
        animateTo(lat, lon, -1);    // no zoom change
    }

    public void animateTo() {
        animateTo(centerLat, centerLon, zoomLevel, rotation);
    }

    public void animateTo(Location l, int zoom, float angle) {
        animateTo(l.getLatitude(), l.getLongitude(), zoom, angle);
    }

    public void animateTo(Location l, int zoom) {
        animateTo(l.getLatitude(), l.getLongitude(), zoom);
    }

    public void animateTo(Location l) {
        animateTo(l.getLatitude(), l.getLongitude());
    }

    /**
     * Updates the status line, lets drawTiles repaint if needed and draws the buffer with drag and
     * pinch applied. During an animation it draws the buffer again on top with the animation's
     * scale and shift, then advances one step and invalidates for the next frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        update_status_line();

        drawTiles();

        // Centers the scaled buffer in the view and shifts it by the drag: a 1080 px view with a
        // 3840 px buffer gives bx = -1380.
        float bx = (mapWidth  - bufWidth*zoom_f) / 2 + drag_off_x;
        float by = (mapHeight - bufHeight*zoom_f) / 2 + drag_off_y;

        canvas.save();
        canvas.rotate(-rotation, mapWidth/2, mapHeight/2);
        canvas.scale(zoom_f, zoom_f, bx, by);
        canvas.drawColor(Color.rgb(180, 180, 180));

        drawBuffer(canvas, bx, by);
        canvas.restore();

        drawCrossHairs(canvas);

        // While tiles are missing and the map is at rest, it redraws every 250 ms so downloaded
        // tiles appear.
        if(missing_tiles > 0 && drag_off_x == 0 && drag_off_y == 0) postInvalidateDelayed(250);

        // With no animation, a pending callback runs here once.
        if (anim_step_num == 0) {
            if (animFinish != null) {
                animFinish.run();
                animFinish = null;
            }
            return;
        }

        float bx_a = (mapWidth  - bufWidth*anim_zoom_f) / 2;
        float by_a = (mapHeight - bufHeight*anim_zoom_f) / 2;
        // The per-step pixel shift is halved while zooming out, doubled while zooming in and
        // unscaled for a pure pan.
        if     (anim_zoom_delta < 0) { bx_a -= 0.5 * anim_step * anim_xpix_delta; by_a -= 0.5 * anim_step * anim_ypix_delta; }
        else if(anim_zoom_delta > 0) { bx_a -= 2.0 * anim_step * anim_xpix_delta; by_a -= 2.0 * anim_step * anim_ypix_delta; }
        else                         { bx_a -= anim_step * anim_xpix_delta;       by_a -= anim_step * anim_ypix_delta; }

        canvas.save();
        canvas.rotate(-rotation, mapWidth/2, mapHeight/2);
        canvas.scale(anim_zoom_f, anim_zoom_f, bx_a, by_a);
        canvas.drawColor(Color.rgb(180, 180, 180));
        drawBuffer(canvas, bx_a, by_a);
        canvas.restore();

        drawCrossHairs(canvas);

        anim_zoom_f += anim_zoom_delta;
        // Rotation is skipped on step 0, so steps 1..anim_step_num add exactly the whole angle.
        if(anim_step > 0) rotation += anim_rotate_delta;

        // last animation step?
        if(anim_step++ == anim_step_num) {
            setZoomLevel(anim_zoom_target);
            rotationMatrix.setRotate(rotation, mapWidth/2, mapHeight/2);
            centerLat += anim_step_num * anim_lat_delta;
            centerLon += anim_step_num * anim_lon_delta;
            anim_reset();
            if(animFinish != null) {
                animFinish.run();
                animFinish = null;
            }
        }

        // One more frame always follows, drawn at rest after the reset.
        invalidate();   // next step (animation)
    }

    public boolean isSatellite() {
        return tileSource.equals("GMap Satellite");
    }

    boolean nightMode = false;

    public boolean isNightMode() {
        return nightMode;
    }

    /**
     * Fills lat[0]/lon[0] with the south-west and lat[1]/lon[1] with the north-east corner of the
     * view, ignoring rotation and drag.
     */
    public void windowCoords(double[] lat, double[] lon) {
        double center_x = projection.longitudeToPixelX(centerLon);
        double center_y = projection.latitudeToPixelY(centerLat);
        lon[0] = projection.pixelXToLongitude(center_x - mapWidth/2);
        lon[1] = projection.pixelXToLongitude(center_x + mapWidth/2);
        lat[0] = projection.pixelYToLatitude(center_y + mapHeight/2);
        lat[1] = projection.pixelYToLatitude(center_y - mapHeight/2);
    }

    /**
     * Gives buffer coordinates, with the center at the buffer's middle, which matches the
     * translated canvas overlays draw on: the center of a 2560 x 3584 buffer maps to (1280, 1792).
     */
    public void toPixels(double lat, double lon, Point result) {
        double center_x = projection.longitudeToPixelX(centerLon);
        double center_y = projection.latitudeToPixelY(centerLat);
        double x = projection.longitudeToPixelX(lon);
        double y = projection.latitudeToPixelY(lat);
        x -= center_x - bufWidth/2;
        y -= center_y - bufHeight/2;
        result.x = (int)(x + 0.5);
        result.y = (int)(y + 0.5);
    }

    public void toPixels(Location l, Point result) {
        if(l==null) return;
        toPixels(l.getLatitude(), l.getLongitude(), result);
    }

    /**
     * Takes view coordinates from the top-left corner, ignoring rotation and drag, and returns a
     * new Location with provider "map".
     */
    public Location fromPixels(int x, int y) {
        double center_x = projection.longitudeToPixelX(centerLon);
        double center_y = projection.latitudeToPixelY(centerLat);
        double lon = projection.pixelXToLongitude(center_x - mapWidth/2 + x);
        double lat = projection.pixelYToLatitude(center_y - mapHeight/2 + y);
        Location geo_point = new Location("map");

        geo_point.setLatitude(lat);
        geo_point.setLongitude(lon);
        return geo_point;
    }

    public float metersToEquatorPixels(float meters){
        return projection.meterToPixels(meters);
    }

    /**
     * Zeroing the recorded tile origin forces drawTiles to repaint the buffer on the next draw.
     */
    public void refresh() {
        buffer_tile_x = 0;
        buffer_tile_y = 0;
        postInvalidate();
    }

    /**
     * Returning null means no crosshair label is drawn.
     */
    public String centerLabel(double lat, double lon) { return null; }

    /**
     * startRadarAnimation needs this to return a dialog.
     */
    public MyProgressDialog newProgressDialog() { return null; }

    public boolean isStreetView() { return false; }

    public void setStreetView(boolean b) { }

    public boolean isTraffic() { return false; }

    public void setTraffic(boolean b) { }

    public void showToast(String s) { }

    public void setText1(String s, int c) { }

    public void setText2(String s, int c) { }

    /**
     * Returning false cancels downloadTiles; the default lets it continue.
     */
    public boolean showProgress(int id, int value) { return true; }

    /**
     * Returning true consumes the event before drag handling.
     */
    public boolean touchEventHandler(MotionEvent event) { return false; }

    public void dragStartHandler() { }

    public void dragEndHandler() { }

    public void writeLog(String s) { }

    /**
     * The callback runs once, at the end of the next animation or on the next draw if none is
     * running.
     */
    public void setAnimFinish(Runnable finish) {
        animFinish = finish;
    }

}
