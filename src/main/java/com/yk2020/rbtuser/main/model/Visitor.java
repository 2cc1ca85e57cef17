/*
 * Holds one visitor's ruserId, username, picture, role and mobile as strings; every field is read
 * only through getters, with no checks of its own.
 */
package com.yk2020.rbtuser.main.model;

public class Visitor {
    private String ruserId;
    private String username;
    private String pic;
    private String role;
    private String mobile;

    public String getRuserId() {
        return ruserId;
    }

    public String getUsername() {
        return username;
    }

    public String getPic() {
        return pic;
    }

    public String getRole() {
        return role;
    }

    public String getMobile() {
        return mobile;
    }
}
