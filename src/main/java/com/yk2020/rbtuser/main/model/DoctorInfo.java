/*
 * Holds a doctor's name, title, picture and skilledContent as strings, read only through getters,
 * with no parsing or checks of its own.
 */
package com.yk2020.rbtuser.main.model;

/**
 * Description: 医生信息
 */
public class DoctorInfo {

    private String name;
    private String title;
    private String pic;
    private String skilledContent;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getSkilledContent() {
        return skilledContent;
    }
}
