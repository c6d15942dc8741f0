/*
 * Shows a bottom-anchored dialog with three linked wheels that pick a province, a city and a
 * county from a JSON tree whose nodes carry "id", "name" and optional "children". onCreate builds
 * the wheels at once, so the JSON string must be set with setAddress before the dialog is shown.
 * setMAddress can preselect names, and the listener must also be set first to get the initial
 * report. Each level is parsed from the chosen parent into shared id-to-name and id-to-children
 * maps, and the wheels hold sorted ids that the adapter turns into names. When scrolling settles,
 * the lower levels are rebuilt and updateAddress reports the deepest chosen id with the joined
 * names.
 */
package com.ralleria.app.activity.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.selvivio.customwidget.wheelview.OnWheelChangedListener;
import com.selvivio.customwidget.wheelview.OnWheelScrollListener;
import com.selvivio.customwidget.wheelview.WheelView;
import com.selvivio.customwidget.wheelview.adapter.AbstractWheelTextAdapter;
import com.orhanobut.logger.Logger;
import com.ralleria.app.R;
import com.ralleria.app.ui.dialog.CommonDialog;
import com.ralleria.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONArray;

/**
 * Description 省市区地址选择对话框
 */
public class ProductCategoryPickDialog extends CommonDialog {
    private static final String TAG = ProductCategoryPickDialog.class.getSimpleName();
    /**
     * Static, so every instance of this dialog parses into and reads from this same array.
     */
    public static JSONArray array;
    private AddressAdapter mAdpProvince, mAdpCity, mAdpCountry;
    private WheelView mWvProvince, mWvCity, mWvCountry;
    /**
     * Maps each id seen so far to its display name; the first name stored for an id is kept and
     * later ones are ignored.
     */
    private Map<String, String> nameMap = new HashMap<>();
    /**
     * Maps an id to its "children" array, so the next level can be parsed when its parent is
     * chosen; like nameMap, it keeps the first entry per id.
     */
    private Map<String, JSONArray> arrayMap = new HashMap<>();
    /**
     * Ids of the current level, sorted as strings; the wheels show the names looked up through
     * nameMap.
     */
    private List<String> provinces = new ArrayList<>();
    private List<String> cities = new ArrayList<>();
    private List<String> countries = new ArrayList<>();
    /**
     * Index into provinces of the current choice; changing it resets citiesIndex and
     * countriesIndex to 0.
     */
    private int provincesIndex;
    /**
     * Set while the province wheel moves, so the city and county handlers hold back their rebuild
     * and report until it stops.
     */
    private boolean provincesScrolling;
    private int citiesIndex;
    private boolean citiesScrolling;
    private int countriesIndex;
    private boolean countriesScrolling;
    private OnAddressChangeListener onAddressChangeListener;
    /**
     * Raw JSON text of the whole tree, parsed into array by initView.
     */
    public String address;// 全部住址json串
    /**
     * Space-separated names, e.g. "A B C", matched level by level to preselect the wheels.
     */
    private String mAddress;// 现在选择住址名称

    @SuppressLint("InflateParams")
    private ProductCategoryPickDialog(Context context, int defStyleAttr) {
        super(context, defStyleAttr);
        View view = getLayoutInflater().inflate(R.layout.v2_dialog_address_pick, null);
        mWvProvince = (WheelView) view.findViewById(R.id.province);
        mWvCity = (WheelView) view.findViewById(R.id.city);
        mWvCountry = (WheelView) view.findViewById(R.id.country);
        setContent(view, 0);
    }

    private ProductCategoryPickDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public ProductCategoryPickDialog(Context context) {
        this(context, R.style.dialog_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pins the window to the bottom and stretches it to the full display width.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = d.getWidth();
        getWindow().setAttributes(p);
        // initView runs here, so address, mAddress and the listener have to be set before show().
        initView();
    }

    private void initView() {
        // Throws an assertion error if setAddress was not called.
        Assert.assertNotNull("未调用setAddress()", address);
        try {
            // 初始化数据
            array = new JSONArray(address);
        } catch (Exception e) {
            // On a parse error, array keeps whatever value it had before, possibly one set by
            // another instance.
            Logger.t(TAG).e(e, "初始化数据失败");
        }
        provincesIndex = 0;
        citiesIndex = 0;
        countriesIndex = 0;
        parseProvinces();
        // With no preselection, the first province and its first city are shown. The address data
        // needs at least one province, because get(0) is read here.
        if (StringUtils.isEmpty(mAddress)) {
            parseCities(provinces.get(provincesIndex));
            if (!cities.isEmpty()) {
                parseCountries(provinces.get(provincesIndex), cities.get(citiesIndex));
            }
        } else {
            // Each part is compared case-insensitively with the names of that level's ids, and the
            // index stays 0 if nothing matches. E.g. "a b" picks the province named "A", parses
            // its cities, picks the city named "B", and leaves the county at 0.
            String[] strAddress = mAddress.split(" ");
            if (strAddress.length > 0) {
                for (int i = 0; i < provinces.size(); i++) {
                    if (nameMap.get(provinces.get(i)).equalsIgnoreCase(mAddress.split(" ")[0])) {
                        provincesIndex = i;
                        break;
                    }
                }
                parseCities(provinces.get(provincesIndex));
            }
            if (strAddress.length > 1) {
                for (int j = 0; j < cities.size(); j++) {
                    if (nameMap.get(cities.get(j)).equalsIgnoreCase(mAddress.split(" ")[1])) {
                        citiesIndex = j;
                        break;
                    }
                }
                // Counties are parsed only when a city part is given; with a province part alone,
                // the county list stays empty.
                parseCountries(provinces.get(provincesIndex), cities.get(citiesIndex));
            }
            if (strAddress.length > 2) {
                for (int k = 0; k < countries.size(); k++) {
                    if (nameMap.get(countries.get(k)).equalsIgnoreCase(mAddress.split(" ")[2])) {
                        countriesIndex = k;
                        break;
                    }
                }
            }
        }
        mAdpProvince = new AddressAdapter(getContext(), 1);
        mWvProvince.setViewAdapter(mAdpProvince);
        mWvProvince.setCurrentItem(provincesIndex); // 设置spinner当前显示的index
        mWvProvince.setVisibleItems(5); // 初始显示5个项目
        // Only records the new index and resets the lower levels to their first entries; the
        // rebuild waits until scrolling finishes.
        mWvProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                provincesIndex = newValue;
                citiesIndex = 0;
                countriesIndex = 0;
            }
        });
        mWvProvince.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                provincesScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Once the province wheel stops, cities and counties are parsed again for the new
                // province. New adapters are installed because the lists changed, and the wheels
                // move to index 0 as set by onChanged.
                provincesScrolling = false;
                parseCities(provinces.get(provincesIndex));
                // A province without cities also clears the counties, so counties of the previous
                // province are not shown.
                if (cities.isEmpty()) {
                    countries.clear();
                } else {
                    parseCountries(provinces.get(provincesIndex), cities.get(citiesIndex));
                }
                mAdpCity = new AddressAdapter(getContext(), 2);
                mWvCity.setViewAdapter(mAdpCity);
                mWvCity.setCurrentItem(citiesIndex); // 设置spinner当前显示的index
                mAdpCountry = new AddressAdapter(getContext(), 3);
                mWvCountry.setViewAdapter(mAdpCountry);
                mWvCountry.setCurrentItem(countriesIndex); // 设置spinner当前显示的index
                updateAddress();
            }
        });
        mAdpCity = new AddressAdapter(getContext(), 2);
        mWvCity.setViewAdapter(mAdpCity);
        mWvCity.setCurrentItem(citiesIndex); // 设置spinner当前显示的index
        mWvCity.setVisibleItems(5); // 初始显示5个项目
        mWvCity.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Keeps the province choice and resets only the county to its first entry.
                citiesIndex = newValue;
                countriesIndex = 0;
            }
        });
        mWvCity.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                citiesScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                citiesScrolling = false;
                // While the province wheel still moves, its own finish handler rebuilds the
                // counties, so this handler skips it.
                if (!provincesScrolling) {
                    parseCountries(provinces.get(provincesIndex), cities.get(citiesIndex));
                    mAdpCountry = new AddressAdapter(getContext(), 3);
                    mWvCountry.setViewAdapter(mAdpCountry);
                    mWvCountry.setCurrentItem(countriesIndex); // 设置spinner当前显示的index
                    updateAddress();
                }
            }
        });
        mAdpCountry = new AddressAdapter(getContext(), 3);
        mWvCountry.setViewAdapter(mAdpCountry);
        mWvCountry.setCurrentItem(countriesIndex); // 设置spinner当前显示的index
        mWvCountry.setVisibleItems(5); // 初始显示5个项目
        mWvCountry.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                countriesIndex = newValue;
            }
        });
        mWvCountry.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                countriesScrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                countriesScrolling = false;
                // Reports only when no wheel is moving, so each report reflects a settled choice.
                if (!provincesScrolling && !citiesScrolling && !countriesScrolling) {
                    updateAddress();
                }
            }
        });
        // Sends the initial selection to the listener if one is already set.
        updateAddress();
    }

    /**
     * 解析所有的省份name与数组映射
     */
    private void parseProvinces() {
        // Reads every top-level node, records its name and children, and sorts the collected ids;
        // with a null or empty array, provinces stays empty. An exception is printed and ends the
        // loop, leaving the ids gathered so far.
        try {
            provinces.clear();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String id = array.getJSONObject(i).getString("id");
                    String name = array.getJSONObject(i).getString("name");
                    if (!nameMap.containsKey(id)) {
                        nameMap.put(id, name);
                    }
                    if (array.getJSONObject(i).has("children") && !arrayMap.containsKey(id)) {
                        arrayMap.put(id, array.getJSONObject(i).getJSONArray("children"));
                    }
                    provinces.add(id);
                }
                Collections.sort(provinces);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析所有的市name与数组映射
     */
    private void parseCities(String provinceId) {
        try {
            cities.clear();
            if (arrayMap != null && arrayMap.size() > 0) {
                // A province without "children" has no entry here, so childArray is null; the
                // exception this causes is caught below, and cities stays empty.
                JSONArray childArray = arrayMap.get(provinceId);
                for (int i = 0; i < childArray.length(); i++) {
                    String id = childArray.getJSONObject(i).getString("id");
                    String name = childArray.getJSONObject(i).getString("name");
                    if (!nameMap.containsKey(id)) {
                        nameMap.put(id, name);
                    }
                    if (childArray.getJSONObject(i).has("children") && !arrayMap.containsKey(id)) {
                        arrayMap.put(id, childArray.getJSONObject(i).getJSONArray("children"));
                    }
                    cities.add(id);
                }
                Collections.sort(cities);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析所有的县name与数组映射
     */
    private void parseCountries(String provinceId, String cityId) {
        try {
            countries.clear();
            if (arrayMap != null && arrayMap.size() > 0) {
                // Looks up children by cityId alone; as in parseCities, a city without children
                // leaves counties empty through the caught exception.
                JSONArray childArray = arrayMap.get(cityId);
                for (int i = 0; i < childArray.length(); i++) {
                    String id = childArray.getJSONObject(i).getString("id");
                    String name = childArray.getJSONObject(i).getString("name");
                    if (!nameMap.containsKey(id)) {
                        nameMap.put(id, name);
                    }
                    if (childArray.getJSONObject(i).has("children") && !arrayMap.containsKey(id)) {
                        arrayMap.put(id, childArray.getJSONObject(i).getJSONArray("children"));
                    }
                    countries.add(id);
                }
                Collections.sort(countries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 更新地址信息
     */
    private void updateAddress() {
        // E.g. with indexes 0/0/0 and names P, C, D, it reports the county id and "P C D". Without
        // counties it reports the city id and "P C ", and without cities the province id and "P
        // ". Without provinces it reports "" and "  ", so the name string always holds two spaces.
        if (onAddressChangeListener != null) {
            if (provincesIndex < provinces.size()) {
                String provinceName = nameMap.get(provinces.get(provincesIndex));
                if (citiesIndex < cities.size()) {
                    String cityName = nameMap.get(cities.get(citiesIndex));
                    if (countriesIndex < countries.size()) {
                        String countryName = nameMap.get(countries.get(countriesIndex));
                        onAddressChangeListener.onAddressChange(countries.get(countriesIndex), provinceName + " " + cityName + " " + countryName);
                    } else {
                        onAddressChangeListener.onAddressChange(cities.get(citiesIndex), provinceName + " " + cityName + " ");
                    }
                } else {
                    onAddressChangeListener.onAddressChange(provinces.get(provincesIndex), provinceName + "  ");
                }
            } else {
                onAddressChangeListener.onAddressChange("", "  ");
            }
        }
    }

    /**
     * Adapter for provinces，cities，countries
     */
    private class AddressAdapter extends AbstractWheelTextAdapter {
        /**
         * 1 selects provinces, 2 cities and 3 counties as the list this adapter reads.
         */
        private int mFlag = 0;

        protected AddressAdapter(Context context, int flag) {
            super(context, R.layout.wheel_text_layout, 0);
            setItemTextResource(R.id.address_name);
            mFlag = flag;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // An empty list gives "" as text and 0 as count, so the wheel shows nothing.
            CharSequence text = "";
            if (mFlag == 1 && provinces != null && provinces.size() != 0) {
                text = nameMap.get(provinces.get(index));
            }
            if (mFlag == 2 && cities != null && cities.size() != 0) {
                text = nameMap.get(cities.get(index));
            }
            if (mFlag == 3 && countries != null && countries.size() != 0) {
                text = nameMap.get(countries.get(index));
            }
            return text;
        }

        @Override
        public int getItemsCount() {
            int count = 0;
            if (mFlag == 1 && provinces != null && provinces.size() != 0) {
                count = provinces.size();
            }
            if (mFlag == 2 && cities != null && cities.size() != 0) {
                count = cities.size();
            }
            if (mFlag == 3 && countries != null && countries.size() != 0) {
                count = countries.size();
            }
            return count;
        }
    }

    public interface OnAddressChangeListener {
        /**
         * Receives the id of the deepest chosen level (the county, else the city, else the
         * province) and the chosen names joined by spaces.
         */
        void onAddressChange(String cityCode, String address);
    }

    public void setOnAddressChangeListener(OnAddressChangeListener onAddressChangeListener) {
        this.onAddressChangeListener = onAddressChangeListener;
    }

    /**
     * Must be called before show(), since initView parses this string.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Optional; it is read once in initView, so it has to be set before show().
     */
    public void setMAddress(String mAddress) {
        this.mAddress = mAddress;
    }
}
