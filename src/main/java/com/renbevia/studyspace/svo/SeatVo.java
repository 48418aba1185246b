/*
 * Bean for one seat as returned by libSeats and mySeat. All fields are boxed or text, so a grid
 * entry can leave any of them null.
 */
package com.renbevia.studyspace.svo;

/**
 * A taken seat; gender null means an empty seat in the grid.
 */
public class SeatVo {
    private Integer uid;
    /**
     * Matches the position value that createSeatAndStartRecordAndBroadcast sends when a seat is
     * taken.
     */
    private Integer position;
    private String gender;
    /**
     * Holds a clothes code of the kind that updateDeskClothes sends.
     */
    private String clothes;
    private String city;
    /**
     * Kept alongside city, just as seat creation sends both the city text and the cityid number.
     */
    private Integer cityid;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getClothes() {
        return clothes;
    }

    public void setClothes(String clothes) {
        this.clothes = clothes;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getCityid() {
        return cityid;
    }

    public void setCityid(Integer cityid) {
        this.cityid = cityid;
    }
}
