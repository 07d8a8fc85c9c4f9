/*
 * Logs the user in and out of the gateway and keeps the mobile SDK's shared Configuration and the
 * Kandy session in step. login posts the credentials and device details. Only when the gateway
 * answers does it write the host, ports, token and credentials into the Configuration and then
 * register. The session gets the user only after that registration succeeds. logout unregisters
 * and, whatever the outcome, clears the session user and the token, so isLoggedIn, which reads
 * only the session, turns false.
 */
package com.ixroto.kandy.api.access;

import android.net.Uri;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.d.device.DeviceInfo;
import com.ixroto.kandy.d.device.DeviceInfoProvider;
import com.ixroto.kandy.engine.settings.provider.SettingsProvider;
import com.ixroto.kandy.internal.rest.KandyRequest;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.registration.RegistrationService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Login and logout of the Kandy user at the gateway.
 */
public class KandyAccess {

    private static final String TAG = "KandyAccess";

    /**
     * Sends the user and password with this device to the gateway; with the token it answers,
     * fills the mobile SDK's settings, then registers there and opens the notification channel.
     */
    public void login(final KandyRecord user, final String password, final KandyLoginResponseListener listener) {
        // The device details are gathered on each login and sent nested under "device" beside the
        // user's URI and password.
        DeviceInfoProvider device = new DeviceInfo();
        JSONObject body = KandyRequest.json("user_id", user.getUri(), "password", password, "device", KandyRequest.json(
                "native_id", device.getNativeDeviceId(), "model", device.getModel(), "os_version", device.getOsVersion(),
                "sdk_version", device.getSdkVersion(), "package", device.getPackageName(), "platform", device.getPlatform()));
        KandyRequest.send("POST", "login", body, new KandyRequest.Callback() {
            @Override
            public void onRequestSucceeded(JSONObject result) {
                // The gateway's address comes from Kandy.getHostUrl(), not from the login answer;
                // only the WebSocket port and token come from the answer.
                Uri hostUrl = Uri.parse(Kandy.getHostUrl());
                String host = hostUrl.getHost();
                boolean secured = "https".equals(hostUrl.getScheme());
                Configuration configuration = SettingsProvider.getInstance().getConfigurationHolder().getConfiguration();
                // Both flags follow the scheme: an https host clears the plain-HTTP request flag
                // and sets secure WebSockets, and any other scheme does the reverse.
                configuration.setRequestHttpProtocol(!secured);
                configuration.setSecuredWSProtocol(secured);
                // the Kandy adapter's URLs take the REST address as it is: the gateway's host and port
                configuration.setRestServerIp(hostUrl.getEncodedAuthority());
                // The port is zeroed because the authority above already carries any explicit
                // port, while the WebSocket server gets the bare host and its own port.
                configuration.setRestServerPort(0);
                configuration.setWebSocketServerIp(host);
                // optInt gives 0 when the answer has no websocket_port.
                configuration.setWebSocketServerPort(result.optInt("websocket_port"));
                configuration.setKandyToken(result.optString("token"));
                configuration.setUsername(user.getUri());
                configuration.setPassword(password);
                // incoming calls ring here: ringing feedback goes with the registration
                List<String> features = new ArrayList<String>(Arrays.asList(configuration.getSupportedCallFeatures()));
                if (!features.contains(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString())) {
                    features.add(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString());
                    configuration.setSupportedCallFeatures(features.toArray(new String[features.size()]));
                }
                // The SDK's call events are pointed at the Kandy call service before registering,
                // so calls that arrive once registered reach it.
                CallService.getInstance().setCallApplication(Kandy.getServices().getCallService());
                RegistrationService.getInstance().register(new RegistrationService.RegistrationListener() {
                    @Override
                    public void registrationSucceeded() {
                        KandyLog.d(TAG, "login: registered " + user.getUri());
                        // The user is stored only here, so isLoggedIn stays false until
                        // registration has succeeded.
                        Kandy.getSession().setKandyUser(user);
                        listener.onLoginSucceeded();
                    }

                    @Override
                    public void registrationFailed(MobileError error) {
                        // On a failed registration only the token is cleared; the host, ports,
                        // username and password written above stay in the Configuration.
                        configuration.setKandyToken(null);
                        listener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                });
            }

            @Override
            public void onRequestFailed(int code, String err) {
                // A gateway failure is logged and passed on as it came; the Configuration is
                // untouched on this path.
                KandyLog.w(TAG, "login: " + code + " " + err);
                listener.onRequestFailed(code, err);
            }
        });
    }

    /**
     * Unregisters from the gateway, which closes the notification channel, and forgets the user.
     */
    public void logout(final KandyResponseListener listener) {
        // Both outcomes call forget, so a failed unregister still leaves this side logged out
        // while the listener hears the error.
        RegistrationService.getInstance().unregister(new RegistrationService.RegistrationListener() {
            @Override
            public void registrationSucceeded() {
                forget();
                listener.onRequestSucceded();
            }

            @Override
            public void registrationFailed(MobileError error) {
                forget();
                listener.onRequestFailed(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    /**
     * Clearing the user through setKandyUser also clears the session's domain name.
     */
    private void forget() {
        Kandy.getSession().setKandyUser(null);
        SettingsProvider.getInstance().getConfigurationHolder().getConfiguration().setKandyToken(null);
    }

    public boolean isLoggedIn() {
        return Kandy.getSession().getKandyUser() != null;
    }
}
