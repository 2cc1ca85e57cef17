/*
 * Holds one user's profile as returned by the lookup by mobile; the profile and "me" screens read
 * its name, pic, sex, role and certificate fields.
 */
package com.yk2020.rbtuser.main.model;

/**
 * Description: 用户信息
 */
public class UserInfoBean {

    /**
     * A long; the profile screen turns it into the string id that it passes to each edit screen.
     */
    private long id;
    private String name;
    private String phone;
    private String email;
    private String pic;
    /**
     * A primitive int, so it reads 0 when the data never sets it.
     */
    private int authority;
    private String isUgent;
    private String familyGroupMark;
    private String robotName;
    /**
     * A string; the profile screen maps "0", "1" and "2" to labels and shows any other value as
     * empty.
     */
    private String sex;
    private String role;
    private String certificate;
    private String certificateNumber;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPic() {
        return pic;
    }

    public int getAuthority() {
        return authority;
    }

    public String getIsUgent() {
        return isUgent;
    }

    public String getFamilyGroupMark() {
        return familyGroupMark;
    }

    public String getRobotName() {
        return robotName;
    }

    public String getSex() {
        return sex;
    }

    public String getRole() {
        return role;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getCertificateNumber() {
        return certificateNumber;
    }
}
