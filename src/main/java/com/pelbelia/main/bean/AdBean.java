/*
 * Advert entry with title, one thumbnail string, ad_url and user info, read as public fields.
 */
package com.pelbelia.main.bean;

public class AdBean {

    public String title;
    public String thumb;
    public String ad_url;
    public UserBean userinfo;
}
