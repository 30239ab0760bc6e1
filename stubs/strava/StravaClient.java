// Stand-in for the Strava sign-in and athlete service, which can't be had here: it never signs in.
package strava;

import android.content.Context;

/**
 * loadAthlete leaves the athlete as it is and getAccessToken() answers null (the load failed),
 * with or without a token.
 */
public class StravaClient {

	public static final String NOT_AVAILABLE = "Strava is not available in this build";

	final Context context;
	final String token;
	String accessToken = null, errorMessage = "";

	public StravaClient(Context context, String token) {
		this.context = context;
		this.token = token;
	}

	/**
	 * Would fill athlete with first name, last name and expiry.
	 */
	public void loadAthlete(String[] athlete) {
		accessToken = null;
		errorMessage = NOT_AVAILABLE;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
