/*
 * Receives connectivity broadcasts and forwards them to registered listeners, suppressing repeats.
 * Each broadcast looks up the active network and compares its extra info with that of the previous
 * broadcast. Every listener is notified only when they differ. The last seen network is kept in a
 * field for the next comparison.
 */
package com.ixroto.kandy.d.reachability;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.ixroto.kandy.api.utils.KandyLog;

import java.util.HashSet;
import java.util.Set;

/**
 * The Class NetworkStateReceiver.
 */
public final class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Null until the first broadcast, so the first event always counts as a network change.
     */
    NetworkInfo lastNetworkInfo;
    Set<NetworkChangeListener> listeners;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Reachability.getInstance();
        NetworkInfo networkInfo = Reachability.getActiveNetworkInfo(context);

        KandyLog.d("NetworkStateReceiver", "onReceive: networkInfo: " + networkInfo);

        // only notify about network change if we are in new network
        KandyLog.d("NetworkStateReceiver", "isSameNetwork: newNetworkInfo");
        boolean isSameNetwork;
        // Any missing value (no active network, no previous network, or no extra info) counts as a
        // different network, so losing connectivity is always reported, with a null argument.
        if (networkInfo != null && lastNetworkInfo != null && networkInfo.getExtraInfo() != null) {
            KandyLog.d("NetworkStateReceiver", "isSameNetwork: newNetworkInfo: " + networkInfo
                    + " currentNetworkInfo: " + lastNetworkInfo);
            // Case-insensitive: extra info "Home" and "home" count as the same network.
            isSameNetwork = networkInfo.getExtraInfo().equalsIgnoreCase(lastNetworkInfo.getExtraInfo());
        } else {
            isSameNetwork = false;
        }

        if (isSameNetwork) {
            KandyLog.w("NetworkStateReceiver",
                "onReceive:  ignore network change event cause we are in the same network");
        } else if (listeners != null) {
            KandyLog.d("NetworkStateReceiver",
                "onReceive:  network change event received, notify listeners");
            for (NetworkChangeListener l : listeners) {
                l.onNetworkChanged(networkInfo);
            }
        }

        // Updated even when the event was suppressed or there were no listeners to notify.
        lastNetworkInfo = networkInfo;
    }

    public static boolean isConnected(final NetworkInfo activeNetwork) {
        KandyLog.d("NetworkStateReceiver", "isConnected: activeNetwork: " + activeNetwork);
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void addListener(NetworkChangeListener listener) {
        KandyLog.d("NetworkStateReceiver", "registerNetwortConnectivityChangesListener:  ");
        if (listeners == null) {
            // A HashSet, so adding the same listener twice keeps one entry, and notification order
            // is not defined.
            listeners = new HashSet<NetworkChangeListener>();
        }

        this.listeners.add(listener);
    }

    public void removeListener(NetworkChangeListener listener) {
        KandyLog.d("NetworkStateReceiver", "unregisterNetwortConnectivityChangesListener:  ");

        if (listeners != null) {
            this.listeners.remove(listener);
        }

    }

}
