package com.ixroto.kandy.api.services.mpv;

public enum KandyMultiPartyConferenceActionType {

    NONE("none"),
    MUTE("mute"),
    UNMUTE("unmute"),
    ENABLE_VIDEO("enableVideo"),
    DISABLE_VIDEO("disableVideo"),
    HOLD("hold"),
    UNHOLD("unhold"),
    REMOVE("remove");

    private String name = "";

    KandyMultiPartyConferenceActionType(String name){
        this.name = name;
    }

    /**
     * Get name of the action type.
     *
     * @return the action type name
     */
    public final String getName() {
        return name;
    }

    /**
     * Convert string to KandyMultiPartyConferenceActionType
     *
     * @param name - action type name in form of string
     *
     * @return {@link KandyMultiPartyConferenceActionType}
     */
    public static KandyMultiPartyConferenceActionType fromString(String name) {
        if (name != null) {
            for (KandyMultiPartyConferenceActionType type : KandyMultiPartyConferenceActionType.values()) {
                // Compares against the wire name, ignoring case, not the constant name.
                // "enablevideo" gives ENABLE_VIDEO, but "ENABLE_VIDEO" gives NONE because of the
                // underscore.
                if (name.equalsIgnoreCase(type.name)) {
                    return type;
                }
            }
        }
        // Null or unrecognised input falls back to NONE instead of throwing, so callers cannot
        // tell it apart from a real "none".
        return NONE;
    }

    /**
     * Return string representation of  KandyMultiPartyConferenceActionType
     *
     * @return the action type name
     */
    @Override
    public final String toString() {
           // Returns the wire name, e.g. "enableVideo", not the constant name.
           return this.name;
    }
}
