// Stand-in for the city picker's CityConfig: the picker's settings (the app uses the defaults).
package com.lljjcoder.citywheel;

public class CityConfig {
    private CityConfig() {
    }

    public static class Builder {
        public CityConfig build() {
            return new CityConfig();
        }
    }
}
