/*
 * Holds the parameters of one call session, given either as separate values or as a string-keyed
 * map. The map constructor reads each value by the key constants below and turns missing strings
 * into empty ones. It parses retryAfter as an English-locale number and keeps the ICE candidate
 * list as given. Afterwards the fields are read through getters, and only actions, SDP, session
 * data and ICE candidates can be replaced.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SessionParams {
    /**
     * Keys looked up in the map passed to the map constructor; every value except the ICE
     * candidate list is cast to String.
     */
    private final String ACTIONS_KEY = "actions";
    private final String SESSION_DATA_KEY = "sessionData";
    private final String SDP_KEY = "sdp";
    private final String REASON_TEXT_CODE_KEY = "reasonText";
    private final String RETRY_AFTER_KEY = "retryAfter";
    private final String STATUS_CODE_KEY = "statusCode";
    private final String ICE_CANDIDATES_KEY = "iceCandidates";

    private String actions;

    private String sessionData;

    private String sdp;

    private String reasonText;

    private double retryAfter;

    private String statusCode;

    private ArrayList<HashMap<String, Object>> iceCandidates;

    /**
     * Unlike the map constructor, this one stores actions, session data and SDP as given, even
     * null, and leaves iceCandidates null until setIceCandidates is called.
     */
    public SessionParams(String actions, String sessionData, String sdp, String reasonCode, float retryAfter, String statusCode) {
        this.actions = actions;
        this.sessionData = sessionData;
        this.sdp = sdp;
        this.reasonText = reasonCode == null ? "" : reasonCode;
        this.statusCode = statusCode == null ? "" : statusCode;
        this.retryAfter = retryAfter;
    }

    public SessionParams(HashMap<String, Object> parameters) {
        String actions = (String) parameters.get(ACTIONS_KEY);
        this.actions = actions == null ? "" : actions;
        sessionData = (String) parameters.get(SESSION_DATA_KEY);
        String sdp = (String) parameters.get(SDP_KEY);
        this.sdp = sdp == null ? "" : sdp;
        String reasonCode = (String) parameters.get(REASON_TEXT_CODE_KEY);
        this.reasonText = reasonCode == null ? "" : reasonCode;

        // statusCode becomes "0" only when the key is absent; a present key replaces it with
        // whatever is stored under it.
        this.statusCode = "0";
        if (parameters.containsKey(STATUS_CODE_KEY)) {
            this.statusCode = (String) parameters.get(STATUS_CODE_KEY);
        }

        String retryAfterObject = (String) parameters.get(RETRY_AFTER_KEY);
        // The English locale makes '.' the decimal separator whatever the device locale, so "2.5"
        // parses to 2.5; text with no leading number, such as "soon", throws ParseException, is
        // logged, and leaves retryAfter at 0.
        NumberFormat format = DecimalFormat.getInstance(Locale.ENGLISH);
        retryAfter = 0;

        try {
            retryAfter = retryAfterObject != null ? format.parse(retryAfterObject).doubleValue() : 0;
        } catch (ParseException e) {
            LogManager.log(Constants.LogLevel.ERROR, "Session Params","retry after value could not be parsed : " + retryAfterObject);

        }

        // The list is kept only when the key exists: a present key with a null value yields an
        // empty list, while an absent key leaves iceCandidates null.
        if (parameters.containsKey(ICE_CANDIDATES_KEY)){
            this.iceCandidates = (ArrayList<HashMap<String, Object>>) parameters.get(ICE_CANDIDATES_KEY);
            if (this.iceCandidates == null){
               this.iceCandidates = new ArrayList<>();
            }
        }
    }

    public String getActions() {
        return actions;
    }

    public ArrayList<HashMap<String, Object>> getIceCandidates() {
        return iceCandidates;
    }

    public String getReasonText() {
        return reasonText;
    }

    public double getRetryAfter() {
        return retryAfter;
    }

    public String getSdp() {
        return sdp;
    }

    public String getSessionData() {
        return sessionData;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public void setIceCandidates(ArrayList<HashMap<String, Object>> iceCandidates) {
        this.iceCandidates = iceCandidates;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    public void setSessionData(String sessionData) {
        this.sessionData = sessionData;
    }
}
