/*
 * Plain bean for the location reply, filled by Jackson through its setters.
 */
package com.renbevia.studyspace.svo;

/**
 * A user's last reported position (updateLocation/getLocation).
 */
public class LocationVo {
    /**
     * Boxed, so a missing coordinate parses as null rather than 0.
     */
    private Double x;
    private Double y;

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
}
