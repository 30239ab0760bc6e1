/*
 * Reads heights from SRTM3 tile files. tileFile maps a position to its tile's file name,
 * getElevation interpolates the four samples around the position, reading each from the file, and
 * fetchElevation first downloads a missing tile. Each call opens the tile again; the only shared
 * state is the folder, the URL and the verbose flag.
 */
package elevation;

import android.location.Location;
import android.util.Log;

import com.cyratia.share.network.HttpClient;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * Heights from SRTM3 tiles in one folder. A tile covers one degree of latitude and longitude and
 * is named after its south-west corner (N46E010.hgt): 1201 x 1201 heights in metres, big-endian
 * signed 16 bit, on a 3 arc-second grid, rows from north to south, columns from west to east.
 */
public class ElevationModel {
	static final int SIZE = 1201;
	public static final double UNKNOWN = -9999.0;

	File srtm3Dir;
	String srtm3Url;
	boolean verbose = false;

	/**
	 * Missing tiles are fetched from srtm3Url (the tile's file name is appended); with none, only
	 * the tiles in the folder are read. The start position (center) needs nothing in advance.
	 */
	public ElevationModel(File srtm3Dir, Location center, String srtm3Url)
	{
		this.srtm3Dir = srtm3Dir;
		this.srtm3Url = srtm3Url;
	}

	public void setVerbose(boolean b)
	{
		verbose = b;
	}

	File tileFile(double lat, double lon)
	{
		// Math.floor picks the south-west corner for negative values too: latitude -33.5 and
		// longitude 151.2 give S34E151, and 46.5 and 10.25 give N46E010.
		int south = (int) Math.floor(lat);
		int west = (int) Math.floor(lon);
		return new File(srtm3Dir, String.format(Locale.US, "%s%02d%s%03d.hgt",
				south < 0 ? "S" : "N", Math.abs(south), west < 0 ? "W" : "E", Math.abs(west)));
	}

	/**
	 * The height interpolated between the four grid points around the position, or UNKNOWN when
	 * its tile is not in the folder.
	 */
	public double getElevation(double lat, double lon)
	{
		File file = tileFile(lat, lon);
		if (!file.exists()) return UNKNOWN;
		// Column counted from the west edge and row from the north edge, 1200 steps per degree.
		// Example: 46.25, 10.5 give x 600, y 900. Clamping x0 and y0 to 1199 keeps x0 + 1 inside
		// the tile; on the edge the fraction becomes 1.
		double x = (lon - Math.floor(lon)) * (SIZE - 1);
		double y = (Math.floor(lat) + 1 - lat) * (SIZE - 1);
		int x0 = Math.min((int) x, SIZE - 2);
		int y0 = Math.min((int) y, SIZE - 2);
		double fx = x - x0, fy = y - y0;
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			// Blends along x in the upper and the lower row, then between the two rows along y.
			double north = height(in, x0, y0) * (1 - fx) + height(in, x0 + 1, y0) * fx;
			double south = height(in, x0, y0 + 1) * (1 - fx) + height(in, x0 + 1, y0 + 1) * fx;
			return north * (1 - fy) + south * fy;
		} catch (IOException e) {
			if (verbose) Log.v("sTracksLog", "srtm3: " + e);
			return UNKNOWN;
		}
	}

	short height(RandomAccessFile in, int x, int y) throws IOException
	{
		// Two bytes per sample, row by row: x 600, y 900 sits at 2 × (900 × 1201 + 600) = 2163000;
		// readShort reads big-endian.
		in.seek(2L * (y * SIZE + x));
		return in.readShort();
	}

	/**
	 * Like getElevation, but first downloads the position's tile when it is missing.
	 */
	public double fetchElevation(Location location)
	{
		File file = tileFile(location.getLatitude(), location.getLongitude());
		if (!file.exists() && srtm3Url != null) {
			file.getParentFile().mkdirs();
			// Blocks the calling thread. A failed download is logged only with verbose on, and
			// getElevation then returns UNKNOWN because the tile is still missing.
			HttpClient client = new HttpClient(srtm3Url + "/" + file.getName(), 30000);
			if (!client.getFile(file) && verbose) Log.v("sTracksLog", "srtm3: " + client.getError());
		}
		return getElevation(location.getLatitude(), location.getLongitude());
	}
}
