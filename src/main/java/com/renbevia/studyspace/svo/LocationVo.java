package com.renbevia.studyspace.svo;

/**
 * A user's last reported position (updateLocation/getLocation).
 */
public class LocationVo {
    private Integer uid;
    private Double x;
    private Double y;
    private String t;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
