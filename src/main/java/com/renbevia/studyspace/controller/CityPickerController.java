/*
 * Singleton around one CityPickerView. preLoadData initialises that view with an activity, and
 * show applies a default config, registers a listener that turns the chosen province, city and
 * district beans into names for the caller, and opens the picker. The picker must already be
 * initialised by preLoadData.
 */
package com.renbevia.studyspace.controller;

import android.app.Activity;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

public class CityPickerController {
    private static CityPickerController sInstance;

    private CityPickerView mPicker;

    private CityPickerController() {
        mPicker = new CityPickerView();
    }

    public static CityPickerController get() {
        if (sInstance == null) {
            sInstance = new CityPickerController();
        }
        return sInstance;
    }

    public void preLoadData(Activity activity) {
        mPicker.init(activity);
    }

    public void show(OnSelectedListener listener) {
        CityConfig cityConfig = new CityConfig.Builder().build();
        mPicker.setConfig(cityConfig);

        // Each show replaces the earlier listener. Cancelling reports nothing back to the caller.
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Only the three names reach the caller; the rest of the bean data is dropped.
                listener.onSelected(province.getName(), city.getName(), district.getName());
            }

            @Override
            public void onCancel() {

            }
        });

        mPicker.showCityPicker();
    }

    public interface OnSelectedListener {
        void onSelected(String province, String city, String district);
    }
}
