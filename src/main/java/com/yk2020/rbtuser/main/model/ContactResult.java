/*
 * Plain data holder for one entry with a user id, role, group serial, three int flags, display
 * name, mobile and picture. It is read and written only through its getters and setters, which
 * assign and return values unchanged.
 */
package com.yk2020.rbtuser.main.model;

public class ContactResult {

    private String ruserId;

    private String role;

    /**
     * The three flags isSosMark, isAdmin and isUrgent are ints, not booleans. Each reads 0 until
     * set, and a setter stores any integer it is given.
     */
    private int isSosMark;

    /**
     * groupSn is a plain string with no format check, so null or empty values pass straight
     * through to its getter.
     */
    private String groupSn;

    private int isAdmin;

    private int isUrgent;

    private String username;

    private String mobile;

    private String pic;

    public String getRuserId() {
        return ruserId;
    }

    public void setRuserId(String ruserId) {
        this.ruserId = ruserId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getIsSosMark() {
        return isSosMark;
    }

    public void setIsSosMark(int isSosMark) {
        this.isSosMark = isSosMark;
    }

    public String getGroupSn() {
        return groupSn;
    }

    public void setGroupSn(String groupSn) {
        this.groupSn = groupSn;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getIsUrgent() {
        return isUrgent;
    }

    public void setIsUrgent(int isUrgent) {
        this.isUrgent = isUrgent;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
