/*
 * Bottom-anchored, full-width dialog with three linked wheels for province, city and area, built
 * from a JSON array string resource. The public constructor parses that resource into the static
 * array. parseProvinces fills the province names and maps each entry's index to its cityList;
 * parseCities and parseCountries refill the shared lists for the current indices. Wheel changing
 * listeners only record indices and reset lower levels. Scroll-finished listeners rebuild the
 * lower wheels and report the space-joined address through updateAddress. An address set with
 * setMAddress before the dialog is created preselects the wheels by matching its parts.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AddressPickDialog extends CommonDialog {
    /**
     * Raw JSON text from the last public construction; it is static, so it is shared by all
     * instances.
     */
    public static String ADDRESS;
    private static final String TAG = AddressPickDialog.class.getSimpleName();
    private WheelView mWvProvince;
    private WheelView mWvCity;
    private WheelView mWvCountry;
    /**
     * Maps an entry's index in array to its cityList, or to null when that entry has none.
     */
    private Map<Integer, JSONArray> mCityMap = new HashMap<>();
    private List<String> provinces = new ArrayList<String>();
    private List<String> cities = new ArrayList<String>();
    private List<String> countries = new ArrayList<String>();
    /**
     * Selected positions in provinces, cities and countries; changing listeners update them and
     * updateAddress reads them.
     */
    private int provincesIndex;
    private int citiesIndex;
    private int countriesIndex;
    /**
     * True from the start to the end of a scroll on that wheel; lower wheels skip rebuilding while
     * a higher wheel is still moving.
     */
    private boolean provincesScrolling;
    private boolean citiesScrolling;
    private boolean countriesScrolling;
    private AddressAdapter mAdpProvince;
    private AddressAdapter mAdpCity;
    private AddressAdapter mAdpCountry;
    private OnAddressChangeListener onAddressChangeListener;
    /**
     * Parsed data shared by all instances; each public constructor replaces it.
     */
    public static JSONArray array;
    /**
     * Optional preselection such as "A B C", read only by initView.
     */
    private String mAddress;

    @SuppressLint("InflateParams")
    private AddressPickDialog(Context context, int defStyle) {
        super(context, defStyle);
        View view = getLayoutInflater().inflate(R.layout.v2_dialog_address_pick, null);
        mWvProvince = (WheelView) view.findViewById(R.id.province);
        mWvCity = (WheelView) view.findViewById(R.id.city);
        mWvCountry = (WheelView) view.findViewById(R.id.country);
        setContent(view, 0);
    }

    private AddressPickDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public AddressPickDialog(Context context) {
        this(context, R.style.dialog_bottom);
        // If parsing fails the error is logged, and array keeps whatever an earlier instance
        // stored, possibly null, in which case all wheels are empty.
        try {
            ADDRESS = context.getString(R.string.dict_cities);
            array = new JSONArray(ADDRESS);
        } catch (Exception e) {
            Logger.t(TAG).e(e, "初始化数据失败");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Widens the window to the full display width.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        initView();
    }


    private void initView() {
        // Every initView starts from the first item at each level unless the preselection matches
        // something.
        provincesIndex = 0;
        citiesIndex = 0;
        countriesIndex = 0;
        parseProvinces();
        // Without a preselection, the first province, its first city and that city's areas are
        // shown.
        if (StringUtils.isEmpty(mAddress)) {
            parseCities(provincesIndex);
            parseCountries(provincesIndex, citiesIndex);
        } else {
            // Example: "A B" has two parts. A matches the first province equal to it ignoring case
            // or starting with it, then B is matched among that province's cities, and the area
            // index stays 0. An unmatched part leaves its index at 0. With a single part the area
            // list is not rebuilt here.
            String[] strAddress = mAddress.split(" ");
            if (strAddress.length > 0) {
                for (int i = 0; i < provinces.size(); i++) {
                    if (provinces.get(i).equalsIgnoreCase(strAddress[0])
                            || provinces.get(i).startsWith(strAddress[0])) {
                        provincesIndex = i;
                        break;
                    }
                }
                parseCities(provincesIndex);
            }
            if (strAddress.length > 1) {
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).equalsIgnoreCase(strAddress[1])) {
                        citiesIndex = i;
                        break;
                    }
                }
                parseCountries(provincesIndex, citiesIndex);
            }
            if (strAddress.length > 2) {
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).equalsIgnoreCase(strAddress[2])) {
                        countriesIndex = i;
                        break;
                    }
                }
            }
        }

        mAdpProvince = new AddressAdapter(getContext(), provinces);
        mWvProvince.setViewAdapter(mAdpProvince);
        mWvProvince.setCurrentItem(provincesIndex);
        mWvProvince.setVisibleItems(5);
        mWvProvince.addChangingListener(new OnWheelChangedListener() {
            // Only indices change here; the lower wheels are rebuilt once scrolling finishes.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                provincesIndex = newValue;
                citiesIndex = 0;
                countriesIndex = 0;
            }
        });

        mWvProvince.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                provincesScrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                provincesScrolling = false;
                // Both parse methods read mCityMap independently, so calling the area parse before
                // the city parse gives the same result.
                parseCountries(provincesIndex, citiesIndex);
                parseCities(provincesIndex);
                // New adapters are set over the refilled lists, and the wheels move to the reset
                // indices.
                mAdpCity = new AddressAdapter(getContext(), cities);
                mWvCity.setViewAdapter(mAdpCity);
                mWvCity.setCurrentItem(citiesIndex);
                mAdpCountry = new AddressAdapter(getContext(), countries);
                mWvCountry.setViewAdapter(mAdpCountry);
                mWvCountry.setCurrentItem(countriesIndex);
                updateAddress();
            }
        });

        mAdpCity = new AddressAdapter(getContext(), cities);
        mWvCity.setViewAdapter(mAdpCity);
        mWvCity.setCurrentItem(citiesIndex);
        mWvCity.setVisibleItems(5);
        mWvCity.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                citiesIndex = newValue;
                countriesIndex = 0;
            }
        });
        mWvCity.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                citiesScrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                citiesScrolling = false;
                // While the province wheel is still moving, its own finish handler rebuilds the
                // area wheel instead.
                if (!provincesScrolling) {
                    parseCountries(provincesIndex, citiesIndex);
                    mAdpCountry = new AddressAdapter(getContext(), countries);
                    mWvCountry.setViewAdapter(mAdpCountry);
                    mWvCountry.setCurrentItem(countriesIndex);
                    updateAddress();
                }
            }
        });

        mAdpCountry = new AddressAdapter(getContext(), countries);
        mWvCountry.setViewAdapter(mAdpCountry);
        mWvCountry.setCurrentItem(countriesIndex);
        mWvCountry.setVisibleItems(5);
        mWvCountry.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                countriesIndex = newValue;
            }
        });
        mWvCountry.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                countriesScrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                countriesScrolling = false;
                if (!provincesScrolling && !citiesScrolling && !countriesScrolling) {
                    updateAddress();
                }
            }
        });

        // Reports the initial or preselected address once, so the listener must be set before the
        // dialog is shown.
        updateAddress();
    }

    private void parseProvinces() {
        try {

            provinces.clear();
            mCityMap.clear();
            // Entries without "name" add no province.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    if (array.getJSONObject(i).has("name")) {
                        String name = array.getJSONObject(i).getString("name");
                        if (!mCityMap.containsKey(i)) {
                            // optJSONArray gives null when cityList is missing; parseCities then
                            // produces an empty list.
                            mCityMap.put(i, array.getJSONObject(i).optJSONArray("cityList"));
                        }
                        provinces.add(name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseCities(int provincesIndex) {
        try {
            cities.clear();
            // A province index with no map entry yields no cities.
            JSONArray cityArray = mCityMap.get(provincesIndex);
            if (cityArray != null && cityArray.length() > 0) {
                for (int i = 0; i < cityArray.length(); i++) {
                    if (cityArray.getJSONObject(i).has("name")) {
                        String name = cityArray.getJSONObject(i).getString("name");
                        cities.add(name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseCountries(int provincesIndex, int citysIndex) {
        try {
            countries.clear();
            if (mCityMap.get(provincesIndex) != null
                    && mCityMap.get(provincesIndex).optJSONObject(citysIndex) != null) {
                JSONArray areaArray = mCityMap.get(provincesIndex).optJSONObject(citysIndex).optJSONArray("areaList");
                if (areaArray != null && areaArray.length() > 0) {
                    for (int i = 0; i < areaArray.length(); i++) {
                        // areaList entries are plain strings, not objects.
                        String name = areaArray.getString(i);
                        countries.add(name);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateAddress() {
        if (onAddressChangeListener != null) {
            // Reports as many levels as exist. Example: a province and city with no areas give "P
            // C", and no provinces give "".
            if (provincesIndex < provinces.size()) {
                String province = provinces.get(provincesIndex);
                if (citiesIndex < cities.size()) {
                    String city = cities.get(citiesIndex);
                    if (countriesIndex < countries.size()) {
                        String country = countries.get(countriesIndex);
                        onAddressChangeListener.onAddressChange(province + " " + city + " " + country);
                    } else {
                        onAddressChangeListener.onAddressChange(province + " " + city);
                    }
                } else {
                    onAddressChangeListener.onAddressChange(province);
                }
            } else {
                onAddressChangeListener.onAddressChange("");
            }
        }
    }

    public void setOnAddressChangeListener(OnAddressChangeListener listener) {
        onAddressChangeListener = listener;
    }

    /**
     * Read only by initView, which runs from onCreate, so it must be set before the dialog is
     * first shown.
     */
    public void setMAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    private class AddressAdapter extends AbstractWheelTextAdapter {
        private List<String> strList;

        protected AddressAdapter(Context context, List<String> strList) {
            super(context, R.layout.wheel_text_layout, 0);
            setItemTextResource(R.id.address_name);
            // Keeps a reference, not a copy, so later parse calls that refill the same list change
            // what this adapter shows.
            this.strList = strList;
        }

        @Override
        protected CharSequence getItemText(int paramInt) {
            // An empty or null list gives the text "" and a count of 0.
            CharSequence str = "";
            if (strList != null && strList.size() > 0) {
                str = strList.get(paramInt);
            }
            return str;
        }

        @Override
        public int getItemsCount() {
            return strList != null && strList.size() > 0 ? strList.size() : 0;
        }
    }

    /**
     * Receives up to three names joined by single spaces, or "" when there is no province.
     */
    public interface OnAddressChangeListener {
        void onAddressChange(String address);
    }
}
