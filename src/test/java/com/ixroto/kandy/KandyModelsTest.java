/*
 * Checks the SDK's value types without a server. It covers how KandyRecord splits, validates and
 * normalizes user@domain URIs, and how conference invitees and rooms round trip through JSON. It
 * also checks that the data source provider returns the same object on every call, and how each
 * low-level call state maps to a Kandy call state. The test that sets the global session user
 * clears it again, so later code sees no logged-in user.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceActionType;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceInvitees;
import com.ixroto.kandy.api.services.mpv.KandyMultiPartyConferenceRoom;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.core.datasource.DataSourceProvider;
import com.ixroto.kandy.e.provider.KandyProvider;
import com.ixroto.kandy.internal.services.calls.KandyCall;
import com.ixroto.mobile.impl.services.call.CallState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KandyModelsTest {

    @Test
    public void recordsFromUriOrPartsNormalizedAndListed() throws Exception {
        // The URI is split at the @ into user name and domain; the two-part constructor joins them
        // back.
        KandyRecord agent = new KandyRecord("agent@calls.test");
        assertEquals("agent", agent.getUserName());
        assertEquals("calls.test", agent.getDomain());
        assertEquals("user@calls.test", new KandyRecord("user", "calls.test").getUri());
        // With no session user a bare name is left as is; once a user is set, that user's domain
        // is appended, and a name that already has a domain is kept.
        assertEquals("bob", KandyRecord.normalize("bob"));
        Kandy.getSession().setKandyUser(agent);
        assertEquals("bob@calls.test", KandyRecord.normalize("bob"));
        assertEquals("bob@b.test", KandyRecord.normalize("bob@b.test"));
        Kandy.getSession().setKandyUser(null);
        // Null entries are skipped when records are listed as JSON.
        assertEquals("[\"agent@calls.test\"]", KandyRecord.toJSONArray(Arrays.asList(null, agent)).toString());
    }

    /**
     * Asserts the maker throws KandyIllegalArgumentException with exactly this message.
     */
    private static void expect(String message, ThrowingRunnable maker) {
        assertEquals(message, assertThrows(KandyIllegalArgumentException.class, maker).getMessage());
    }

    @Test
    public void recordParsingRules() throws Exception {
        // A trailing @ gives an empty domain, and for "a@b@c" the domain is only the part between
        // the first and second @.
        assertEquals("", new KandyRecord("alice@").getDomain());
        assertEquals("b", new KandyRecord("a@b@c").getDomain());
        // Null, a name without @, and "@@" all fail with the same message.
        for (final String uri : new String[] {null, "alice", "@@"}) {
            expect("The uri must be in form of user@domain", () -> new KandyRecord(uri));
        }
        // The two-part constructor checks the user name and the domain separately.
        expect("Invalid username", () -> new KandyRecord(null, "d"));
        expect("Invalid user domain", () -> new KandyRecord("u", ""));
    }

    @Test
    public void conferenceModelsToJsonAndBack() throws Exception {
        // The third list, mail invitees, is null and stays null after the round trip.
        KandyMultiPartyConferenceInvitees invitees = new KandyMultiPartyConferenceInvitees(
                new ArrayList<KandyRecord>(Arrays.asList(new KandyRecord("ann@conf.test"))),
                new ArrayList<String>(Arrays.asList("+100")), null);
        // toJson wraps the lists under "invitees" and leaves out the null mail list entirely.
        JSONObject json = invitees.toJson().getJSONObject("invitees");
        assertEquals("{\"invite_by_chat\":[{\"invitee\":\"ann@conf.test\"}],\"invite_by_sms\":[{\"invitee\":\"+100\"}]}",
                json.toString());
        KandyMultiPartyConferenceInvitees back = new KandyMultiPartyConferenceInvitees();
        back.initFromJson(json);
        // getAllInvetees returns chat invitees first, then SMS invitees.
        assertEquals(Arrays.asList("ann@conf.test", "+100"), back.getAllInvetees());
        assertNull(back.getInviteByMail());

        KandyMultiPartyConferenceRoom room = new KandyMultiPartyConferenceRoom();
        // initFromString reads the conference_details object; the absent PSTN number comes back as
        // null, and the numeric pin survives the round trip.
        room.initFromString("{\"conference_details\":{\"conference_id\":\"c1\",\"ip_access\":\"7001\",\"pin_code\":1234}}");
        KandyMultiPartyConferenceRoom copy = new KandyMultiPartyConferenceRoom();
        copy.initFromJson(room.toJson());
        assertEquals("c1 7001 null 1234", copy.getConferenceId() + " " + copy.getRoomNumber() + " "
                + copy.getRoomPSTNNumber() + " " + copy.getRoomPinCode());

        // getName is camel case; fromString matches that name ignoring case, while the enum
        // constant's own name yields NONE.
        assertEquals("enableVideo", KandyMultiPartyConferenceActionType.ENABLE_VIDEO.getName());
        assertEquals(KandyMultiPartyConferenceActionType.ENABLE_VIDEO, KandyMultiPartyConferenceActionType.fromString("enablevideo"));
        assertEquals(KandyMultiPartyConferenceActionType.NONE, KandyMultiPartyConferenceActionType.fromString("ENABLE_VIDEO"));
    }

    @Test
    public void oneDataSourcePerKindTheSameEachTime() throws Exception {
        DataSourceProvider provider = KandyProvider.getInstance();
        IdentityHashMap<Object, Method> sources = new IdentityHashMap<Object, Method>();
        // Each getter is invoked twice on the provider, and both calls must return the same
        // instance.
        for (Method getter : DataSourceProvider.class.getMethods()) {
            Object source = getter.invoke(provider);
            assertSame(getter.getName(), source, getter.invoke(provider));
            // The first interface the returned object implements must be the getter's declared
            // return type.
            assertEquals(getter.getName(), getter.getReturnType(), source.getClass().getInterfaces()[0]);
            sources.put(source, getter);
        }
        // The identity map counts distinct objects by reference, so exactly 14 different data
        // sources must have been returned.
        assertEquals(14, sources.size());
    }

    @Test
    public void everyMobileCallStateMapsToItsKandyState() {
        StringBuilder mapped = new StringBuilder();
        // All values are iterated, so adding a Type constant changes the string and fails the
        // test. SESSION_PROGRESS and DIALING map to DIALING, all held states to ON_HOLD, JOINING
        // to TALKING, ANSWERING to RINGING and UNKNOWN to INITIAL.
        for (CallState.Type type : CallState.Type.values()) {
            mapped.append(type).append('=').append(KandyCall.toKandyCallState(type)).append(' ');
        }
        assertEquals("INITIAL=INITIAL SESSION_PROGRESS=DIALING IN_CALL=TALKING RINGING=RINGING ON_HOLD=ON_HOLD "
                + "REMOTELY_HELD=ON_HOLD ON_DOUBLE_HOLD=ON_HOLD JOINING=TALKING ENDED=TERMINATED DIALING=DIALING "
                + "ANSWERING=RINGING UNKNOWN=INITIAL ", mapped.toString());
    }
}
