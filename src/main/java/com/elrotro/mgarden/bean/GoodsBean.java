/*
 * Carries one item for sale between Android components as a Parcelable. The protected constructor
 * reads the fields in exactly the order writeToParcel writes them: title, price, kernel_id,
 * couponId, then params as one Serializable. CREATOR is how the platform rebuilds instances from a
 * Parcel.
 */
package com.elrotro.mgarden.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * One item for sale: its title, its price in fen, its goods id, an optional coupon and extra order
 * parameters.
 */
public class GoodsBean implements Parcelable {
    private String title;
    private int price;
    private String kernel_id;
    private String couponId;
    private HashMap<String, String> params;

    public GoodsBean() {
    }

    /**
     * The read order must match writeToParcel; swapping two reads of the same type would silently
     * exchange their values rather than fail.
     */
    protected GoodsBean(Parcel in) {
        title = in.readString();
        price = in.readInt();
        kernel_id = in.readString();
        couponId = in.readString();
        // readSerializable returns a Serializable, so the cast to the map type is unchecked.
        params = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {
        @Override
        public GoodsBean createFromParcel(Parcel in) {
            return new GoodsBean(in);
        }

        @Override
        public GoodsBean[] newArray(int size) {
            return new GoodsBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(price);
        dest.writeString(kernel_id);
        dest.writeString(couponId);
        // The whole map is written through Java serialization, so its keys and values must stay
        // serializable.
        dest.writeSerializable(params);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getKernel_id() {
        return kernel_id;
    }

    public void setKernel_id(String kernel_id) {
        this.kernel_id = kernel_id;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
