// Stand-in for the Mapbox Maps SDK class of the same name (the native map SDK cannot load on the JVM).
package com.mapbox.mapboxsdk.net;

public interface ConnectivityListener {
    void onNetworkStateChanged(boolean connected);
}
