/*
 * Implementers fill their own fields from a JSONObject and serialize back into one.
 */
package com.ixroto.kandy.core.json;

import org.json.JSONObject;

/**
 * An object that goes to JSON and back.
 */
public interface KandyJsonConvertible {

    void initFromJson(JSONObject object);

    JSONObject toJson();
}
