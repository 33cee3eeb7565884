/*
 * Banner entry pairing an image URL with a link, through getters and setters.
 */
package com.pelbelia.main.bean;

public class BannerBean {

    private String imageUrl;
    private String link;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
