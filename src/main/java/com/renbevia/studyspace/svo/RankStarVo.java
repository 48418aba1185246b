package com.renbevia.studyspace.svo;

/**
 * Today's stars of one user; stars is a JSON array of the uids who starred, t the date.
 */
public class RankStarVo {
    private Integer uid;
    private String stars;
    private String t;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }
}
