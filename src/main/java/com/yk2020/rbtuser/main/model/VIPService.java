/*
 * Holds a service option's id and name as strings, with getters only.
 */
package com.yk2020.rbtuser.main.model;

public class VIPService {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
