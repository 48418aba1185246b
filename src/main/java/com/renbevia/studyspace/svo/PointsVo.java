/*
 * A mutable holder for a points record: uid, delta, points, continuous, reason, and a String field
 * t, each with a getter and setter.
 */
package com.renbevia.studyspace.svo;

public class PointsVo {
    /**
     * uid and continuous are boxed Integers and may be null, while delta and points are primitives
     * that default to 0 when unset.
     */
    private Integer uid;
    private int delta;
    private int points;
    private Integer continuous;
    private String reason;
    private String t;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Integer getContinuous() {
        return continuous;
    }

    public void setContinuous(Integer continuous) {
        this.continuous = continuous;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
