/*
 * Article item: a title, thumbnail URLs of which rows show the first, author info, and an ad_url
 * written only by its setter.
 */
package com.pelbelia.main.bean;

import java.util.List;

public class ArticleBean {

    public String title;
    public List<String> thumb;
    public UserBean userinfo;
    private String ad_url;

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }
}
