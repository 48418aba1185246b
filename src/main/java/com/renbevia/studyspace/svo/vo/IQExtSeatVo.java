/*
 * Plain bean carrying one seat change: who, gender, city and the seat position.
 */
package com.renbevia.studyspace.svo.vo;

/**
 * Payload of the seatcreate_/seatleave_ headline pushes.
 */
public class IQExtSeatVo {
    /**
     * Boxed, so a payload without a uid leaves it null.
     */
    private Integer uid;
    private String gender;
    private String city;
    /**
     * A primitive int: a missing position reads as 0, which cannot be told apart from seat 0.
     */
    private int position;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
