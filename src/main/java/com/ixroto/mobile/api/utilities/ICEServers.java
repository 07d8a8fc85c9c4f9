package com.ixroto.mobile.api.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * ICE (STUN/TURN) server urls.
 */
public class ICEServers {
	private List<String> servers = new ArrayList<String>();

	public void addICEServer(String url) {
		servers.add(url);
	}

	public List<String> getICEServers() {
		return servers;
	}
}
