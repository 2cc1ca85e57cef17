/*
 * Holds one bound robot account string, read only through its getter.
 */
package com.yk2020.rbtuser.main.model;

/**
 * Description: 家庭组绑定的机器人账号
 */
public class AccountBean {

    private String account;

    public String getAccount() {
        return account;
    }
}
