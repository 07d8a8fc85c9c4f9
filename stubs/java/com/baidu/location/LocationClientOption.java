// Stand-in for the Baidu location SDK (not served by Maven Central): the options LocationClient reads.
package com.baidu.location;

public class LocationClientOption {

    boolean mIsNeedAddress;
    int mScanSpan;

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }
}
