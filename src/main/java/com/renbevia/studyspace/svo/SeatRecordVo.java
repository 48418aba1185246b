/*
 * Bean for one study record as read by the records and todayRecords calls. All fields are boxed or
 * text, so absent values parse as null.
 */
package com.renbevia.studyspace.svo;

/**
 * A study record; stop is null while it runs, restindeed is the rest taken in ms.
 */
public class SeatRecordVo {
    private Integer uid;
    private String city;
    private String goal;
    /**
     * The lower-case name matches the targettime parameter that
     * createSeatAndStartRecordAndBroadcast sends.
     */
    private String targettime;
    private String start;
    /**
     * Text like start. It is checked against null, not parsed, to tell a running record from a
     * finished one.
     */
    private String stop;
    /**
     * Long rather than long, so a record without any rest reads as null instead of 0 milliseconds.
     */
    private Long restindeed;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getTargettime() {
        return targettime;
    }

    public void setTargettime(String targettime) {
        this.targettime = targettime;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getStop() {
        return stop;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    public Long getRestindeed() {
        return restindeed;
    }

    public void setRestindeed(Long restindeed) {
        this.restindeed = restindeed;
    }
}
