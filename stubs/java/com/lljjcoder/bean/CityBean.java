// Stand-in for the city picker's CityBean: a city name.
package com.lljjcoder.bean;

public class CityBean {
    private final String mName;

    public CityBean(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
