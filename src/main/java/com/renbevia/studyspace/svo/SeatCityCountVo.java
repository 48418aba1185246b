package com.renbevia.studyspace.svo;

/**
 * Number of taken seats in one library (getAllCitySeats).
 */
public class SeatCityCountVo {
    private String city;
    private int cnt;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
}
