/*
 * Keeps an in-memory archive of GPS fixes and passes each fix to whichever ServiceCallbacks is
 * registered, while clients in the same process reach the instance through LocalBinder. onCreate
 * fetches the LocationManager and registers the listener for the current mode. setOption changes
 * the mode by removing the listener, storing the new index and registering again. The mode index
 * picks both the request interval from MODE_INTERVALS and the display name from mode_app_list.
 * Fixes update speed and the archive even while no callbacks are set.
 */
package ru.dalvinia.m.mt.entity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.dalvinia.m.mt.R;

/**
 * Tracks the position from GPS and hands each fix to the registered ServiceCallbacks. It is
 * started as well as bound, so it keeps tracking after the activity unbinds.
 */
public class MyService extends Service {
    /**
     * Milliseconds between position requests for each mode, by index of mode_app_list. Mode 0
     * requests nothing.
     */
    private static final long[] MODE_INTERVALS = {0, 60000, 10000, 1000};

    /**
     * Returned by onBind, so a bound client can call getService and work with this instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private ServiceCallbacks callbacks;
    private LocationManager locationManager;
    /**
     * Index into MODE_INTERVALS and mode_app_list; 2 means a fix is requested every 10000 ms from
     * onCreate on.
     */
    private int mode = 2;
    /**
     * Last speed as whole km/h text, starting at "0", so getSpeed has an answer before the first
     * fix or with no screen attached.
     */
    private String speed = "0";
    /** Points recorded since the service started: date, latitude, longitude, speed. */
    private final List<String[]> archive = new ArrayList<String[]>();

    /**
     * Runs once per GPS fix; a fix at 10 m/s gives round(10 * 3.6) = 36, stored as "36".
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // getSpeed is in m/s; the screen shows whole km/h.
            speed = String.valueOf(Math.round(location.getSpeed() * 3.6f));
            // getTime is epoch milliseconds, and the default time zone decides the hours written.
            String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
                    .format(new Date(location.getTime()));
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Rows keep the order date, latitude, longitude, speed; the list only grows while the
            // service lives.
            archive.add(new String[] {date, String.valueOf(latitude), String.valueOf(longitude), speed});
            // Marker first, then camera, speed and the archive count, which already includes this
            // fix.
            if (callbacks != null) {
                callbacks.setUpMap(latitude, longitude, date, speed);
                callbacks.setCamera(latitude, longitude);
                callbacks.setTextSpeed(speed);
                callbacks.setTextSizeArchive(String.valueOf(archive.size()));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before requestUpdates, setOption or onDestroy, which all use it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        requestUpdates();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed; the intent is not read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Removing the listener first stops fixes from reaching the archive or callbacks after
        // destruction.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    /** The screen to update; null clears it. */
    public void setCallbacks(ServiceCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public String getSpeed() {
        return speed;
    }

    public String getMode() {
        // Throws if mode is outside the bounds of mode_app_list.
        return getResources().getStringArray(R.array.mode_app_list)[mode];
    }

    /** Switches to mode option, an index of mode_app_list. */
    public void setOption(int option) {
        // Removing before registering keeps a single registration with the new interval; for
        // option 0 none remains, so fixes stop.
        locationManager.removeUpdates(locationListener);
        mode = option;
        requestUpdates();
        if (callbacks != null) {
            callbacks.setTextMode(getMode());
        }
    }

    private void requestUpdates() {
        // Only mode 0 has interval 0 and registers nothing; a minimum distance of 0 lets every fix
        // through at the interval.
        if (MODE_INTERVALS[mode] > 0) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MODE_INTERVALS[mode], 0, locationListener);
        }
    }
}
