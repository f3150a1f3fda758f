/*
 * Shows a bottom popup with two linked wheels for choosing a province and then one of its cities,
 * and passes the choice to a listener as one joined string. The constructor reads city.json from
 * assets into mJsonObj, turns it into the province array and a province-to-cities map, inflates
 * the layout and finds the wheels, fills them, and then wires the buttons and the province wheel.
 * This order is needed because each step reads what the step before it set. Turning the province
 * wheel refills the city wheel for the new province, and confirm reads both wheel positions again.
 */
package com.tellefen.airepairmanage.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.util.timeselect.ArrayWheelAdapter;
import com.tellefen.airepairmanage.util.timeselect.OnWheelChangedListener;
import com.tellefen.airepairmanage.util.timeselect.WheelView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部弹出的自定义选择省市的view，显示为PopupWindow
 */
public class SelectCityPopupWindow extends PopupWindow {
    private LayoutInflater inflater ;
    private View view;

    private TextView tv_cancel_select;
    private TextView tv_submit_select;
    private WheelView provinceWheel;
    private WheelView cityWheel;

    private Context context;
    /**
     * Held only between initJsonData and initData, which sets it back to null once the arrays are
     * built.
     */
    private JSONObject mJsonObj; //省市json数据
    private String[] mProvinceData; //所有省份
    private String province;//省份
    /**
     * Maps each province name to its city names in file order; it is read both when the city wheel
     * is filled and when the choice is confirmed.
     */
    private Map<String, String[]> mCityDataMap = new HashMap<>();//每个省份对应的城市
    private SelectCityListener cityListener;

    public SelectCityPopupWindow(Context context) {
        this.context = context;
        initJsonData(); //将assets中的数据获取并转化为json
        initData();//初始化城市数据
        initWindow();
        initWheel();
        addListener();
    }

    private void initWindow() {
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.select_city_window, null);

        tv_cancel_select = (TextView) view.findViewById(R.id.tv_cancel_select);
        tv_submit_select = (TextView) view.findViewById(R.id.tv_submit_select);
        provinceWheel = (WheelView) view.findViewById(R.id.provinceWheel);
        cityWheel = (WheelView) view.findViewById(R.id.cityWheel);

    }

    private void initWheel() {
        //初始化省滚轮
        provinceWheel.setViewAdapter(new  ArrayWheelAdapter<String>(context, mProvinceData));
        provinceWheel.setCurrentItem(0);
        provinceWheel.setVisibleItems(5);

        //初始化城市滚轮
        initCity();

        //显示窗口
        this.setContentView(view);// 设置View
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 设置弹出窗口的宽
        // The popup is as wide as its parent and one third of the screen height, e.g. a 1920 px
        // screen gives 633 px after truncation.
        this.setHeight((int)(ScreenUtil.getHeight(context) * 0.33));// 设置弹出窗口的高
    }

    private void addListener() {
        // 取消按钮
        tv_cancel_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        // 确定按钮
        tv_submit_select.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               //取消弹出框,并将结果回传给监听器
                if(cityListener!=null){
                    // 获取新的省名
                    int currentItem = provinceWheel.getCurrentItem();
                    // Both wheel positions are read at tap time, so the result matches what the
                    // wheels show now.
                    province = mProvinceData[currentItem];
                    //获取新的城市
                    String [] cityData = mCityDataMap.get(province);
                    if(cityData == null){//未获取到值
                        // A province without a city list yields one empty entry, matching the
                        // single empty row initCity puts on the city wheel, so index 0 stays
                        // valid.
                        cityData = new String [] {""};
                    }
                    currentItem = cityWheel.getCurrentItem();
                    String city = cityData[currentItem];
                    // Province and city names are joined without a separator, e.g. "A" and "B"
                    // give "AB"; with no city list the result is the province name alone. The
                    // popup closes here only when a listener is set.
                    cityListener.onCitySelect(province+city);
                    dismiss();
                }
            }

        });
        //滚轮监听器
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Every change of the province wheel rebuilds the city wheel and moves it back to
                // its first city.
                initCity();
            }
        });
    }

    //直接从Assets读取省市信息
    private void initJsonDataTest() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = context.getAssets().open("city.json");
            int len = -1;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) != -1) {
                sb.append(new String(buf, 0, len, "utf-8"));
            }
            if (is != null) {
                is.close();
            }
            mJsonObj = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //初始化从Json中获取省市数据
    private void initJsonData() {
        try {
            StringBuffer sb = new StringBuffer();
            InputStream is = context.getAssets().open("city.json");
            // Lines are read with the platform default charset and joined without line breaks,
            // then parsed as one JSON text; a failure to open or parse the file is only printed.
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String tempString = "";
            while ((tempString = br.readLine()) != null) {
                sb.append(tempString);
            }
            if (br != null) {
                br.close();
            }
            mJsonObj = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    // 初始化省市数据
    private void initData() {
        try {
            // Expects a top-level "cityList" array whose entries each hold a "name" string and a
            // "city" array of strings; a JSONException stops the loop and is only printed.
            JSONArray jsonArray = mJsonObj.getJSONArray("cityList");
            mProvinceData = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) { //省级数据
                JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
                String province = jsonP.getString("name");// 省名字
                mProvinceData[i] = province;

                JSONArray jsonC = jsonP.getJSONArray("city"); //每个省的城市
                String[] mCityData = new String[jsonC.length()];
                for (int j = 0; j < jsonC.length(); j++) { //获取市级数据
                    String city = jsonC.getString(j);// 市名字
                    mCityData[j] = city;
                }
                // A repeated province name replaces the earlier city list in the map, while both
                // names stay in the province array.
                mCityDataMap.put(province, mCityData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mJsonObj = null;
    }

    //初始化城市数据
    private void initCity() {
        //获取当前选中的省份滚轮的下标
        int currentItem = provinceWheel.getCurrentItem();
        // Also stores the wheel's current province in the province field.
        province = mProvinceData[currentItem];

        String [] cityData = mCityDataMap.get(province);
        if(cityData == null){//未获取到值
            cityData = new String [] {""};
        }
        // A new adapter replaces the old city list instead of updating it.
        cityWheel.setViewAdapter(new  ArrayWheelAdapter<String>(context, cityData));
        cityWheel.setCurrentItem(0);
        cityWheel.setVisibleItems(5);
    }

    /**
     * The listener must be set before confirm is tapped, or the tap does nothing and the popup
     * stays open.
     */
    public void setCityListener(SelectCityListener cityListener) {
        this.cityListener = cityListener;
    }



    //选中城市监听器
    public interface SelectCityListener{
        void onCitySelect(String cityName);
    }


}
