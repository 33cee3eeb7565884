/*
 * Holds a city ID, which MainActivity fills from string resources.
 */
package com.pelbelia.main.bean;

public class HomeCityBean {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
