/*
 * Holds one location fix: coordinates, accuracy radius, coordinate type, time and address parts,
 * so that it can be passed through an Intent as a Parcelable. It is built from a map
 * reverse-geocoding result, through the no-argument constructor and setters, or by CREATOR from a
 * Parcel. The Parcel constructor and writeToParcel must handle the ten fields in the same order
 * and with the same types, or every field after a mismatch is read wrongly.
 */
package com.selvivio.location.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 定位结果（经Intent以Parcelable传递）
 */
public class MyLocation implements Parcelable {

    private double mLatitude;// 纬度
    private double mLongitude;// 经度
    private float mAccuracy;// 精度半径（米）
    private String mCoorType;// 坐标类型，如bd09ll
    private long mTime;// 定位时间（毫秒）
    private boolean mHasAddress;// 是否带有地址
    private String mAddress;// 详细地址
    private String mProvince;// 省
    private String mCity;// 市
    private String mDistrict;// 区县

    public MyLocation() {
    }

    /**
     * 地图选点的反地理编码结果：百度经纬度坐标，带地址
     */
    public MyLocation(ReverseGeoCodeResult result) {
        // The time is when this object is built, not when the geocoding ran.
        mTime = System.currentTimeMillis();
        mCoorType = "bd09ll";
        // With no location in the result, latitude and longitude stay 0.0.
        if (result.getLocation() != null) {
            mLatitude = result.getLocation().latitude;
            mLongitude = result.getLocation().longitude;
        }
        mAddress = result.getAddress();
        // With no address detail, province, city and district stay null.
        if (result.getAddressDetail() != null) {
            mProvince = result.getAddressDetail().province;
            mCity = result.getAddressDetail().city;
            mDistrict = result.getAddressDetail().district;
        }
        // The flag depends only on mAddress: null or "" gives false. setmAddress does not update
        // it, so after that setter the flag must be set by hand.
        mHasAddress = mAddress != null && mAddress.length() > 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must be added at
     * the same place in both.
     */
    protected MyLocation(Parcel in) {
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mAccuracy = in.readFloat();
        mCoorType = in.readString();
        mTime = in.readLong();
        // The boolean travels as an int: 1 means true, any other value false.
        mHasAddress = in.readInt() == 1;
        mAddress = in.readString();
        mProvince = in.readString();
        mCity = in.readString();
        mDistrict = in.readString();
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public float getmAccuracy() {
        return mAccuracy;
    }

    public void setmAccuracy(float mAccuracy) {
        this.mAccuracy = mAccuracy;
    }

    public String getmCoorType() {
        return mCoorType;
    }

    public void setmCoorType(String mCoorType) {
        this.mCoorType = mCoorType;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

    public boolean ismHasAddress() {
        return mHasAddress;
    }

    public void setmHasAddress(boolean mHasAddress) {
        this.mHasAddress = mHasAddress;
    }

    public String getmAddress() {
        return mAddress;
    }

    public void setmAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getmProvince() {
        return mProvince;
    }

    public void setmProvince(String mProvince) {
        this.mProvince = mProvince;
    }

    public String getmCity() {
        return mCity;
    }

    public void setmCity(String mCity) {
        this.mCity = mCity;
    }

    public String getmDistrict() {
        return mDistrict;
    }

    public void setmDistrict(String mDistrict) {
        this.mDistrict = mDistrict;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeFloat(mAccuracy);
        dest.writeString(mCoorType);
        dest.writeLong(mTime);
        dest.writeInt(mHasAddress ? 1 : 0);
        dest.writeString(mAddress);
        dest.writeString(mProvince);
        dest.writeString(mCity);
        dest.writeString(mDistrict);
    }

    /**
     * Parcelable needs this static field to rebuild objects on the receiving side.
     */
    public static final Creator<MyLocation> CREATOR = new Creator<MyLocation>() {
        @Override
        public MyLocation createFromParcel(Parcel in) {
            return new MyLocation(in);
        }

        @Override
        public MyLocation[] newArray(int size) {
            return new MyLocation[size];
        }
    };
}
