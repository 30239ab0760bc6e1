/*
 * Joins the street and city typed into the address dialog into one query such as "Main Street 1,
 * Springfield" and asks the geocoder for at most one match. A hit moves the map overlay's centre
 * there. A miss or a failed lookup shows a toast in the activity's language instead.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

/**
 * The address dialog's Search button: centres the map on the first place that the geocoder finds
 * for street and city.
 */
class AddressSearchListener implements DialogInterface.OnClickListener {
	final WayPointMapActivity activity;
	final EditText streetBox;
	final EditText cityBox;
	final Geocoder geocoder;

	AddressSearchListener(WayPointMapActivity activity, EditText streetBox, EditText cityBox, Geocoder geocoder) {
		this.activity = activity;
		this.streetBox = streetBox;
		this.cityBox = cityBox;
		this.geocoder = geocoder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String address = streetBox.getText() + ", " + cityBox.getText();
		List<Address> hits = null;
		try {
			hits = geocoder.getFromLocationName(address, 1);
		} catch (Exception e) { }

		// A thrown exception leaves hits null, so a failed lookup and an empty result end in the
		// same "not found" message.
		if (hits == null || hits.isEmpty()) {
			String notFound = activity.language.equals("Deutsch") ? "Adresse nicht gefunden: " : "Address not found: ";
			Toast.makeText(activity, notFound + address, Toast.LENGTH_LONG).show();
			return;
		}
		activity.overlay.setCenter(hits.get(0).getLatitude(), hits.get(0).getLongitude(), true);
	}
}
