package com.yk2020.rbtuser.main.model;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 用户信息
 */
public class UserInfoBean {

    private long id;
    private String name;
    private String phone;
    private String email;
    private String pic;
    private int authority;
    @SerializedName(value = "isUgent", alternate = {"isUrgent"})
    private String isUgent;
    private String familyGroupMark;
    private String robotName;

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
}
