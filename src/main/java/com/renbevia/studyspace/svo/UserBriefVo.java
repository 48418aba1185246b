/*
 * Minimal user card returned by the briefUser, briefUsers, briefUserByPhone and briefUsersByNick
 * calls, and filled by Jackson through its setters.
 */
package com.renbevia.studyspace.svo;

public class UserBriefVo {
    /**
     * Integer, so a card without a uid parses as null.
     */
    private Integer uid;
    private String nick;
    private String icon;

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
}
