/*
 * Holds a call's state type, numeric status code and reason text, plus the status-code and reason
 * constants used to describe how a call ended. The default constructor starts with UNKNOWN,
 * STATUS_CODE_NOT_PROVIDED and REASON_NOT_PROVIDED. The public constructor stores its three values
 * as given. The package-private setters let code in the same package update the state, and
 * setReason and setType replace null or blank input with those defaults.
 */
package com.ixroto.mobile.impl.services.call;

public class CallState {

    /**
     * This codes has information that there is no explicit status code provided
     */
    public static final int STATUS_CODE_NOT_PROVIDED = 9900;

    /**
     * Codes for ends decided on this side, each paired with a REASON_ string below; for example,
     * ignoreCall builds an ENDED state from IGNORED_BY_LOCAL (9903) and REASON_IGNORED_BY_LOCAL.
     */
    public static final int ENDED_BY_LOCAL = 9901;
    public static final int REJECTED_BY_LOCAL = 9902;
    public static final int IGNORED_BY_LOCAL = 9903;

    public static final int RESPONDED_FROM_ANOTHER_DEVICE = 9904;
    public static final int SESSION_COMPLETED = 9905;

    public static final int ENDED_BY_ERROR = 9906;
    public static final int ENDED_BY_UNREGISTER = 9907;

    // Generic error messages
    public static final String REASON_NOT_PROVIDED = "Reason not provided";

    // Call ended reason_codes
    public static final String REASON_ENDED_BY_LOCAL = "Ended by local user";
    public static final String REASON_REJECTED_BY_LOCAL = "Rejected by local user";
    public static final String REASON_IGNORED_BY_LOCAL = "Ignored by local user";
    public static final String REASON_ENDED_BY_ERROR_GENERIC = "Error occurred";
    public static final String REASON_ENDED_BY_ERROR_AUDIT = "Audit could not be sent within interval";
    public static final String REASON_RESPONDED_FROM_ANOTHER_DEVICE = "Responded from another device";
    public static final String REASON_ENDED_BY_UNREGISTER = "Unregister cause call end";
    public static final String REASON_SESSION_COMPLETED = "Session completed";
    public static final String REASON_SESSION_FAILED = "Transfer Session failed";

    private int statusCode;
    private String reason;
    private CallState.Type type;

    CallState() {
        type = CallState.Type.UNKNOWN;
        statusCode = STATUS_CODE_NOT_PROVIDED;
        reason = REASON_NOT_PROVIDED;
    }

    /**
     * Stores the arguments exactly as given, so unlike the setters it can leave a null type or
     * reason in place.
     */
    public CallState(Type type, String reason, int statusCode) {
        this.type = type;
        this.statusCode = statusCode;
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Type getType() {
        return type;
    }

    void setReason(String reason) {
        // All whitespace is stripped only for the emptiness test, so null, "" and " \t " all
        // become REASON_NOT_PROVIDED, while " busy " is kept as is, spaces included.
        this.reason = reason == null || reason.replaceAll("\\s","").equals("") ? REASON_NOT_PROVIDED : reason;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    void setType(Type type) {
        // A null type is stored as UNKNOWN, so getType after this setter never returns null.
        this.type = type == null ? Type.UNKNOWN : type;
    }

    public enum Type {
        INITIAL, SESSION_PROGRESS, IN_CALL, RINGING, ON_HOLD, REMOTELY_HELD, ON_DOUBLE_HOLD, JOINING, ENDED, DIALING, ANSWERING, UNKNOWN;
    }

}
