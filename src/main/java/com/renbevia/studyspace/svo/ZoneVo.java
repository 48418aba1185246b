/*
 * Plain bean for one zone post, filled and read only through its getters and setters. The
 * JSON-in-string fields stay raw text here, so whoever reads them must parse them and whoever
 * changes them must write the whole array back.
 */
package com.renbevia.studyspace.svo;

/**
 * A zone post; imgs, star and comment are JSON arrays in strings (image URIs, nicks, ZoneCommentVo).
 */
public class ZoneVo {
    /**
     * Integer rather than int, so an unset id or uid is null, not 0, and unboxing it without a
     * check throws.
     */
    private Integer id;
    private Integer uid;
    private String nick;
    private String icon;
    private String content;
    /**
     * Holds image URIs as a JSON array in one string, so adding an image means rewriting the whole
     * array.
     */
    private String imgs;
    private String audio;
    private String addr;
    private String t;
    private String star;
    /**
     * The whole comment list as a JSON array of ZoneCommentVo, so a new comment means parsing,
     * appending and writing the full string back.
     */
    private String comment;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
