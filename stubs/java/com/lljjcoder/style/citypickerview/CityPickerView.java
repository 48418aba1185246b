// Stand-in for the city picker's CityPickerView: three list dialogs (province, then city, then
// district) over a small built-in table; the choice goes to onSelected, backing out to onCancel.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import java.util.function.IntConsumer;

/**
 * Unlike the library's wheel popup over all of China's regions, this stub uses three list dialogs
 * and knows only the eight provinces in TABLE.
 */
public class CityPickerView {
    /** One row per province: "province|city:district,district;city:district,...". */
    private static final String[] TABLE = {
            "北京市|北京市:东城区,西城区,朝阳区,海淀区,丰台区",
            "上海市|上海市:黄浦区,徐汇区,长宁区,静安区,浦东新区",
            "广东省|广州市:越秀区,海珠区,天河区,白云区;深圳市:罗湖区,福田区,南山区,宝安区",
            "江苏省|南京市:玄武区,秦淮区,建邺区,鼓楼区;苏州市:姑苏区,虎丘区,吴中区,相城区",
            "浙江省|杭州市:上城区,拱墅区,西湖区,滨江区;宁波市:海曙区,江北区,北仑区,鄞州区",
            "湖北省|武汉市:江岸区,江汉区,武昌区,洪山区;宜昌市:西陵区,伍家岗区,点军区",
            "四川省|成都市:锦江区,青羊区,金牛区,武侯区;绵阳市:涪城区,游仙区,安州区",
            "山东省|济南市:历下区,市中区,槐荫区,天桥区;青岛市:市南区,市北区,黄岛区,崂山区",
    };

    private Context mContext;
    private OnCityItemClickListener mListener;

    public void init(Context context) {
        mContext = context;
    }

    /**
     * The config is ignored, so none of the library's CityConfig settings take effect.
     */
    public void setConfig(CityConfig config) {
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        mListener = listener;
    }

    public void showCityPicker() {
        String[] provinces = new String[TABLE.length];
        for (int i = 0; i < TABLE.length; i++) {
            provinces[i] = TABLE[i].split("\\|")[0];
        }
        choose("选择省份", provinces, p -> {
            String[] cityRows = TABLE[p].split("\\|")[1].split(";");
            String[] cities = new String[cityRows.length];
            for (int i = 0; i < cityRows.length; i++) {
                cities[i] = cityRows[i].split(":")[0];
            }
            choose("选择城市", cities, c -> {
                String[] districts = cityRows[c].split(":")[1].split(",");
                choose("选择区县", districts, d -> mListener.onSelected(new ProvinceBean(provinces[p]),
                        new CityBean(cities[c]), new DistrictBean(districts[d])));
            });
        });
    }

    private void choose(String title, String[] names, IntConsumer next) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setItems(names, (dialog, which) -> next.accept(which))
                .setOnCancelListener(dialog -> mListener.onCancel())
                .show();
    }
}
