package com.renbevia.studyspace.svo;

/**
 * A library on the map (getAllCityAddrs); id is its city id, which is also its room id.
 */
public class CityAddrVo {
    private Integer id;
    private String capital;
    private double lat;
    private double lon;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCapital() {
        return capital;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
