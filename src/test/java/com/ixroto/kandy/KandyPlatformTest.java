/*
 * Runs platform-facing parts of the SDK under Robolectric after initializing Kandy with the test
 * application. Settings objects read and write the shared Configuration and create download
 * folders. The device id comes from telephony, then the Wi-Fi MAC, then a random UUID, and is kept
 * in preferences. Connection type and listener fan-out are driven by simulated connectivity
 * broadcasts, and bitmap thumbnails come from a generated image. Configuration, PreferenceStore
 * and Reachability are shared singletons, so tests put back what they change: the camera mode
 * returns to back, and the stored device id is cleared between cases.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyCallSettings;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.d.device.DeviceInfo;
import com.ixroto.kandy.d.media.MediaStoreManager;
import com.ixroto.kandy.d.reachability.NetworkChangeListener;
import com.ixroto.kandy.d.reachability.Reachability;
import com.ixroto.kandy.platform.storage.PreferenceStore;
import com.ixroto.mobile.api.utilities.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KandyPlatformTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Each test starts from an SDK initialized with the Robolectric application.
        Kandy.initialize(mApp, "http://127.0.0.1:1");
    }

    @Test
    public void settingsKeptInConfigurationAndFolders() throws Exception {
        KandyCallSettings callSettings = new KandyCallSettings();
        // A new call settings object defaults to the back camera.
        assertEquals(KandyCameraInfo.FACING_BACK, callSettings.getCameraMode());
        // Setting front stores Android's CAMERA_FACING_FRONT in Configuration, and getCameraMode
        // reads it back from there.
        callSettings.setCameraMode(KandyCameraInfo.FACING_FRONT);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, Configuration.getInstance().getDefaultCameraMode());
        assertEquals(KandyCameraInfo.FACING_FRONT, callSettings.getCameraMode());
        // Restored to back so other tests see the default.
        callSettings.setCameraMode(KandyCameraInfo.FACING_BACK);
        // Camera.Size is an inner class, so it needs an enclosing Camera, which Robolectric's
        // Shadow creates without a public constructor.
        Camera.Size size = Shadow.newInstanceOf(Camera.class).new Size(640, 480);
        callSettings.setDefaultVideoResolution(size);
        // The resolution object is stored as the same instance.
        assertSame(size, Configuration.getInstance().getVideoResolution());

        // The media folder is Kandy/media under the app's external downloads folder; creating
        // KandyChatSettings makes the directory.
        File media = new File(mApp.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Kandy/media");
        KandyChatSettings chatSettings = new KandyChatSettings();
        assertEquals(media, chatSettings.getDownloadMediaPath());
        assertTrue(media.isDirectory());
        // Media is auto-downloaded only over Wi-Fi by default.
        assertEquals(ConnectionType.WIFI, chatSettings.getAudoDownloadMediaConnectionType());
        // The group path builder appends the group id to that same media folder.
        assertEquals(new File(media, "g1"), new KandyGroupSettings().getDownloadMediaPathBuilder().getDownloadFile("g1"));
        KandyGroupParams params = new KandyGroupParams();
        params.setGroupImageUri(Uri.parse("file:///team.png"));
        assertEquals(Uri.parse("file:///team.png"), params.getImageUri());
    }

    @Test
    public void settingsFallbacksAndLimits() throws Exception {
        // A stored value matching neither camera facing constant reads as FACING_FRONT.
        Configuration.getInstance().setDefaultCameraMode(7);
        assertEquals(KandyCameraInfo.FACING_FRONT, new KandyCallSettings().getCameraMode());
        Configuration.getInstance().setDefaultCameraMode(Camera.CameraInfo.CAMERA_FACING_BACK);
        KandyChatSettings chatSettings = new KandyChatSettings();
        // 0 is accepted, 21 is refused, and a refused value leaves the earlier one in place.
        chatSettings.setMediaMaxSize(0);
        assertThrows(KandyIllegalArgumentException.class, () -> chatSettings.setMediaMaxSize(21));
        assertEquals(0, chatSettings.getMediaMaxSize());
        // A null group image URI is refused.
        assertThrows(KandyIllegalArgumentException.class, () -> new KandyGroupParams().setGroupImageUri(null));
    }

    @Test
    public void nativeDeviceIdFromTelephonyElseMacElseUuidKept() {
        TelephonyManager telephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony device id is used when the phone reports one.
        shadowOf(telephony).setDeviceId("356938035643809");
        assertEquals("356938035643809", new DeviceInfo().getNativeDeviceId());
        // Once found, the id is kept under "nativeDeviceId" in PreferenceStore, so it survives the
        // telephony id going away; each later case clears that key first.
        shadowOf(telephony).setDeviceId(null);
        assertEquals("356938035643809", new DeviceInfo().getNativeDeviceId());

        PreferenceStore.getInstance().putString("nativeDeviceId", null);
        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        // With no stored id and no telephony id, the Wi-Fi MAC address becomes the id.
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:42");
        assertEquals("02:00:00:00:00:42", new DeviceInfo().getNativeDeviceId());
        PreferenceStore.getInstance().putString("nativeDeviceId", null);
        // the placeholder every device reports is no id of its own
        shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
        // With the placeholder MAC the id is a random UUID.
        assertNotNull(UUID.fromString(new DeviceInfo().getNativeDeviceId()));
        PreferenceStore.getInstance().putString("nativeDeviceId", null);
        shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
        // With no MAC at all a UUID is generated, stored, and returned again by a new DeviceInfo.
        String id = new DeviceInfo().getNativeDeviceId();
        assertNotNull(UUID.fromString(id));
        assertEquals(id, new DeviceInfo().getNativeDeviceId());
    }

    /**
     * Sets a network of the given type and state as active and broadcasts the connectivity change.
     * It then idles the main looper, so receivers have run before the caller checks anything.
     */
    private NetworkInfo network(int type, boolean connected, String extraInfo) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(info).setExtraInfo(extraInfo);
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return info;
    }

    @Test
    public void connectionTypeAndNetworkChangesToListeners() {
        final List<NetworkInfo> changes = new ArrayList<NetworkInfo>();
        NetworkChangeListener listener = new NetworkChangeListener() {
            @Override
            public void onNetworkChanged(NetworkInfo networkInfo) {
                changes.add(networkInfo);
            }
        };
        final List<NetworkInfo> others = new ArrayList<NetworkInfo>();
        NetworkChangeListener other = new NetworkChangeListener() {
            @Override
            public void onNetworkChanged(NetworkInfo networkInfo) {
                others.add(networkInfo);
            }
        };
        // A disconnected network reads as NONE and a connected mobile one as MOBILE.
        network(ConnectivityManager.TYPE_MOBILE, false, null);
        assertEquals(ConnectionType.NONE, Reachability.getConnectionType());
        network(ConnectivityManager.TYPE_MOBILE, true, "cmnet");
        assertEquals(ConnectionType.MOBILE, Reachability.getConnectionType());

        // Registered only now, so the two mobile changes above are not delivered.
        Reachability.getInstance().registerListener(listener);
        Reachability.getInstance().registerListener(other);
        NetworkInfo home = network(ConnectivityManager.TYPE_WIFI, true, "\"home\"");
        assertEquals(ConnectionType.WIFI, Reachability.getConnectionType());
        // Extra info differing only in letter case is not reported as a change: the list still
        // holds just the first Wi-Fi info.
        network(ConnectivityManager.TYPE_WIFI, true, "\"HOME\"");
        assertEquals(1, changes.size());
        assertSame(home, changes.get(0));
        // A different network name is reported.
        network(ConnectivityManager.TYPE_WIFI, true, "\"office\"");
        assertEquals(2, changes.size());

        Reachability.getInstance().unregisterListener(listener);
        // The unregistered listener hears nothing more.
        network(ConnectivityManager.TYPE_MOBILE, true, "cmnet");
        assertEquals(2, changes.size());
        // the listener still registered goes on hearing of changes
        assertEquals(3, others.size());
        Reachability.getInstance().unregisterListener(other);
        // With both listeners removed, no change is delivered.
        network(ConnectivityManager.TYPE_WIFI, true, "\"home\"");
        assertEquals(3, others.size());
    }

    @Test
    public void thumbnailsAndContactImage() throws Exception {
        File file = new File(mApp.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // A 300 by 200 PNG written to the cache folder to feed the thumbnail calls.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Bitmap thumbnail = MediaStoreManager.getImageThumbnail(Uri.fromFile(file));
        // The thumbnail is 100 by 100 whatever the source's aspect ratio.
        assertEquals("100x100", thumbnail.getWidth() + "x" + thumbnail.getHeight());
        assertNotNull(MediaStoreManager.getContactImage(Uri.fromFile(file)));
        // An image file gives a contact image but no video thumbnail.
        assertNull(MediaStoreManager.getVideoThumbnail(Uri.fromFile(file)));
    }
}
