/*
 * Holds one cheer-up item as Jackson parses it from the cheerups reply through these bean getters
 * and setters. It has no logic of its own.
 */
package com.renbevia.studyspace.svo;

/**
 * Cheer-up article (getCheerupList).
 */
public class CheerupVo {
    /**
     * Integer, so an item without an id parses as null instead of 0.
     */
    private Integer id;
    private String img;
    private String imgmsg;
    private String msg;
    private String t;
    /**
     * url and webtitle are stored side by side, like webUrl and webTitle in NoticeVo.
     */
    private String url;
    private String webtitle;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgmsg() {
        return imgmsg;
    }

    public void setImgmsg(String imgmsg) {
        this.imgmsg = imgmsg;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebtitle() {
        return webtitle;
    }

    public void setWebtitle(String webtitle) {
        this.webtitle = webtitle;
    }
}
