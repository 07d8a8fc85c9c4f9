/*
 * Checks how SessionParams reads a map. Missing keys give empty actions and sdp, null session
 * data, status code "0" and null ICE candidates. Keys present with null values give a null status
 * code and an empty candidate list.
 */
package com.ixroto.mobile.impl.services.call.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionParamsTest {

	@Test
	public void mapDefaultsAndParsing() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		SessionParams empty = new SessionParams(map);
		assertEquals("", empty.getActions());
		assertEquals("", empty.getSdp());
		assertNull(empty.getSessionData());
		assertEquals("0", empty.getStatusCode());
		assertNull(empty.getIceCandidates());

		// A present but null statusCode stays null, while a missing one reads as "0".
		map.put("statusCode", null);
		// retryAfter is read as a number: "3s" gives 3.0 and "2.5" gives 2.5, while "x" gives 0.0.
		map.put("retryAfter", "3s");
		map.put("iceCandidates", null);
		SessionParams filled = new SessionParams(map);
		assertNull(filled.getStatusCode());
		assertEquals(3.0, filled.getRetryAfter(), 0);
		assertTrue(filled.getIceCandidates().isEmpty());

		map.put("retryAfter", "x");
		assertEquals(0.0, new SessionParams(map).getRetryAfter(), 0);
		map.put("retryAfter", "2.5");
		assertEquals(2.5, new SessionParams(map).getRetryAfter(), 0);
	}
}
