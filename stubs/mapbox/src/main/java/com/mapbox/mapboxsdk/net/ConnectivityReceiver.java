// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.net;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the network while at least one listener is registered and tells listeners of each change.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @SuppressLint("StaticFieldLeak")
    private static ConnectivityReceiver INSTANCE;

    private final Context context;
    private final CopyOnWriteArrayList<ConnectivityListener> listeners = new CopyOnWriteArrayList<>();
    private Boolean connected;
    private boolean registered;

    public static synchronized ConnectivityReceiver instance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ConnectivityReceiver(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return INSTANCE;
    }

    private ConnectivityReceiver(Context context) {
        this.context = context;
    }

    /**
     * Private in this stub and driven by the listener list, unlike the SDK, whose public activate
     * and deactivate keep a counter that registers the receiver on the first activate and
     * unregisters it on the matching last deactivate.
     */
    @SuppressWarnings("deprecation")
    private void activate() {
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    private void deactivate() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    public void addListener(ConnectivityListener listener) {
        listeners.add(listener);
        activate();
    }

    public void removeListener(ConnectivityListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            deactivate();
        }
    }

    /** Forces the reported state; null returns to the platform's state. */
    public void setConnected(Boolean connected) {
        this.connected = connected;
        boolean isConnected = isConnected();
        for (ConnectivityListener listener : listeners) {
            listener.onNetworkStateChanged(isConnected);
        }
    }

    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        if (connected != null) {
            return connected;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm == null ? null : cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connected != null) {
            return;
        }
        boolean isConnected = isConnected();
        for (ConnectivityListener listener : listeners) {
            listener.onNetworkStateChanged(isConnected);
        }
    }
}
