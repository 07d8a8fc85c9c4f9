// Stand-in for the Baidu location SDK (not served by Maven Central): receives the positions.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
