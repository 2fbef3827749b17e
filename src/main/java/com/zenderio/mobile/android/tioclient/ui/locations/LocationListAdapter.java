package com.zenderio.mobile.android.tioclient.ui.locations;

import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenderio.mobile.android.tioclient.SettingsHelper;
import com.zenderio.mobile.android.tioclient.library.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the service's payment locations, one row each with the name, the one-line address and,
 * when the user's position is known, the distance to it.
 */
public class LocationListAdapter extends BaseAdapter {

	/**
	 * For example, 2.4 km times 0.621371 is 1.49, shown as "1.5 mi".
	 */
	private static final double MILES_PER_KILOMETRE = 0.621371;

	/**
	 * The service replaces its list instead of changing it, so the list taken here stays as it was
	 * while this adapter is shown.
	 */
	private final ArrayList<PaymentLocation> paymentLocations;
	private final Location userPosition;

	public LocationListAdapter(MappingService mappingService) {
		// The position is also read only once, here. A later fix only shows in a new adapter.
		this.paymentLocations = mappingService.getMapData().paymentLocations;
		// When this is null, rows show the address without a distance.
		this.userPosition = mappingService.getMapData().getPosition();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_marker_layout, parent, false);
		}

		PaymentLocation pl = paymentLocations.get(position);
		((TextView) rowView.findViewById(R.id.title)).setText(pl.name);
		((TextView) rowView.findViewById(R.id.address)).setText(
				userPosition == null ? pl.formattedAddress : pl.formattedAddress + "\n" + formatDistance(pl));

		return rowView;
	}

	/**
	 * Kilometres when the app is set to metric units, miles otherwise; for example "2.4 km".
	 */
	private String formatDistance(PaymentLocation pl) {
		// The distance is treated as kilometres and converted to miles when needed.
		double kilometres = MappingService.calculateDistance(userPosition.getLatitude(), userPosition.getLongitude(),
				pl.address.latitude, pl.address.longitude);
		if (SettingsHelper.usesMetric()) {
			// The default locale sets the decimal mark, so this shows "2,4 km" where a comma is
			// used.
			return String.format(Locale.getDefault(), "%.1f km", kilometres);
		}
		return String.format(Locale.getDefault(), "%.1f mi", kilometres * MILES_PER_KILOMETRE);
	}

	@Override
	public int getCount() {
		return paymentLocations.size();
	}

	@Override
	public Object getItem(int position) {
		return paymentLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow a location if the list changes.
		return position;
	}
}
