/*
 * Feeds SystemBaiduLocation a GPS fix through Robolectric's LocationManager shadow and checks that
 * the stored mInfo carries both coordinates and the reverse-geocoded address. Reflection reaches
 * the system's LocationClient and then that client's Geocoder, so the geocoder's shadow can be
 * primed with an address before the fix is simulated. The test then polls until mInfo is set and
 * compares each field.
 */
package com.calroria.picctwo.system;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.LocationClient;
import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.AppTestBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SystemBaiduLocationTest extends AppTestBase {

    /**
     * Reads a private field declared on the owner's own runtime class; getDeclaredField does not
     * search superclasses, so a name declared higher up throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void keepsTheLatestPositionWithItsAddress() throws Exception {
        final SystemBaiduLocation location = SystemManager.getInstance().getSystem(SystemBaiduLocation.class);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市朝阳区建国路1号");
        address.setLocality("北京市");
        address.setAdminArea("北京");
        LocationClient client = (LocationClient) field(location, "mLocationClient");
        // The geocoder answers every lookup with this single address, which supplies the address
        // line, city and province asserted below.
        shadowOf((Geocoder) field(client, "mGeocoder")).setFromLocation(Collections.singletonList(address));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) mApp.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Polled rather than checked at once, since the update may be handled after
        // simulateLocation returns.
        waitFor("a position", () -> location.mInfo != null);

        // Coordinates come back as strings matching the doubles' decimal text, here "39.9" and
        // "116.4".
        assertEquals("39.9", location.mInfo.getLatitue());
        assertEquals("116.4", location.mInfo.getLongitude());
        assertEquals("北京市朝阳区建国路1号", location.mInfo.getAddress());
        assertEquals("北京市", location.mInfo.getCity());
        assertEquals("北京", location.mInfo.getProvince());
    }
}
