/*
 * Holds one mobile number, which the setter takes under the parameter name account.
 */
package com.yk2020.rbtuser.main.model;

public class VIPBean {
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String account) {
        this.mobile = account;
    }
}
