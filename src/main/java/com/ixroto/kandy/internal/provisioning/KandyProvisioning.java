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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provisioning of users and this device at the gateway; each call is one exchange.
 */
public class KandyProvisioning implements IKandyProvisioning {

    @Override
    public void requestCode(KandyValidationMethoud validationMethod, String userName, String domain, KandyResponseListener listener) {
        requestCode(validationMethod, userName, domain, null, listener);
    }

    @Override
    public void requestCode(KandyValidationMethoud validationMethod, String userName, String domain, String verificationData, KandyResponseListener listener) {
        try {
            KandyRequest.send("POST", "provision/code", new JSONObject().put("user_id", userName + "@" + domain)
                    .put("method", validationMethod.toString()).put("verification_data", verificationData), listener);
        } catch (JSONException e) {
            listener.onRequestFailed(KandyRequest.BAD_RESPONSE, e.getMessage());
        }
    }

    @Override
    public void validateAndProvision(String userName, String domain, String code, final KandyValidationResponseListener listener) {
        JSONObject body;
        try {
            body = new JSONObject().put("user_id", userName + "@" + domain).put("code", code);
        } catch (JSONException e) {
            listener.onRequestFailed(KandyRequest.BAD_RESPONSE, e.getMessage());
            return;
        }
        KandyRequest.send("POST", "provision/validate", body, new KandyRequest.Callback() {
            @Override
            public void onSuccess(JSONObject result) {
                listener.onRequestSucceeded(result);
            }

            @Override
            public void onFailure(int code, String err) {
                listener.onRequestFailed(code, err);
            }
        });
    }

    @Override
    public void getUserDetails(String userName, final KandyProvsionResponseListener listener) {
        KandyRequest.send("GET", "provision/user" + KandyRequest.param("user_id", KandyRecord.normalize(userName)), null,
                new KandyRequest.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        listener.onRequestSucceeded(result);
                    }

                    @Override
                    public void onFailure(int code, String err) {
                        listener.onRequestFailed(code, err);
                    }
                });
    }

    /**
     * Removes this device from the logged-in user's provisioned devices.
     */
    @Override
    public void deactivate(KandyResponseListener listener) {
        KandyRequest.send("DELETE", "provision/device" + KandyRequest.param("device_id", new DeviceInfo().getNativeDeviceId()),
                null, listener);
    }

    @Override
    public void getHeaderEnhancementProvisionInfo(final KandyHeaderEnhancementProvisionInfoResponceListener listener) {
        KandyRequest.send("GET", "provision/header_enhancement", null, new KandyRequest.Callback() {
            @Override
            public void onSuccess(JSONObject result) {
                listener.onRequestSucceeded(result);
            }

            @Override
            public void onFailure(int code, String err) {
                listener.onRequestFailed(code, err);
            }
        });
    }

    @Override
    public void getUserProvisionInfo(String user, String domain, final KandyProvisionInfoResponseListener listener) {
        KandyRequest.send("GET", "provision/info" + KandyRequest.param("user_id", user + "@" + domain), null,
                new KandyRequest.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        listener.onRequestSucceeded(result);
                    }

                    @Override
                    public void onFailure(int code, String err) {
                        listener.onRequestFailed(code, err);
                    }
                });
    }

    @Override
    public void getUserProvisionData(KandyRecord kandyUserRecord, final KandyProvisionDataResponseListener listener) {
        KandyRequest.send("GET", "provision/data" + KandyRequest.param("user_id", kandyUserRecord.getUri()), null,
                new KandyRequest.Callback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        listener.onRequestSucceeded(result);
                    }

                    @Override
                    public void onFailure(int code, String err) {
                        listener.onRequestFailed(code, err);
                    }
                });
    }
}
