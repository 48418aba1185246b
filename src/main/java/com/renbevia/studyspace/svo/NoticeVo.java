/*
 * Bean for one notice as parsed from the notices reply, using its getters and setters.
 * getNoticeIDs pages through the matching ids with the same page and size values.
 */
package com.renbevia.studyspace.svo;

/**
 * Notice (getNoticeList). An empty webUrl means the item opens nothing.
 */
public class NoticeVo {
    /**
     * Integer, so a notice without an id reads as null rather than 0.
     */
    private Integer id;
    private String imgUri;
    private String msg;
    private String t;
    /**
     * Stored next to webTitle, which holds the title that goes with this address.
     */
    private String webUrl;
    private String webTitle;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getImgUri() {
        return imgUri;
    }

    public void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }
}
