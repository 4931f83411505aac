/*
 * Holds the fields of a login reply. Converter sets them by reflection from JSON keys of the same
 * name, so renaming a field stops that key from being read.
 */
package com.galmera.ghomecore.login;

/**
 * Reply of the login, bind and auto-login endpoints, filled by Converter.jsonToObject: the field
 * names are the reply's JSON keys.
 */
public class LoginResponse {
    private String userid;
    private String autokey;
    private String guestId;
    private String activation;
    private String ticket;
    /**
     * Converter skips missing or null members, so isBind stays 0 when the reply has no isBind.
     */
    private int isBind;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getAutokey() {
        return autokey;
    }

    public void setAutokey(String autokey) {
        this.autokey = autokey;
    }

    public String getGuestId() {
        return guestId;
    }

    public String getActivation() {
        return activation;
    }

    public String getTicket() {
        return ticket;
    }

    public int getIsBind() {
        return isBind;
    }

    @Override
    public String toString() {
        // autokey and ticket are left out of this text.
        return "LoginResponse{userid=" + userid + ", guestId=" + guestId + ", activation=" + activation
                + ", isBind=" + isBind + "}";
    }
}
