/*
 * Reports whether the device has an active network that is connected or connecting, through one
 * lazily created shared instance obtained with getInstance.
 */
package com.obtedor.radio6tenerife;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Network {

    // Class

    private static Network _instance = null;

    // Constructors

    private Network() {
    }

    public static Network getInstance() {
        if (_instance == null) {
            _instance = new Network();
        }
        return _instance;
    }

    public boolean checkNetwork(Context context) {
        boolean network = false;
        // A missing connectivity service or a missing active network leaves the result false; only
        // a present active network decides it.
        ConnectivityManager conectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conectManager != null) {
            NetworkInfo info = conectManager.getActiveNetworkInfo();
            if (info != null) {
                network = info.isConnectedOrConnecting();
            }
        }
        return network;
    }
}
