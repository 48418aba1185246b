/*
 * Bean for the full user record that login caches in CacheTask right after storing the uid.
 */
package com.renbevia.studyspace.svo;

/**
 * The user record (getUser); gender "M"/"F", qq and wx hold open ids.
 */
public class UserVo {
    private String nick;
    /**
     * updateUser sends this value as gender, taken from its sex argument.
     */
    private String gender;
    /**
     * Kept as text in the same form that updateUser and register send for birth.
     */
    private String birth;
    private String icon;
    /**
     * The phone number that login and getBriefUserByPhone look accounts up by.
     */
    private String phone;
    private String wx;
    private String qq;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWx() {
        return wx;
    }

    public void setWx(String wx) {
        this.wx = wx;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
