/*
 * Sends requests to the app's server by HTTP POST. login posts a URL-encoded form, and sendFile
 * streams a file to a path named by its kind. Both go through post, which opens one connection per
 * call and judges the result by the status code alone. The settings are read at each call, and
 * post clears the error first, so getError only ever tells why the most recent call failed.
 */
package server;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the app's own server (http://host:port/): POST /login with the form fields user,
 * password, app and version; POST /KIND?user=..&app=.. with a file as the body (KIND "crash" for
 * a crash report). HTTP 200 means done; otherwise getError() tells why.
 */
public class ServerClient {

	/**
	 * Milliseconds, applied to both connecting and reading.
	 */
	static final int TIMEOUT = 10000;

	final Context context;
	final float clientVersion;
	String host = "", appName = "", user = "", checkMode = "", error = "";
	/**
	 * The port used when setPort is never called.
	 */
	int port = 9667;

	public ServerClient(Context context, Object unused, float clientVersion) {
		this.context = context;
		this.clientVersion = clientVersion;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Passed on to the server as the query field check, e.g. "no_check".
	 */
	public void setCheckMode(String checkMode) {
		this.checkMode = checkMode;
	}

	public String getError() {
		return error;
	}

	public boolean login(String user, String password) {
		// With user "ann", password "p w" and app "x" at version 1.5, the body is
		// user=ann&password=p+w&app=x&version=1.5; the version goes in unencoded, as the float's
		// text.
		String form = "user=" + encode(user) + "&password=" + encode(password) + "&app=" + encode(appName)
				+ "&version=" + clientVersion;
		byte[] body = form.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		return post("/login", "application/x-www-form-urlencoded", body, null);
	}

	public boolean sendFile(String kind, File f) {
		String path = "/" + kind + "?user=" + encode(user) + "&app=" + encode(appName);
		// With an empty mode the check field is left out, so sendFile("crash", f) for user ann and
		// app x posts to /crash?user=ann&app=x.
		if (!checkMode.isEmpty()) path += "&check=" + encode(checkMode);
		return post(path, "application/octet-stream", null, f);
	}

	boolean post(String path, String type, byte[] body, File file) {
		error = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://" + host + ":" + port + path).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			// Closing the output stream (the try block does it) before getResponseCode makes sure
			// the whole body is sent before the status is read.
			try (OutputStream out = conn.getOutputStream()) {
				if (body != null) out.write(body);
				if (file != null) {
					try (InputStream in = new FileInputStream(file)) {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
					}
				}
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) return true;
			// Any status but 200 counts as failure, other 2xx codes included.
			error = "HTTP " + code + " " + message(conn);
			return false;
		} catch (Exception e) {
			error = e.toString();
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * The first line of the server's error answer, or its status text.
	 */
	static String message(HttpURLConnection conn) {
		// When there is no error body, the reader cannot be built, and the empty catch then falls
		// back to the status text.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"))) {
			String line = r.readLine();
			if (line != null && !line.isEmpty()) return line;
		} catch (Exception e) { }
		try {
			return conn.getResponseMessage();
		} catch (Exception e) {
			return "";
		}
	}

	static String encode(String s) {
		try {
			// A null value becomes the empty string, so the field is still sent, with no value.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
