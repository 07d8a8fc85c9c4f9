/*
 * Supplies device facts for the SDK: a stable device id, plus the model, OS version, SDK level,
 * package name and a fixed platform label. The id comes from preference storage when present.
 * Otherwise it is derived once from the IMEI, then the Wi-Fi MAC, then a random UUID. The first
 * usable value is saved under "nativeDeviceId", so later calls return the same string.
 */
package com.ixroto.kandy.d.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.platform.storage.PreferenceStore;

import java.util.UUID;

public final class DeviceInfo implements DeviceInfoProvider {

    /* Utils functions */
    private static boolean isNotEmpty(final String pString) {
        // Treats both null and "" as empty, so an empty stored or returned value falls through to
        // the next source.
        return !TextUtils.isEmpty(pString);
    }

    @Override
    public String getNativeDeviceId() {
        KandyLog.d("KandyDeviceInfo", "getNativeDeviceId: ");
        // try to retrieve from pref storage
        String deviceID = PreferenceStore.getInstance()
                .getString("nativeDeviceId", null);

        // A stored value skips every platform lookup, so whichever source won on the first call
        // keeps winning, even if permissions change later.
        if (isNotEmpty(deviceID)) {
            KandyLog.d("KandyDeviceInfo", "getNativeDeviceId:  loaded from local storage: " + deviceID);
        } else {
            final Context context = Kandy.getApplicationContext();

            final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // number one get IMEI code if permission is defined
            try {
                // Without the phone-state permission this throws SecurityException, which is
                // logged and falls through to the MAC lookup; a null or empty result also falls
                // through.
                deviceID = telephonyManager.getDeviceId();
                if (isNotEmpty(deviceID)) {
                    KandyLog.d("KandyDeviceInfo", "getNativeDeviceId:  use TelephonyManager as device Id: " + deviceID);
                    PreferenceStore.getInstance()
                            .putString("nativeDeviceId", deviceID);
                    return deviceID;
                }
            } catch (SecurityException ex) {
                KandyLog.e("KandyDeviceInfo", ex.getLocalizedMessage());
            }

            // number two try MAC address; since Android 6 apps get the same placeholder on every device
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            try {
                deviceID = wifiManager.getConnectionInfo().getMacAddress();
                // The fixed placeholder is rejected because it would give every device the same
                // id.
                if (isNotEmpty(deviceID) && !"02:00:00:00:00:00".equals(deviceID)) {
                    KandyLog.d("KandyDeviceInfo", "getNativeDeviceId:  use WifiManager MAC address as device Id: " +
                               deviceID);
                    PreferenceStore.getInstance()
                            .putString("nativeDeviceId", deviceID);
                    return deviceID;
                }
            } catch (SecurityException ex) {
                KandyLog.e("KandyDeviceInfo", ex.getLocalizedMessage());
            }

            // if we can't obtain network MAC, fall back to a random UUID
            deviceID = UUID.randomUUID().toString();

            KandyLog.d("KandyDeviceInfo", "getNativeDeviceId: generate random UUID: " + deviceID);
            PreferenceStore.getInstance()
                    .putString("nativeDeviceId", deviceID);

        }

        return deviceID;

    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getPackageName() {
        return Kandy.getApplicationContext()
                .getPackageName();
    }

    @Override
    public String getPlatform() {
        // Constant label, independent of the running device.
        return "android";
    }
}
