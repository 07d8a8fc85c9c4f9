package com.ixroto.kandy.api.provisioning;

/**
 * How the validation code reaches the user.
 */
public enum KandyValidationMethoud {
    SMS("sms"), EMAIL("email"), APP("app");

    private final String mName;

    KandyValidationMethoud(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
