/*
 * Tracks network connectivity for the SDK through a lazily created singleton. Static helpers read
 * the active network from ConnectivityManager and map it to WIFI, MOBILE or NONE. Listener
 * registration shares one NetworkStateReceiver. The first registration creates it and registers it
 * for connectivity broadcasts on the application context. Later registrations only add listeners,
 * and removing the last listener unregisters the receiver.
 */
package com.ixroto.kandy.d.reachability;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.utils.KandyLog;

/**
 * The Class Reachability.
 */
public final class Reachability {

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // Yields null when no network is active, which callers must handle.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    private static Reachability instance = null;

    private NetworkStateReceiver receiver;

    /** Disable constructor for singleton. */
    private Reachability() {
        KandyLog.d("KandyReachability", "initialize KandyReachability");
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized Reachability getInstance() {
        if (instance == null) {
            instance = new Reachability();
        }

        return instance;
    }

    public static ConnectionType getConnectionType() {
        NetworkInfo networkInfo =
            Reachability.getActiveNetworkInfo(Kandy.getApplicationContext());

        if (networkInfo == null) {
            return ConnectionType.NONE;
        }

        // A network that exists but is disconnected maps to NONE, as does a network of any type
        // other than Wi-Fi or mobile.
        if ((networkInfo != null)
                && networkInfo.isConnectedOrConnecting()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return ConnectionType.WIFI;

                case ConnectivityManager.TYPE_MOBILE:
                    return ConnectionType.MOBILE;

                default:
                    break;
            }
        }

        return ConnectionType.NONE;
    }

    public void registerListener(NetworkChangeListener listener) {
        KandyLog.d("KandyReachability", "registerNetwortConnectivityChangesListener:  ");
        // The receiver is registered with the system only once; later listeners share it.
        if (this.receiver == null) {
            this.receiver =
                new NetworkStateReceiver();

            this.receiver.addListener(listener);

            IntentFilter filter =
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

            Kandy.getApplicationContext()
                .registerReceiver(receiver, filter);
        } else {
            this.receiver.addListener(listener);
        }
    }

    /**
     * Removing the last listener unregisters the receiver; the next registerListener starts a fresh
     * one. While other listeners remain, the receiver keeps serving them.
     */
    public void unregisterListener(NetworkChangeListener listener) {
        KandyLog.d("KandyReachability", "unregisterNetwortConnectivityChangesListener:  ");
        if (this.receiver != null) {
            this.receiver.removeListener(listener);
            // The set is non-null here because the receiver was created through addListener.
            if (!this.receiver.listeners.isEmpty()) {
                return;
            }
            try {
                Kandy.getApplicationContext()
                    .unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                KandyLog.w("KandyReachability",
                    "unregisterNetwortConnectivityChangesListener:  reciver was not registered");
            }

            this.receiver = null;
        }
    }
}
