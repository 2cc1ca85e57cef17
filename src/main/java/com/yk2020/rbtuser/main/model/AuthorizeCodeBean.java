/*
 * Holds the authorization code that TokenCodeRequest parses with Gson from the authorize response
 * and then sends to get a token.
 */
package com.yk2020.rbtuser.main.model;

public class AuthorizeCodeBean {

    private String authorization_code;

    public String getAuthorization_code() {
        return authorization_code;
    }

    public void setAuthorization_code(String authorization_code) {
        this.authorization_code = authorization_code;
    }
}
