/*
 * The device's network: none, Wi-Fi or mobile.
 */
package com.ixroto.kandy.api.services.common;

/**
 * The kind of network the device is connected through.
 */
public enum ConnectionType {
    NONE, WIFI, MOBILE
}
