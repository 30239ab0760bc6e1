/*
 * Lets the user pick a waypoint on a map and, when Apply is pressed, returns the visible map
 * center with an altitude. onCreate reads the start position, home position, zoom, language and
 * storage paths from the intent extras. It then builds a MyMapView subclass and attaches the inner
 * WayPointOverlay. On each draw the overlay paints a 3-arc-second grid, the home icon and the
 * existing waypoint's icon, and records the center of the visible area. Elevation comes from an
 * ElevationModel in two places: the map's label callback and a background thread that retries the
 * lookup for the start point. The shared touched flag decides which of the two sets the altitude
 * that Apply returns.
 */
package com.cyratia.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyratia.stracks_full.R;

import com.cyratia.share.maps.IMapOverlay;
import com.cyratia.share.maps.MyMapView;
import com.cyratia.share.system.MyThread;

import dialog.DialogBuilder;
import elevation.ElevationModel;
import utils.ActivityUtils;

import java.io.File;
import java.util.Locale;

public class WayPointMapActivity extends FragmentActivity {

	/**
	 * Draws on top of the map and keeps the position state that Apply reads. centerLat and
	 * centerLon are refreshed from the visible bounds on every draw; altitude is written by
	 * centerOn, the touch callbacks and the elevation thread. A marker is drawn only when both its
	 * latitude and longitude are nonzero, so 0.0 means no marker.
	 */
	class WayPointOverlay implements IMapOverlay {

		Bitmap pointIcon;
		Bitmap homeIcon;
		MyMapView map;
		Paint paint;
		double centerLat = 0.0;
		double centerLon = 0.0;
		double altitude = 0.0;
		double homeLat = 0.0;
		double homeLon = 0.0;
		double selectedLat = 0.0;
		double selectedLon = 0.0;
		/**
		 * Upper limit, in grid steps, on the visible latitude span for which the grid is drawn.
		 * onCreate replaces this default with screenWidth / 60, so a screen 1080 px wide gives 18.
		 */
		float density = 12.0f;

		/**
		 * The activity argument is not kept; the overlay reaches the activity's fields through the
		 * inner-class link. The paint is reused for every grid draw, and its colour and stroke
		 * width are set on each draw.
		 */
		public WayPointOverlay(WayPointMapActivity activity, MyMapView m) {

			map = m;
			paint = new Paint();
			paint.setDither(true);
			paint.setAntiAlias(true);
			paint.setColor(Color.RED);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
		}

		@Override
		public void draw(Canvas c) {

			// Clears the flag that invalidate sets, so isInvalid reports false until the next
			// invalidate call.
			pending = false;

			// The grid is drawn only at zoom 16 or closer, and only if the visible latitude span
			// is at most density * 1.2 steps. With density 18 that is 21.6 steps, about 0.018
			// degree.
			if (map.getZoomLevel() >= 16) {

				// Half the arm length of each grid cross, in pixels. A width of 1080 gives 10 px,
				// so each cross is 20 px wide and tall, drawn with stroke width (int)(10 / 2.5 +
				// 0.5) = 4.
				int width = screenWidth / 100;

				double lon[] = new double[2];
				double lat[] = new double[2];

				computeBounds(lat, lon);

				double lonMin = lon[0];
				double lonMax = lon[1];
				double latMin = lat[0];
				double latMax = lat[1];

				double latInt = latMax - latMin;

				// grid spacing is 1/1200 degree (3 arc seconds)
				if (!((latInt / 0.0008333333333333334) > (density * 1.2f))) {

					if (map.isNightMode())
						paint.setARGB(255, 255, 255, 200);
					else
						paint.setARGB(128, 64, 64, 64);
					paint.setStrokeWidth((int) (width / 2.5 + 0.5));

					// Snapping the minimum to the nearest multiple of 1/1200 degree puts the
					// crosses on fixed geographic points, so they move with the map rather than
					// with the screen edge.
					lonMin = Math.floor(lonMin * 1200.0 + 0.5) / 1200.0;
					latMin = Math.floor(latMin * 1200.0 + 0.5) / 1200.0;

					// Row and column counts include two spare entries, which hold the extra row or
					// column that floating-point stepping can add. Each point takes 8 floats: two
					// line segments of four coordinates each.
					int noLat = (int) ((latMax - latMin) / 0.0008333333333333334 + 2.0);
					int noLon = (int) ((lonMax - lonMin) / 0.0008333333333333334 + 2.0);

					int maxLines = noLat * noLon * 4 * 2;

					int k = 0;

					float[] pts = new float[maxLines];
					Point p = new Point();
					// Each grid point yields a horizontal and a vertical segment centered on its
					// screen position. k ends as 8 times the number of points, which is the float
					// count drawLines expects.
					for (double lat0 = latMin; lat0 <= latMax; lat0 += 0.0008333333333333334)
						for (double lon0 = lonMin; lon0 <= lonMax; lon0 += 0.0008333333333333334) {

							map.toPixels(lat0, lon0, p);

							pts[k++] = p.x - width;
							pts[k++] = p.y;
							pts[k++] = p.x + width;
							pts[k++] = p.y;

							pts[k++] = p.x;
							pts[k++] = p.y - width;
							pts[k++] = p.x;
							pts[k++] = p.y + width;
						}

					c.drawLines(pts, 0, k, paint);
				}
			}

			// Runs at every zoom level. The midpoint of the visible bounds becomes the position
			// Apply returns, so panning the map changes the result without any other code updating
			// it.
			double lon[] = new double[2];
			double lat[] = new double[2];
			computeBounds(lat, lon);
			centerLon = (lon[0] + lon[1]) / 2.0;
			centerLat = (lat[0] + lat[1]) / 2.0;

			// The home icon is drawn before the waypoint icon, so the waypoint lies on top where
			// the two overlap.
			if (homeLat != 0.0 && homeLon != 0.0)
				drawMarker(c, homeLat, homeLon, homeIcon, true);

			if (selectedLat != 0.0 && selectedLon != 0.0)
				drawMarker(c, selectedLat, selectedLon, pointIcon, false);
		}

		/**
		 * Draws icon at the screen position of lat/lon. The home icon is centered on the point and
		 * recoloured through a ColorMatrix: at night red and green are scaled by 2.5 with blue and
		 * alpha kept; by day red and green are dropped, blue is kept and alpha is scaled to 0.75.
		 * Other icons use a plain Paint and are anchored at their bottom center, so an icon 20 px
		 * high sits 20 px above the point.
		 */
		public void drawMarker(Canvas c, double lat, double lon, Bitmap icon, boolean home) {

			Point p = new Point();
			map.toPixels(lat, lon, p);

			final int w = icon.getWidth();
			final int h = icon.getHeight();

			final Paint homePaint = new Paint();

			if (home) {
				if (map.isNightMode()) {
					final float matrix[] = { 2.5f, 0.0f, 0.0f, 0.0f, 0, 0.0f, 2.5f, 0.0f, 0.0f, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0, 0.0f, 0.0f, 0.0f, 1.0f,
							0 };
					homePaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
				}
				else {
					final float matrix[] = { 0.0f, 0.0f, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0, 0.0f, 0.0f, 0.0f, 0.75f,
							0 };
					homePaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
				}
			}

			p.x -= w / 2;
			if (home)
				p.y -= h / 2;
			else
				p.y -= h;

			c.drawBitmap(icon, p.x, p.y, homePaint);
		}

		/**
		 * Set by invalidate and cleared at the start of draw; isInvalid reports it.
		 */
		boolean pending = false;

		@Override
		public boolean isInvalid() {

			return pending;
		}

		@Override
		public void invalidate() {

			pending = true;
		}

		public void setCenter(double cLat, double cLon, boolean zoom) {

			centerLat = cLat;
			centerLon = cLon;

			// zoomToFit spans ±0.01 degree around the center, about 2.2 km north to south.
			if (zoom)
				map.zoomToFit(cLat - 0.01, cLon - 0.01, cLat + 0.01, cLon + 0.01);
			else
				map.setCenter(cLat, cLon);
		}

		/**
		 * Stores the location's altitude as the one Apply will return, then moves the map there.
		 * When zoom is true the map zooms to the ±0.01 degree box.
		 */
		public void centerOn(Location location, boolean zoom) {

			altitude = location.getAltitude();
			setCenter(location.getLatitude(), location.getLongitude(), zoom);
		}

		/**
		 * Fills lat and lon with {min, max}, taken from the map's top-left and bottom-right
		 * pixels. Maximum latitude comes from the top and minimum from the bottom; minimum
		 * longitude comes from the left. Both arrays need at least two entries.
		 */
		void computeBounds(double lat[], double lon[]) {

			int w = map.getWidth();
			int h = map.getHeight();

			Location topLeft = map.fromPixels(0, 0);
			Location bottomRight = map.fromPixels(w - 1, h - 1);
			lon[0] = topLeft.getLongitude();
			lon[1] = bottomRight.getLongitude();
			lat[0] = bottomRight.getLatitude();
			lat[1] = topLeft.getLatitude();
		}
	}

	/**
	 * Returns a new ARGB_8888 copy of a drawable resource in one flat colour. The matrix zeroes
	 * the source RGB and adds r, g and b as constant offsets, while the source alpha is multiplied
	 * by alpha and clamped to 255. An alpha factor of 2.5 therefore makes faint pixels of the icon
	 * more opaque.
	 */
	Bitmap tintBitmap(int imageId, int r, int g, int b, float alpha) {

		Bitmap bm = BitmapFactory.decodeResource(getResources(), imageId);

		Bitmap res = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(res);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix(new float[] { 0, 0, 0, 0, r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, alpha, 0, });
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(bm, 0, 0, paint);

		return res;
	}

	/**
	 * Hides the lock and mode buttons, tints the menu, search and home icons for night or day
	 * mode, and wires six click handlers. mapView must already exist, because the tint depends on
	 * isNightMode. The listeners read overlay only when clicked, so it may be created later.
	 */
	void setupButtons() {

		// Night mode gives RGB (255, 255, 128); day mode gives a grey of (96, 96, 96).
		final int r = mapView.isNightMode() ? 255 : 96;
		final int gr = mapView.isNightMode() ? 255 : 96;
		final int b = mapView.isNightMode() ? 128 : 96;

		ImageButton imageButton;

		imageButton = (ImageButton) findViewById(R.id.button_lock);
		imageButton.setVisibility(View.GONE);

		imageButton = (ImageButton) findViewById(R.id.button_mode);
		imageButton.setVisibility(View.GONE);

		menuButton = (ImageButton) findViewById(R.id.button_menu);
		menuButton.setImageBitmap(tintBitmap(R.drawable.overflow_grey48, r, gr, b, 2.5f));
		menuButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Opens the provider list anchored at the menu button and half the screen wide.
				// Each item carries its index in MyMapView.tileSourceNames.
				final MapProviderMenu overflowPicker = new MapProviderMenu(this, WayPointMapActivity.this);

				overflowPicker.setAnchor(menuButton);
				overflowPicker.setWidth(screenWidth / 2);
				overflowPicker.setMode(0);

				int sx = 0;

				int nProv = MyMapView.tileSourceNames.length;
				// The list stops at the first "HERE" entry when user is empty, and otherwise at
				// the first "GMap" entry. The order of MyMapView.tileSourceNames therefore decides which
				// providers are offered.
				for (int i = 0; i < nProv; i++) {
					String prov = MyMapView.tileSourceNames[i];
					if (user.equals("")) {
						if (prov.startsWith("HERE"))
							break;
					}
					else {
						if (prov.startsWith("GMap"))
							break;
					}

					overflowPicker.addItem(prov, sx, i);
				}

				overflowPicker.setAnimationStyle(R.style.animation_slide_in_out_right);
				overflowPicker.show(1, -10);
			}
		});

		searchButton = (ImageButton) findViewById(R.id.button_search);

		searchButton.setImageBitmap(tintBitmap(R.drawable.search48a, r, gr, b, 1.0f));

		searchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Builds an address dialog with prefilled street and city fields. setSelection(13)
				// puts the cursor at the end, since both prefilled strings are 13 characters long.
				// The search is handed to AddressSearchListener together with a Geocoder for this
				// activity.
				DialogBuilder addressDialogBuilder = new DialogBuilder(WayPointMapActivity.this, addressLabel);

				final EditText streetBox;
				final EditText cityBox;

				final View dialog = addressDialogBuilder.setLayout(R.layout.dialog_address);

				TextView tv = (TextView) dialog.findViewById(R.id.text_street);
				tv.setText(streetLabel);
				streetBox = (EditText) dialog.findViewById(R.id.edit_street);
				streetBox.setText("Stilfser Joch");
				streetBox.setSelection(13);
				tv = (TextView) dialog.findViewById(R.id.text_city);
				tv.setText(cityLabel);
				cityBox = (EditText) dialog.findViewById(R.id.edit_city);
				cityBox.setText("Stilfs, Italy");
				cityBox.setSelection(13);

				final Geocoder gc = new Geocoder(WayPointMapActivity.this);

				addressDialogBuilder.setPositiveButton(searchLabel,
						new AddressSearchListener(WayPointMapActivity.this, streetBox, cityBox, gc));

				addressDialogBuilder.setNegativeButton(cancelLabel, new DialogCancelListener(WayPointMapActivity.this));

				addressDialogBuilder.show();
			}
		});

		homeButton = (ImageButton) findViewById(R.id.button_home);

		homeButton.setImageBitmap(tintBitmap(R.drawable.home48, r, gr, b, 1.0f));

		homeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Does nothing when no home position came with the intent.
				if (homeLocation != null)
					overlay.centerOn(homeLocation, true);
			}
		});

		imageButton = (ImageButton) findViewById(R.id.button_zoom_out);
		imageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mapView.zoomOut();
			}
		});

		imageButton = (ImageButton) findViewById(R.id.button_zoom_in);
		imageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mapView.zoomIn();
			}
		});

		imageButton = (ImageButton) findViewById(R.id.button_zoom_fit);
		imageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Returns to the start position from onCreate with the zoom-to-fit box, not to the
				// current center.
				if (centerLocation != null)
					overlay.centerOn(centerLocation, true);
			}
		});
	}

	MyMapView mapView;
	// set by a touch on the map; the start position's elevation lookup then leaves Apply's altitude
	volatile boolean touched = false;
	WayPointOverlay overlay;

	/**
	 * Labels default to English; onCreate switches them to German when the language extra is
	 * Deutsch.
	 */
	String language = "English";
	String cancelLabel = "Cancel";
	String applyLabel = "Apply";
	String searchLabel = "Search";
	String addressLabel = "Address";
	String cityLabel = "City";
	String streetLabel = "Street";

	String waypointName = "";
	boolean newWaypoint = false;
	String user = "";
	ImageButton searchButton;
	ImageButton homeButton;
	ImageButton menuButton;
	/**
	 * Start position of the map and the target of the zoom-fit button. The background thread sets
	 * its altitude once an elevation is found.
	 */
	Location centerLocation;

	Location homeLocation;

	Display display;
	/**
	 * Display width in pixels. It scales the grid cross size, the grid density limit and the menu
	 * width.
	 */
	int screenWidth;

	/**
	 * Created with the activity on the main thread, so tasks posted from the map's text and toast
	 * callbacks run there.
	 */
	Handler handler = new Handler();

	TextView titleView;
	TextView infoLine;
	TextView coordinateLine;

	String title;
	String srtm3Path;
	File srtm3Dir;
	String mapsPath;
	File mapsDir;
	String srtm3Url;

	ElevationModel elevationSource;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.init(this);
		setContentView(R.layout.map_waypoint);
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;

		DialogBuilder.defaultStyle = 2;

		Intent intent = getIntent();

		if (intent.hasExtra("waypoint_srtm3_url"))
			srtm3Url = intent.getStringExtra("waypoint_srtm3_url");

		Bundle extras = intent.getExtras();

		double lat = 0.0;
		double lon = 0.0;
		double alt = 0.0;
		double hLat = 0.0;
		double hLon = 0.0;
		double hAlt = 0.0;

		// Default zoom when the intent has no extras. With extras, a missing waypoint_zoom key
		// gives 0, as Bundle.getInt returns.
		int zoom = 12;
		if (extras != null) {
			language = extras.getString("waypoint_language");
			waypointName = extras.getString("waypoint_name");
			newWaypoint = extras.getBoolean("waypoint_new");
			lat = extras.getDouble("waypoint_latitude", 0.0);
			lon = extras.getDouble("waypoint_longitude", 0.0);
			alt = extras.getDouble("waypoint_altitude", 0.0);
			hLat = extras.getDouble("waypoint_home_latitude", 0.0);
			hLon = extras.getDouble("waypoint_home_longitude", 0.0);
			hAlt = extras.getDouble("waypoint_home_altitude", 0.0);
			user = extras.getString("waypoint_user");
			extras.getString("waypoint_password");
			zoom = extras.getInt("waypoint_zoom");
			srtm3Path = extras.getString("waypoint_srtm3_path");
			srtm3Dir = new File(srtm3Path);
			mapsPath = extras.getString("waypoint_maps_path");
			mapsDir = new File(mapsPath);
		}

		// A home position exists when either coordinate is nonzero, while the overlay draws its
		// icon only when both are.
		homeLocation = null;
		if (hLat != 0.0 || hLon != 0.0) {
			homeLocation = new Location(LocationManager.GPS_PROVIDER);
			homeLocation.setLatitude(hLat);
			homeLocation.setLongitude(hLon);
			homeLocation.setAltitude(hAlt);
		}

		if (language.equals("Deutsch")) {
			cancelLabel = "Abbrechen";
			applyLabel = "Übernehmen";
			searchLabel = "Suchen";
			addressLabel = "Adresse";
			cityLabel = "Stadt";
			streetLabel = "Straße";
		}

		// A new waypoint gets a fixed title, and any name starting with Home is shown as Home;
		// other waypoints keep their own name. centerLabel appends the coordinates to this title.
		if (newWaypoint)
			title = "Waypoint";
		else {
			if (waypointName.startsWith("Home"))
				title = "Home";
			else
				title = waypointName;
		}

		Button b;
		b = (Button) findViewById(R.id.button_cancel);
		b.setText(cancelLabel);
		b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});

		b = (Button) findViewById(R.id.button_select);
		b.setText(applyLabel);
		b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Returns the overlay's current center, refreshed on every draw, with the
				// overlay's altitude, the unchanged waypoint name and a selected flag.
				Intent position = new Intent();
				Location location = new Location("map");
				location.setLatitude(overlay.centerLat);
				location.setLongitude(overlay.centerLon);
				location.setAltitude(overlay.altitude);
				position.putExtra("waypoint_latitude", location.getLatitude());
				position.putExtra("waypoint_longitude", location.getLongitude());
				position.putExtra("waypoint_altitude", location.getAltitude());
				position.putExtra("waypoint_name", waypointName);
				position.putExtra("waypoint_selected", true);
				setResult(RESULT_OK, position);
				finish();
			}
		});

		// Without extras the activity is a plain map viewer, and neither Cancel nor Apply is
		// shown.
		if (extras == null) {
			b.setVisibility(View.GONE);
			b = (Button) findViewById(R.id.button_cancel);
			b.setVisibility(View.GONE);
		}

		// Create the View.
		LinearLayout root = (LinearLayout) findViewById(R.id.map_container);
		ViewGroup inflatedLayout = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_map, null);
		root.addView(inflatedLayout, 0);

		LinearLayout linearLayout = (LinearLayout) inflatedLayout.findViewById(R.id.map_linear_layout);

		Runtime.getRuntime().maxMemory();

		titleView = (TextView) findViewById(R.id.title);
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff5070a8, 0xff003050, 0xff204080 });
		titleView.setBackground(gradient);
		titleView.setText(title);
		infoLine = (TextView) findViewById(R.id.textview1);
		coordinateLine = (TextView) findViewById(R.id.textview2);

		// Subclass that routes the map's callbacks into this activity. Text updates and toasts are
		// posted to the handler, and the center label adds coordinates to the title and returns an
		// elevation text. Every touch sets the altitude and the touched flag first.
		mapView = new MyMapView(this, "OSM Road", mapsDir) {

			private View.OnTouchListener touchHandler = new WayPointTouchHandler(this);

			@Override
			public void showToast(final String text) {

				handler.post(new MapMessageTask(WayPointMapActivity.this, text));
			}

			@Override
			public void setText1(final String text, final int color) {

				handler.post(new DownloadStatusTask(this, color, text, 0));
			}

			@Override
			public void setText2(final String text, final int color) {

				handler.post(new DownloadStatusTask(this, color, text, 1));
			}

			@Override
			public String centerLabel(double lat, double lon) {

				// Builds the text for the map center. The coordinates go to the title with five
				// decimals, for example 47.12345 / 11.54321. The return value is the rounded
				// elevation, such as 1234 m, or empty when the elevation is not above zero.
				String result = "format error";

				Object[] arguments = new Object[] { lat, lon };
				try {
					result = String.format(Locale.US, "    %.5f / %.5f", arguments);
				}
				catch (Exception e) {
				}
				titleView.setText(title + result);

				double elevation = 0.0;
				if (elevationSource != null)
					elevation = elevationSource.getElevation(lat, lon);
				// After a touch, Apply returns the elevation shown here: a tap's move and a fling
				// end after the touch.
				if (touched)
					overlay.altitude = Math.max(elevation, 0.0);
				if (elevation <= 0.0)
					result = "";
				else {
					try {
						result = String.format(Locale.US, "%.0f m", elevation);
					}
					catch (Exception e) {
						result = "format error";
					}
				}

				return result;
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {

				// Uses the current center, with the drag so far, as the title line shows it.
				// Negative elevations are clamped to 0.
				double[] center = new double[2];
				getCenter(center);
				double lon = center[1];
				double lat = center[0];
				double elevation = 0.0;
				if (elevationSource != null)
					elevation = elevationSource.getElevation(lat, lon);
				if (elevation < 0.0)
					elevation = 0.0;
				overlay.altitude = elevation;
				touched = true;
				super.onTouchEvent(event);
				// Always true, so the map consumes every touch once its superclass has handled it.
				return true;
			}

			@Override
			public boolean touchEventHandler(MotionEvent m) {

				// Forwards to WayPointTouchHandler with a null view.
				return touchHandler.onTouch(null, m);
			}
		};

		setupButtons();

		// The icons are assigned right after this, before homeLat or selectedLat become nonzero,
		// so draw never needs an icon that is still missing.
		overlay = new WayPointOverlay(this, mapView);
		mapView.setOverlay(overlay);
		mapView.setZoomLevel(16);
		mapView.postInvalidate();

		overlay.homeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.home36);
		overlay.pointIcon = BitmapFactory.decodeResource(getResources(), R.drawable.wpoint_red20);

		if (homeLocation != null) {
			overlay.homeLat = homeLocation.getLatitude();
			overlay.homeLon = homeLocation.getLongitude();
		}
		overlay.density = screenWidth / 60.0f;

		linearLayout.addView(mapView, 0);

		double[] mapCenter = new double[2];
		// Without a start position, the map's own initial center is used, with altitude 0.
		if (lat == 0.0 && lon == 0.0) {
			mapView.getCenter(mapCenter);
			lat = mapCenter[0];
			lon = mapCenter[1];
			alt = 0.0;
		}

		centerLocation = new Location("map");
		centerLocation.setLatitude(lat);
		centerLocation.setLongitude(lon);
		centerLocation.setAltitude(alt);

		// Only an existing waypoint that is not Home gets the red marker at its stored position.
		// Its stored altitude becomes the default that Apply returns.
		if (!newWaypoint && !waypointName.startsWith("Home")) {
			overlay.selectedLat = centerLocation.getLatitude();
			overlay.selectedLon = centerLocation.getLongitude();
			overlay.altitude = centerLocation.getAltitude();
		}

		// Built from the SRTM3 directory and URL taken from the intent, and from the start
		// position.
		elevationSource = new ElevationModel(srtm3Dir, centerLocation, srtm3Url);

		elevationSource.setVerbose(false);

		mapView.setZoomLevel(zoom);
		mapView.postInvalidate();
		// Moves the map to the start position without zoom-to-fit, and copies the start altitude
		// into the overlay.
		overlay.centerOn(centerLocation, false);

		// Looks up the start position's elevation off the UI thread. postInvalidate is used
		// because it may be called from any thread.
		new MyThread() {

			@Override
			public void run() {

				// UNKNOWN marks "no elevation yet". The lookup is retried up to 10 times, 500 ms
				// apart, so for about 5 s. If it never succeeds, the altitude is left unchanged.
				int nTries = 10;
				double altitude = ElevationModel.UNKNOWN;
				while (nTries-- > 0 && altitude == ElevationModel.UNKNOWN) {
					try {
						Thread.sleep(500);
					}
					catch (InterruptedException e) {
					}
					altitude = elevationSource.fetchElevation(centerLocation);
				}
				if (altitude != ElevationModel.UNKNOWN) {
					centerLocation.setAltitude(altitude);
					// After a touch, Apply keeps the elevation of the point the touch chose.
					if (!touched) overlay.altitude = altitude;
					mapView.postInvalidate();
				}
			}
		}.start();
	}
}
