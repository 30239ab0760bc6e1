/*
 * Checks an update server for a newer build of the app and installs it. Each getRemote method
 * downloads the app's text file and picks one key's value from it. startUpdate downloads the
 * package file, stores the version in the preferences when a preferences file is set, then opens
 * the system installer. The URL and app name must be set before these calls. Errors and progress
 * go to onError and onLog, which are empty here and can be overridden.
 */
package update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyratia.share.network.HttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Self-update from the update server: URL/APP.txt tells the newest build ("version=1.234",
 * "revision=r1234", "build_time=20261215120000", one a line), URL/APP.apk is that build, which
 * startUpdate hands to the package installer.
 */
public class Updater {

	static final int TIMEOUT = 10000;

	final Context context;
	final File dir;
	final String title;
	final float version;
	String appName, revision = "", url = "", prefsFile = "", query = "";

	public Updater(Context context, File dir, String app, String title, float version) {
		this.context = context;
		this.dir = dir;
		this.appName = app;
		this.title = title;
		this.version = version;
	}

	public void onError(String msg) {
	}

	public void onLog(String msg) {
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The preferences file in which startUpdate notes the version it installs (update_version).
	 */
	public void setPrefsFile(String prefsFile) {
		this.prefsFile = prefsFile;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void addQuery(String query) {
		this.query += query;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public float getRemoteVersion() {
		String v = fetchValue("version");
		try {
			// 0 covers both a missing and an unparsable version; only an unparsable one also calls
			// onError.
			return v.isEmpty() ? 0 : Float.parseFloat(v);
		} catch (NumberFormatException e) {
			onError("version: " + v);
			return 0;
		}
	}

	public String getRemoteRevision() {
		return fetchValue("revision");
	}

	public String getRemoteBuildTime() {
		return fetchValue("build_time");
	}

	/**
	 * Reads the update server's text file once and returns the line's value for key, "" when
	 * the file or the key is missing.
	 */
	String fetchValue(String key) {
		// addQuery appends fragments such as &a=1, so a leading & is dropped: the query "&a=1&b=2"
		// gives APP.txt?a=1&b=2.
		String q = query.startsWith("&") ? query.substring(1) : query;
		String u = url + "/" + appName + ".txt" + (q.isEmpty() ? "" : "?" + q);
		dir.mkdirs();
		File tmp = new File(dir, appName + ".txt.tmp");
		HttpClient client = new HttpClient(u, TIMEOUT);
		// Every call downloads the file again, so reading three keys costs three requests.
		if (!client.getFile(tmp)) {
			onError(client.getError());
			return "";
		}
		String value = "";
		try (BufferedReader r = new BufferedReader(new FileReader(tmp))) {
			String line;
			while ((line = r.readLine()) != null) {
				int i = line.indexOf('=');
				// The key is the text before the first =, and both sides are trimmed. A line with
				// nothing before the = is skipped, and a later line for the same key wins; e.g. "
				// version = 1.5" gives 1.5.
				if (i > 0 && line.substring(0, i).trim().equals(key)) value = line.substring(i + 1).trim();
			}
		} catch (Exception e) {
			onError(e.toString());
		}
		// The temporary file is deleted even after a read error, because the catch does not
		// return.
		tmp.delete();
		onLog(u + ": " + key + " = " + value);
		return value;
	}

	/**
	 * Downloads the build and starts the installer for it (which asks the user); version is the
	 * remote version, -1 for a developer build.
	 */
	public void startUpdate(boolean ask, float version) {
		onLog(title + " update " + this.version + " -> " + version + (ask ? " (ask)" : ""));
		dir.mkdirs();
		File apk = new File(dir, appName + ".apk");
		HttpClient client = new HttpClient(url + "/" + appName + ".apk", TIMEOUT);
		if (!client.getFile(apk)) {
			onError(client.getError());
			return;
		}
		// The version is stored only after a successful download, and before the installer starts.
		if (!prefsFile.isEmpty())
			context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE).edit().putFloat("update_version", version).apply();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because context need not be an activity, and starting an activity from any other
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			onError(e.toString());
		}
	}
}
