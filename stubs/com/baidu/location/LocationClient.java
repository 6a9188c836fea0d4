// Stand-in for the Baidu location SDK (a device service): reads the device's last known location
// from android.location.LocationManager (newest fix over all providers), looks up address and city
// with android.location.Geocoder when it answers, and delivers a BDLocation to the registered
// listeners on the main thread: posted after start() / requestLocation(), then again every scan
// span while started. With no known location it delivers nothing.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            if (location != null) {
                deliver(location);
            }
            int span = option.getScanSpan();
            if (span >= 1000) {
                handler.postDelayed(this, span);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a fix now; returns 0 when one is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(tick);
        handler.post(tick);
        return 0;
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener l : listeners) {
            l.onReceiveLocation(location);
        }
    }

    private BDLocation readLocation() {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                for (String provider : lm.getAllProviders()) {
                    Location l;
                    try {
                        l = lm.getLastKnownLocation(provider);
                    } catch (RuntimeException e) { // SecurityException, unknown provider
                        continue;
                    }
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                }
            }
        } catch (RuntimeException e) {
            best = null;
        }
        if (best == null) {
            return null;
        }
        int type = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        String city = "";
        String addr = "";
        try {
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                @SuppressWarnings("deprecation")
                List<Address> found = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    if (a.getLocality() != null) {
                        city = a.getLocality();
                    } else if (a.getSubAdminArea() != null) {
                        city = a.getSubAdminArea();
                    }
                    if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
                        addr = a.getAddressLine(0);
                    } else {
                        StringBuilder sb = new StringBuilder();
                        for (String part : new String[] {a.getAdminArea(), a.getLocality(),
                                a.getSubLocality(), a.getThoroughfare(), a.getSubThoroughfare()}) {
                            if (part != null) {
                                sb.append(part);
                            }
                        }
                        addr = sb.toString();
                    }
                }
            }
        } catch (Exception e) {
            // no address service answered: keep "" for city and address
        }
        return new BDLocation(type, best.getLatitude(), best.getLongitude(), city, addr);
    }
}
