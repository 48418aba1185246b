// Stand-in for the city picker's ProvinceBean: a province name.
package com.lljjcoder.bean;

public class ProvinceBean {
    private final String mName;

    public ProvinceBean(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
