/*
 * Delivers one location to a callback: a recent cached fix, a fix from a single provider request,
 * or a placeholder when permission or providers are missing or the timeout passes. The constructor
 * makes the request. A Timer starts only when an update is pending; its task refreshes an optional
 * progress dialog every quarter second and delivers the placeholder once the timeout is exceeded.
 * For pending requests, onLocationFound is the single exit, guarded by located under the instance
 * lock, so the callback runs once even if the fix and the timeout race. On the immediate paths the
 * callback runs inside the constructor.
 */
package com.eldato.android;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import app.dialog.client.GeoPointDetail;

import com.eldato.android.resources.DrawableRes;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Requests a single location fix, falling back to a placeholder location
 * when none arrives before the timeout.
 */
public class LocationFetcher {

    /**
     * Holds the last real fix for all instances.
     */
    private static class LocationCache {
        private GeoPointDetail location = LocationFetcher.fallbackLocation();
        private long timestamp = 0;

        private synchronized void store(GeoPointDetail location) {
            this.location = location;
            this.timestamp = System.currentTimeMillis();
        }

        private synchronized GeoPointDetail get() {
            // A stored fix is served for two minutes (120000 ms). The starting timestamp of 0
            // makes the initial placeholder stale, so it is never returned.
            boolean freshCache = System.currentTimeMillis() - this.timestamp < 2 * 60 * 1000;
            return freshCache ? location : null;
        }
    }

    public interface LocationCallback {
        void onLocation(GeoPointDetail location);
    }

    private static LocationCache lastLocationCache = new LocationCache();
    private class TimeoutTask extends TimerTask {

        private long startTime = System.currentTimeMillis();

        @Override
        public void run() {
            // Seconds are truncated, so with a 10-second timeout the placeholder goes out at the
            // first tick after 11 whole seconds, not after 10.
            int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            if (seconds > timeoutSeconds) {
                onLocationFound(fallbackLocation());
            } else {
                // This uses the same lock as showProgress, which may create the dialog while this
                // task is running.
                synchronized (LocationFetcher.this) {
                    if (progressDialog != null)
                        progressDialog.setProgress(seconds);
                }
            }
        }
    }

    private Context context;

    private LocationCallback callback;

    private LocationManager locationManager;

    private LocationListener listener;

    private Timer timer;

    private ProgressDialog progressDialog;

    private boolean located;

    private int timeoutSeconds;

    public LocationFetcher(Context context, LocationCallback callback, int timeoutSeconds) {
        this.context = context;
        this.callback = callback;
        this.timeoutSeconds = timeoutSeconds;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (requestLocation()) {
            startTimer();
        }
    }

    private LocationListener createListener() {
        return new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                onLocationFound(toLocationResult(location));
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
    }

    /**
     * Returns true only when a single update is pending. Every other path calls the callback
     * and marks the fix located (so showProgress shows no wait) before returning.
     */
    private boolean requestLocation() {
        boolean gpsPermitted = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (gpsPermitted) {
            GeoPointDetail locationResult = lastLocationCache.get();
            if (locationResult != null) {
                callback.onLocation(locationResult);
            } else {
                List<String> providers = locationManager.getProviders(true);
                String providerName = null;
                // The network provider is preferred over GPS when both are enabled; no other
                // provider is considered.
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    providerName = LocationManager.NETWORK_PROVIDER;
                }
                else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    providerName = LocationManager.GPS_PROVIDER;
                }
                if (providerName != null) {
                    listener = createListener();
                    // The result arrives through the listener built above, which forwards it to
                    // onLocationFound.
                    locationManager.requestSingleUpdate(providerName, listener, null);
                    return true;
                }
                else {
                    callback.onLocation(fallbackLocation());
                }
            }
        } else {
            callback.onLocation(fallbackLocation());
        }
        located = true;
        return false;
    }

    private void startTimer() {
        timer = new Timer();
        // The task runs first with no delay and then every 250 ms, feeding the progress bar a
        // count of seconds up to timeoutSeconds.
        timer.schedule(new TimeoutTask(), 0, 250);
    }

    /**
     * The placeholder is recognised elsewhere by its extra "NONE", which keeps it out of the
     * cache.
     */
    public static GeoPointDetail fallbackLocation() {
        GeoPointDetail locationFix = new GeoPointDetail();
        locationFix.setAccuracy(new BigDecimal(999999999));
        locationFix.setLatitude(new BigDecimal(0));
        locationFix.setLongitude(new BigDecimal(0));
        locationFix.setExtra("NONE");
        return locationFix;
    }

    public synchronized void showProgress() {
        if (!located) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Location");
            progressDialog.setMessage("Waiting on location");
            progressDialog.setCancelable(false);
            progressDialog.setIcon(DrawableRes.gps_72);
            // The maximum is in seconds to match the progress that TimeoutTask sets.
            progressDialog.setMax(timeoutSeconds);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }
    }

    private static GeoPointDetail toLocationResult(Location location) {
        GeoPointDetail locationFix = new GeoPointDetail();
        locationFix.setAccuracy(new BigDecimal(location.getAccuracy()));
        locationFix.setLatitude(new BigDecimal(location.getLatitude()));
        locationFix.setLongitude(new BigDecimal(location.getLongitude()));
        locationFix.setExtra(location.getProvider());
        return locationFix;
    }

    private synchronized void onLocationFound(GeoPointDetail location) {
        // located drops whichever of the fix and the timeout comes second. Cancelling the timer
        // and removing the listener stops either from firing again.
        if (!located) {
            located = true;
            timer.cancel();
            locationManager.removeUpdates(listener);
            // Only a real fix is stored; the fallback ("NONE") would be served as fresh for two
            // minutes.
            if (!"NONE".equals(location.getExtra())) lastLocationCache.store(location);
            callback.onLocation(location);
            // The dialog exists only if showProgress ran before this point; it is dismissed after
            // the callback.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

}
