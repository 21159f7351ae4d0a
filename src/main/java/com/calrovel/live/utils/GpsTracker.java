package com.calrovel.live.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

/**
 * The device's last known position, read once when created: coordinates and the city it is in.
 * Without a position (or the permission for it) the coordinates are 0 and the address is "".
 */
public class GpsTracker {
    private final Context context;
    private Location location;

    public GpsTracker(Context context) {
        this.context = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (location == null) location = manager.getLastKnownLocation(provider);
            }
        } catch (SecurityException noPermission) {
            location = null;
        }
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public String getAddress() {
        if (location == null) return "";
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() || found.get(0).getLocality() == null ? "" : found.get(0).getLocality();
        } catch (Exception e) {
            return "";
        }
    }
}
