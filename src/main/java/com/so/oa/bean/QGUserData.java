package com.so.oa.bean;

/**
 * The logged-in user as the account server describes it; Gson fills the fields.
 */
public class QGUserData {

    private String uid;
    private String token;
    private boolean isGuest;
    private String openType;
    private String userName;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public String getOpenType() {
        return openType;
    }

    public String getUserName() {
        return userName;
    }
}
