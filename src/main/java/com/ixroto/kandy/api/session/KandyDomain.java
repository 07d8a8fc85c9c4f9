/*
 * Holds the logged-in user's domain name; only this package can set it.
 */
package com.ixroto.kandy.api.session;

/**
 * The domain of the logged-in user; its name is null before login.
 */
public class KandyDomain {

    private String mName;

    public String getName() {
        return mName;
    }

    void setName(String name) {
        mName = name;
    }
}
