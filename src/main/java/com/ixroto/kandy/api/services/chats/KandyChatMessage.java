/*
 * Holds one chat message, either built here for sending or read back from the server's JSON.
 * toJson writes its fields under the same keys fromJson reads. A message therefore survives the
 * round trip, except for its media item, which only fromJson fills.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.internal.rest.KandyRequest;
import com.ixroto.kandy.internal.services.chats.media.KandyFileItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A chat message: text plus an optional typed JSON data part.
 */
public class KandyChatMessage implements IKandyMessage {

    private UUID mUUID;
    private long mTimestamp;
    private KandyRecord mSender;
    private KandyRecord mRecipient;
    private String mText;
    private String mDataType;
    private JSONObject mData;
    private IKandyMediaItem mMediaItem;

    /**
     * A new message from the logged-in user.
     */
    public KandyChatMessage(KandyRecord recipient, String text, String dataType, JSONObject data) {
        // Gets a fresh random id and the current wall-clock time in milliseconds. The sender is
        // the session's user, which is null when nobody is logged in.
        mUUID = UUID.randomUUID();
        mTimestamp = System.currentTimeMillis();
        mSender = Kandy.getSession().getKandyUser();
        mRecipient = recipient;
        mText = text;
        mDataType = dataType;
        mData = data;
    }

    /**
     * Used only by fromJson, which fills the fields itself.
     */
    private KandyChatMessage() {
    }

    /**
     * The message as the server carries it.
     */
    public JSONObject toJson() {
        // The recipient must be set, since its URI is always read; a null sender is passed on as a
        // null value.
        return KandyRequest.json("uuid", mUUID.toString(), "timestamp", mTimestamp, "sender", mSender == null ? null
                : mSender.getUri(), "recipient", mRecipient.getUri(), "text", mText, "data_type", mDataType, "data", mData);
    }

    /**
     * A message from the server's form; "data" may be an object or its JSON text, and a "media"
     * object gives the media item.
     */
    public static KandyChatMessage fromJson(JSONObject json) throws JSONException, KandyIllegalArgumentException {
        KandyChatMessage message = new KandyChatMessage();
        // A missing uuid, sender or recipient key throws JSONException, and a uuid not in UUID
        // form makes UUID.fromString throw IllegalArgumentException.
        message.mUUID = UUID.fromString(json.getString("uuid"));
        // optLong gives 0 when the timestamp is absent or not a number.
        message.mTimestamp = json.optLong("timestamp");
        message.mSender = new KandyRecord(json.getString("sender"));
        message.mRecipient = new KandyRecord(json.getString("recipient"));
        // The null fallback makes an absent text or data_type read as null rather than an empty
        // string.
        message.mText = json.optString("text", null);
        message.mDataType = json.optString("data_type", null);
        Object data = json.opt("data");
        // Any other type, or absence, leaves the data null; a string that is not a JSON object
        // throws JSONException.
        message.mData = data instanceof JSONObject ? (JSONObject) data
                : data instanceof String ? new JSONObject((String) data) : null;
        Object media = json.opt("media");
        // A media string is first parsed into an object, as data is; any other value leaves the
        // media item null.
        if (media instanceof String) {
            media = new JSONObject((String) media);
        }
        if (media instanceof JSONObject) {
            message.mMediaItem = new KandyFileItem((JSONObject) media);
        }
        return message;
    }

    public String getMessageText() {
        return mText;
    }

    public String getDataType() {
        return mDataType;
    }

    public JSONObject getData() {
        return mData;
    }

    @Override
    public KandyMessageType getMessageType() {
        return KandyMessageType.CHAT;
    }

    @Override
    public KandyRecord getSender() {
        return mSender;
    }

    @Override
    public KandyRecord getRecipient() {
        return mRecipient;
    }

    @Override
    public IKandyMediaItem getMediaItem() {
        return mMediaItem;
    }

    @Override
    public UUID getUUID() {
        return mUUID;
    }

    @Override
    public long getTimestamp() {
        return mTimestamp;
    }
}
