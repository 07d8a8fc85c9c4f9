package com.ixroto.kandy.api.services.common;

import org.json.JSONObject;

/**
 * Result of a provisioning request: the server's answer.
 */
public interface KandyProvisionDataResponseListener {

    void onRequestSucceeded(JSONObject result);

    void onRequestFailed(int responseCode, String err);
}
