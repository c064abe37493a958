/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), a location device
 * service that cannot be had here. start() follows Android's own LocationManager (the phone's
 * fixes, GPS when the option opens it, else the network provider) and hands each fix to the
 * registered listeners later on the main thread, never inside start(). The address comes from
 * Android's Geocoder when the option asks for it. Coordinates are the phone's own: no conversion
 * to Baidu's bd09ll system is made. A provider that is switched off is reported as a failed fix
 * (null).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final LocationListener fixes = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onProviderDisabled(String provider) {
			deliver(null);
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		String provider = option.isOpenGps() ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		manager.requestLocationUpdates(provider, option.getScanSpan(), 0, fixes, Looper.getMainLooper());
		final Location last = manager.getLastKnownLocation(provider);
		if (last != null) {
			main.post(new Runnable() {
				public void run() {
					if (started) {
						deliver(last);
					}
				}
			});
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(fixes);
	}

	private void deliver(Location location) {
		BDLocation fix = location == null ? null : new BDLocation(location, address(location));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}

	private Address address(Location location) {
		if (!option.isNeedAddress() || !Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0);
		} catch (Exception e) {
			return null;
		}
	}
}
