/*
 * Maps each provisioning operation onto exactly one KandyRequest.send. The user id is built as
 * user@domain. GET and DELETE carry their data as query parameters made by KandyRequest.param, and
 * POSTs carry a JSON body made by KandyRequest.json. Nothing is kept between calls, and each
 * result goes straight to the listener passed in.
 */
package com.ixroto.kandy.internal.provisioning;

import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.provisioning.KandyHeaderEnhancementProvisionInfoResponceListener;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.d.device.DeviceInfo;
import com.ixroto.kandy.internal.rest.KandyRequest;

/**
 * Provisioning of users and this device at the gateway; each call is one exchange.
 */
public class KandyProvisioning implements IKandyProvisioning {

    @Override
    public void requestCode(KandyValidationMethoud validationMethod, String userName, String domain, KandyResponseListener listener) {
        // Delegates with no verification data; KandyRequest.json then leaves verification_data out
        // of the body entirely.
        requestCode(validationMethod, userName, domain, null, listener);
    }

    @Override
    public void requestCode(KandyValidationMethoud validationMethod, String userName, String domain, String verificationData, KandyResponseListener listener) {
        // For example, user "u" and domain "d" give user_id "u@d". The validation method is sent
        // as its toString() text.
        KandyRequest.send("POST", "provision/code", KandyRequest.json("user_id", userName + "@" + domain,
                "method", validationMethod.toString(), "verification_data", verificationData), listener);
    }

    @Override
    public void validateAndProvision(String userName, String domain, String code, KandyValidationResponseListener listener) {
        KandyRequest.send("POST", "provision/validate", KandyRequest.json("user_id", userName + "@" + domain, "code", code),
                listener);
    }

    @Override
    public void getUserDetails(String userName, KandyProvsionResponseListener listener) {
        // Unlike the other lookups, the user name here is passed through KandyRecord.normalize
        // instead of being joined with a domain.
        KandyRequest.send("GET", "provision/user" + KandyRequest.param("user_id", KandyRecord.normalize(userName)), null, listener);
    }

    /**
     * Removes this device from the logged-in user's provisioned devices.
     */
    @Override
    public void deactivate(KandyResponseListener listener) {
        // The device id comes from a fresh DeviceInfo on each call.
        KandyRequest.send("DELETE", "provision/device" + KandyRequest.param("device_id", new DeviceInfo().getNativeDeviceId()),
                null, listener);
    }

    @Override
    public void getHeaderEnhancementProvisionInfo(KandyHeaderEnhancementProvisionInfoResponceListener listener) {
        KandyRequest.send("GET", "provision/header_enhancement", null, listener);
    }

    @Override
    public void getUserProvisionInfo(String user, String domain, KandyProvisionInfoResponseListener listener) {
        // The user and domain are joined exactly as given, with no normalization, before being
        // encoded.
        KandyRequest.send("GET", "provision/info" + KandyRequest.param("user_id", user + "@" + domain), null, listener);
    }

    @Override
    public void getUserProvisionData(KandyRecord kandyUserRecord, KandyProvisionDataResponseListener listener) {
        // The record's URI is used as the user id.
        KandyRequest.send("GET", "provision/data" + KandyRequest.param("user_id", kandyUserRecord.getUri()), null, listener);
    }
}
