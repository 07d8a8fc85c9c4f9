/*
 * Read-only device facts: the SDK version is an int, and every other fact is a string.
 */
package com.ixroto.kandy.d.device;

/**
 * Facts about this device.
 */
public interface DeviceInfoProvider {

    String getNativeDeviceId();

    String getModel();

    String getOsVersion();

    int getSdkVersion();

    String getPackageName();

    String getPlatform();
}
