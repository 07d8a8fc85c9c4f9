package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.json.KandyJsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A public JavaBean Object as used to group and represent a multi-party video conference room metadata.
 */
public class KandyMultiPartyConferenceRoom implements KandyJsonConvertible {

    private final static String TAG = "KandyMultiPartyConferenceRoom";

    /**
     * IP access of the conference room
     */
    private String mRoomNumber;

    /**
     * Pin code of the specified conference room
     */
    private String mRoomPinCode;

    /**
     * PSTN access number of the conference room
     */
    private String mRoomPSTNNumber;

    /**
     * The unique identifier of the conference room.
     */
    private String mConferenceId;

    /**
     * Get the identifier of the conference room
     *
     * @return the conference identifier.
     */
    public String getConferenceId() {
        return mConferenceId;
    }

    /**
     * Get the room number of the current conference room object
     *
     * @return the room number.
     */
    public String getRoomNumber() {
        return mRoomNumber;
    }

    /**
     * Get the PSTN access number of the conference room
     *
     * @return the PSTN access number.
     */
    public String getRoomPSTNNumber() {
        return mRoomPSTNNumber;
    }

    /**
     * Get room pin code
     *
     * @return the pin code.
     */
    public String getRoomPinCode() {
        return mRoomPinCode;
    }

    @Override
    public void initFromJson(JSONObject object) {
        try {
            // getJSONObject throws if "conference_details" is missing or is not an object. The
            // outer catch then logs it and leaves every field unchanged.
            JSONObject invite_response = object.getJSONObject("conference_details");
            if (invite_response != null) {
                // Each field is read in its own try, so a missing key leaves only that field
                // unchanged (null on a fresh object) while the others still load. org.json
                // getString turns non-string values into text, e.g. a pin_code of 1234 becomes
                // "1234".
                try {
                    mConferenceId = invite_response
                            .getString("conference_id");
                } catch (Exception ex) {
                    KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
                }
                try {
                    mRoomNumber = invite_response
                            .getString("ip_access");
                } catch (Exception ex) {
                    KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
                }
                try {
                    mRoomPSTNNumber = invite_response
                            .getString("pstn_access");
                } catch (Exception ex) {
                    KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
                }
                try {
                    mRoomPinCode = invite_response
                            .getString("pin_code");
                } catch (Exception ex) {
                    KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
                }
            }

        } catch (Exception ex) {
            KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
        }
    }

    /**
     * Malformed text is logged and ignored, and the fields keep their previous values.
     */
    public void initFromString(String text) {
        try {
            initFromJson(new JSONObject(text));
        } catch (JSONException ex) {
            KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
        }
    }

    @Override
    public JSONObject toJson() {
        // Uses the same "conference_details" nesting and keys that initFromJson reads, so the
        // output can be fed back in. With org.json, a null field removes its key, so that field is
        // omitted and left untouched when read back.
        JSONObject object = new JSONObject();

        JSONObject conferenceDetails = new JSONObject();
        try {
            conferenceDetails
                    .put("conference_id", mConferenceId);

        } catch (JSONException ex) {
            KandyLog.w(TAG, "toJson:  " + ex.getLocalizedMessage());
        }

        try {
            conferenceDetails
                    .put("ip_access", mRoomNumber);

        } catch (JSONException ex) {
            KandyLog.w(TAG, "toJson:  " + ex.getLocalizedMessage());
        }

        try {
            conferenceDetails
                    .put("pstn_access", mRoomPSTNNumber);

        } catch (JSONException ex) {
            KandyLog.w(TAG, "toJson:  " + ex.getLocalizedMessage());
        }

        try {
            conferenceDetails
                    .put("pin_code", mRoomPinCode);

        } catch (JSONException ex) {
            KandyLog.w(TAG, "toJson:  " + ex.getLocalizedMessage());
        }

        try {
            object.put("conference_details", conferenceDetails);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "toJson:  " + ex.getLocalizedMessage());
        }
        return object;
    }

    @Override
    public String toString() {
        return "KandyMultiPartyConferenceRoom [mRoomNumber="
                + mRoomNumber + ", mRoomPinCode=" + mRoomPinCode
                + ", mRoomPSTNNumber=" + mRoomPSTNNumber + ", mConferenceId="
                + mConferenceId + "]";
    }
}
