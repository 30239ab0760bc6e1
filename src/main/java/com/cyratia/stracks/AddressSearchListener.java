/*
 * When Search is pressed, geocodes the typed street and city, then either moves the map to the
 * result or shows a toast.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import java.util.List;

/**
 * The address dialog's Search button: the map moves to the first place that the geocoder finds
 * for street and city.
 */
class AddressSearchListener implements DialogInterface.OnClickListener {
	final sTracksLayout layout;
	final EditText street;
	final EditText city;
	final Geocoder geocoder;

	AddressSearchListener(sTracksLayout layout, EditText street, EditText city, Geocoder geocoder) {
		this.layout = layout;
		this.street = street;
		this.city = city;
		this.geocoder = geocoder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Joined with a comma even when a field is empty, so no city gives "Main St, ".
		String address = street.getText() + ", " + city.getText();
		// Stays null when the geocoder throws, so a failure is reported the same way as an address
		// with no match.
		List<Address> hits = null;
		try {
			// Asks for at most one result and waits on the calling thread for the geocoder's
			// answer.
			hits = geocoder.getFromLocationName(address, 1);
		} catch (Exception e) { }
		if (hits == null || hits.isEmpty()) {
			// German text appears only when language is exactly "Deutsch"; every other setting
			// gets English.
			layout.showToast((layout.language.equals("Deutsch") ? "Adresse nicht gefunden: " : "Address not found: ") + address);
			return;
		}
		// Always zooms to level 15, whatever the current zoom.
		layout.mapView.animateTo(hits.get(0).getLatitude(), hits.get(0).getLongitude(), 15);
	}
}
