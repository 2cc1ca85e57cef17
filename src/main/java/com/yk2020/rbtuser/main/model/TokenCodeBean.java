/*
 * Holds a token response: the access token string, its expires_in value as an int, and
 * isUserInfoCompletion, which is kept as a string rather than a boolean.
 */
package com.yk2020.rbtuser.main.model;

public class TokenCodeBean {

    private String access_token;
    /**
     * expires_in reads 0 until set.
     */
    private int expires_in;
    private String isUserInfoCompletion;

    public String getAccess_token() {
        return access_token;
    }

    /**
     * The setter is named setAccessToken while the getter is getAccess_token, so callers must use
     * these exact, differing names.
     */
    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public String getIsUserInfoCompletion() {
        return isUserInfoCompletion;
    }

    public void setIsUserInfoCompletion(String isUserInfoCompletion) {
        this.isUserInfoCompletion = isUserInfoCompletion;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }
}
