/*
 * Holds a named place with its address and map coordinate, plus one static city string shared by
 * every instance.
 */
package com.renbevia.studyspace.svo.vo;

import com.baidu.mapapi.model.LatLng;

public class PoiVo {
    public static String CITY;

    public String name;
    public String address;
    public LatLng loc;

    public PoiVo(String name, String address, LatLng loc) {
        this.name = name;
        this.address = address;
        this.loc = loc;
    }
}
