package com.ixroto.kandy.api.provisioning;

import org.json.JSONObject;

/**
 * Result of a provisioning request: the server's answer.
 */
public interface KandyHeaderEnhancementProvisionInfoResponceListener {

    void onRequestSucceeded(JSONObject result);

    void onRequestFailed(int responseCode, String err);
}
