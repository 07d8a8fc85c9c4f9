/*
 * Holds the logged-in user and that user's domain. setKandyUser keeps the domain's name in step
 * with the user: null clears both.
 */
package com.ixroto.kandy.api.session;

import com.ixroto.kandy.api.services.calls.KandyRecord;

/**
 * Who is logged in.
 */
public class KandySession {

    private final KandyDomain mKandyDomain = new KandyDomain();
    private KandyRecord mKandyUser;

    public KandyDomain getKandyDomain() {
        return mKandyDomain;
    }

    /**
     * The logged-in user, null before login and after logout.
     */
    public KandyRecord getKandyUser() {
        return mKandyUser;
    }

    public void setKandyUser(KandyRecord user) {
        mKandyUser = user;
        mKandyDomain.setName(user == null ? null : user.getDomain());
    }
}
