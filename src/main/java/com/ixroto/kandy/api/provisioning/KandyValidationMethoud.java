/*
 * Ways a validation code can reach the user; toString gives the lower-case name, as in "sms".
 */
package com.ixroto.kandy.api.provisioning;

import java.util.Locale;

/**
 * How the validation code reaches the user.
 */
public enum KandyValidationMethoud {
    SMS, EMAIL, APP;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
