/*
 * Serializable holder for a logged-in user's account ID, Kandy credentials and address. Access
 * goes through plain getters and setters, with no validation.
 */
package com.calroria.picctwo.moudle;

import java.io.Serializable;

/**
 * LoginPresenter builds this class from JSON with Gson. Gson fills the private fields by name, so
 * renaming a field leaves it null for the same JSON key.
 */
public class UserBean implements Serializable {

    private String accountId;

    private String kandyUser;

    private String kandyPassword;

    private String address;//地址


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getKandyUser() {
        return kandyUser;
    }

    public void setKandyUser(String kandyUser) {
        this.kandyUser = kandyUser;
    }

    public String getKandyPassword() {
        return kandyPassword;
    }

    public void setKandyPassword(String kandyPassword) {
        this.kandyPassword = kandyPassword;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
