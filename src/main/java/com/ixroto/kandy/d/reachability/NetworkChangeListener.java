/*
 * A single-method callback contract, called once for each move to another network.
 */
package com.ixroto.kandy.d.reachability;

import android.net.NetworkInfo;

/**
 * Told when the device moves to another network (null when the network is lost).
 */
public interface NetworkChangeListener {

    void onNetworkChanged(NetworkInfo networkInfo);
}
