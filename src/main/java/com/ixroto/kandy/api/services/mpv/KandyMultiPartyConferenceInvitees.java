package com.ixroto.kandy.api.services.mpv;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.json.KandyJsonConvertible;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A public JavaBean Object as used to group a mutiple invetees.
 */
public class KandyMultiPartyConferenceInvitees implements KandyJsonConvertible {

    private final static String TAG = "KandyMultiPartyConferenceInvitees";

    /**
     * List of contacts as {@link KandyRecord} objects to be invited to the conference.
     */
    private ArrayList<KandyRecord> mInviteByChat;

    /**
     * List of phone numerbs invited by sms to the conference.
     */
    private ArrayList<String> mInviteBySMS;

    /**
     * List of e-mails invited to the conference.
     */
    private ArrayList<String> mInviteByMail;

    /**
     * Default constructor for KandyMultiPartyConferenceInvitees.
     */
    public KandyMultiPartyConferenceInvitees() {
    }

    /**
     * Constructor for KandyMultiPartyConferenceInvitees.
     *
     * @param inviteByChat List of contacts as {@link KandyRecord} objects to be invited to the conference.
     * @param inviteBySMS List of phone numerbs invited by sms to the conference.
     * @param inviteByMail List of e-mails invited to the conference.
     */
    public KandyMultiPartyConferenceInvitees(ArrayList<KandyRecord> inviteByChat,
                                                ArrayList<String> inviteBySMS,
                                                ArrayList<String> inviteByMail) {
        // The lists are kept by reference, so later changes the caller makes to them show up here.
        // Null lists are allowed and mean "no invitees on that channel".
        this.mInviteByChat = inviteByChat;
        this.mInviteBySMS = inviteBySMS;
        this.mInviteByMail = inviteByMail;
    }

    /**
     * Entries whose "invitee" cannot be read are skipped, because userID stays null. Entries
     * rejected by KandyRecord are logged and skipped. The list is created only once a valid entry
     * is found, so it stays null if none are.
     */
    private void convertInviteByChat(JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String userID = null;
                try {
                    userID = array.getJSONObject(i).getString("invitee");
                } catch (JSONException ex) {
                    KandyLog.w(TAG, "convertInviteByChat:  " + ex.getLocalizedMessage());
                }

                try {
                    if (!TextUtils.isEmpty(userID)) {
                        KandyRecord invitee = new KandyRecord(userID);
                        if (mInviteByChat == null) {
                            mInviteByChat = new ArrayList<>();
                        }
                        mInviteByChat.add(invitee);
                    }
                } catch (KandyIllegalArgumentException ex) {
                    KandyLog.w(TAG, "convertInviteByChat:  " + ex.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * container must be non-null. Entries are appended, never cleared, so parsing the same JSON
     * twice doubles them. Empty or missing invitees are skipped.
     */
    private void convertInviteByOtherRoute(JSONArray array, ArrayList<String> container) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    String invitee = array.getJSONObject(i).getString("invitee");
                    if (!TextUtils.isEmpty(invitee)) {
                        container.add(invitee);
                    }
                } catch (JSONException ex) {
                    KandyLog.w(TAG, "convertInviteByOtherRoute:  " + ex.getLocalizedMessage());
                }
            }
        }
    }

    private JSONArray parseInviteByUserId(ArrayList<KandyRecord> invitor) {
        JSONArray array = new JSONArray();
        for (KandyRecord invitee : invitor) {
            // parseInvitee always returns an object, even when the put failed, so every record
            // yields one entry shaped {"invitee": uri}.
            JSONObject object = parseInvitee(invitee.getUri());
            if (object != null) {
                array.put(object);
            }
        }
        return array;
    }

    private JSONArray parseInviteWithStringValue(ArrayList<String> invitor) {
        JSONArray array = new JSONArray();
        for (String invitee : invitor) {
            JSONObject invitor_object = parseInvitee(invitee);
            if (invitor_object != null) {
                array.put(invitor_object);
            }
        }
        return array;
    }

    /**
     * Uses the same "invitee" key that the convert methods read back. With org.json, putting a
     * null value removes the key, so a null invitee becomes {}.
     */
    private JSONObject parseInvitee(String invitee) {
        JSONObject object = new JSONObject();
        try {
            object.put("invitee", invitee);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "parseInvitee:  "
                    + ex.getLocalizedMessage());
        }
        return object;
    }

    /**
     * Get the complete list of invitees to the conference.
     *
     * @return {@link ArrayList<String>} A list of all invitees across all channels: chat, SMS and E-mail.
     */
    public ArrayList<String> getAllInvetees() {
        // Always returns a new list, empty if every channel is null. The order is chat URIs, then
        // SMS, then e-mail, and duplicates are kept.
        ArrayList<String> invitees = new ArrayList<String>();
        if (mInviteByChat != null) {
            for (int i = 0; i < mInviteByChat.size(); i++) {

                invitees.add(mInviteByChat.get(i).getUri());
            }
        }
        if (mInviteBySMS != null) {
            invitees.addAll(mInviteBySMS);
        }
        if (mInviteByMail != null) {
            invitees.addAll(mInviteByMail);
        }
        return invitees;
    }

    /**
     * Get a list of all invitees who have been invited to the conference by chat.
     *
     * @return {@link ArrayList<KandyRecord>} A list of {@link KandyRecord}.
     */
    public ArrayList<KandyRecord> getInviteByChat() {
        // Returns the internal list, not a copy. It may be null.
        return mInviteByChat;
    }

    /**
     * Get a list of all the e-mails for the invited users.
     *
     * @return {@link ArrayList<String>} A list of all the e-mails for the invited users.
     */
    public ArrayList<String> getInviteByMail() {
        return mInviteByMail;
    }

    /**
     * Get a list of all the invitees by SMS.
     *
     * @return {@link ArrayList<String>} A list of all the invitees by SMS.
     */
    public ArrayList<String> getInviteBySMS() {
        return mInviteBySMS;
    }

    @Override
    public void initFromJson(JSONObject invitor_object) {
        // Each channel is parsed in its own try, so a missing or non-array key only skips that
        // channel. Existing entries are kept and new ones appended. The SMS and e-mail lists are
        // created only when their key holds an array.
        try {
            KandyLog.d(TAG, "initFromJson:  " + invitor_object);
            JSONArray array = invitor_object.getJSONArray("invite_by_sms");
            if (mInviteBySMS == null) {
                mInviteBySMS = new ArrayList<>();
            }
            convertInviteByOtherRoute(array, mInviteBySMS);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
        }
        try {
            JSONArray array = invitor_object.getJSONArray("invite_by_email");
            if (mInviteByMail == null) {
                mInviteByMail = new ArrayList<>();
            }
            convertInviteByOtherRoute(array, mInviteByMail);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
        }
        try {
            JSONArray array = invitor_object.getJSONArray("invite_by_chat");
            convertInviteByChat(array);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "initFromJson:  " + ex.getLocalizedMessage());
        }
    }

    /**
     * Set a new list of contacts as {@link KandyRecord} objects to be invited to the conference.
     *
     * @param inviteByChat A new list of contacts as {@link KandyRecord} objects to be invited to the conference.
     */
    public void setInviteByChat(ArrayList<KandyRecord> inviteByChat) {
        this.mInviteByChat = inviteByChat;
    }

    /**
     * Set a new list of e-mails to be invited to the conference.
     *
     * @param inviteByMail A new list of e-mails to be invited to the conference.
     */
    public void setInviteByMail(ArrayList<String> inviteByMail) {
        this.mInviteByMail = inviteByMail;
    }

    /**
     * Set a new list of phone numerbs to be invited by sms to the conference.
     *
     * @param inviteBySMS A new list of phone numerbs to be invited by sms to the conference.
     */
    public void setInviteBySMS(ArrayList<String> inviteBySMS) {
        this.mInviteBySMS = inviteBySMS;
    }

    /**
     * Produces {"invitees": {"invite_by_chat": [...], "invite_by_sms": [...], "invite_by_email":
     * [...]}}. A null list omits its key, and an empty list gives []. initFromJson reads the
     * channel keys at the top level, so pass it the inner object.
     */
    @Override
    public JSONObject toJson() {
        JSONObject invitees = new JSONObject();
        if (mInviteByChat != null) {
            JSONArray array = parseInviteByUserId(mInviteByChat);
            try {
                invitees.put("invite_by_chat", array);
            } catch (JSONException ex) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  "
                        + ex.getLocalizedMessage());
            }
        }
        if (mInviteBySMS != null) {
            JSONArray array = parseInviteWithStringValue(mInviteBySMS);
            try {
                invitees.put("invite_by_sms", array);
            } catch (JSONException ex) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  "
                        + ex.getLocalizedMessage());
            }
        }
        if (mInviteByMail != null) {
            JSONArray array = parseInviteWithStringValue(mInviteByMail);
            try {
                invitees.put("invite_by_email", array);
            } catch (JSONException ex) {
                KandyLog.w(TAG, "createRoomAndInviteContacts:  "
                        + ex.getLocalizedMessage());
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("invitees", invitees);
        } catch (JSONException ex) {
            KandyLog.w(TAG, "createRoomAndInviteContacts:  "
                    + ex.getLocalizedMessage());
        }
        return object;

    }

    @Override
    public String toString() {
        return "KandyMultiPartyConferenceInvitees [mInviteByChat="
                + mInviteByChat + ", mInviteBySMS=" + mInviteBySMS + ", mInviteByMail="
                + mInviteByMail + "]";
    }
}
