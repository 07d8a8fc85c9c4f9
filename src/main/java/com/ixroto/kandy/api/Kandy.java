/*
 * Static holder for the Kandy API. initialize stores the application context and the gateway URL
 * with one trailing "/" removed. The session and access objects exist from class load, while
 * services and provisioning are created on first request under the class lock.
 * getApplicationContext and getHostUrl return null until initialize runs.
 */
package com.ixroto.kandy.api;

import android.content.Context;

import com.ixroto.kandy.api.access.KandyAccess;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.services.KandyServices;
import com.ixroto.kandy.api.session.KandySession;
import com.ixroto.kandy.internal.provisioning.KandyProvisioning;

/**
 * The entry point of the Kandy API: set up once with the application and the gateway's address,
 * then reached through its statics.
 */
public final class Kandy {

    private static Context mApplicationContext;
    private static String mHostUrl;
    private static final KandySession mSession = new KandySession();
    private static final KandyAccess mAccess = new KandyAccess();
    private static KandyServices mServices;
    private static IKandyProvisioning mProvisioning;

    private Kandy() {
    }

    /**
     * @param hostUrl the gateway, e.g. "http://127.0.0.1:8080"
     */
    public static void initialize(Context context, String hostUrl) {
        // Stores the application context so the static field never holds an activity.
        mApplicationContext = context.getApplicationContext();
        mHostUrl = hostUrl.endsWith("/") ? hostUrl.substring(0, hostUrl.length() - 1) : hostUrl;
    }

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * The gateway given to initialize, without a trailing "/".
     */
    public static String getHostUrl() {
        return mHostUrl;
    }

    public static KandySession getSession() {
        return mSession;
    }

    public static KandyAccess getAccess() {
        return mAccess;
    }

    /**
     * Synchronized on the class, so concurrent first calls create a single KandyServices.
     */
    public static synchronized KandyServices getServices() {
        if (mServices == null) {
            mServices = new KandyServices();
        }
        return mServices;
    }

    public static synchronized IKandyProvisioning getProvisioning() {
        if (mProvisioning == null) {
            // The internal KandyProvisioning implementation is handed out only as
            // IKandyProvisioning and created once.
            mProvisioning = new KandyProvisioning();
        }
        return mProvisioning;
    }
}
