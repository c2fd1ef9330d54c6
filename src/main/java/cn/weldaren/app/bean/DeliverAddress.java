/*
 * Bean pairing each Java field with its JSON key for Gson; the inherited id and the fee stay out
 * of any Gson built to honour @Expose only.
 */
package cn.weldaren.app.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 收货地址. Only the fields the user fills in are exposed and sent; the deliver fee is set by the
 * server for the address's region.
 */
public class DeliverAddress extends Entity {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("province")
    private String province;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("district")
    private String district;

    @Expose
    @SerializedName("detail_address")
    private String detailAddress;

    @SerializedName("express_fee")
    private double deliverFee;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    /**
     * Region and detail joined, e.g. "上海市上海市长宁区某路1号".
     */
    public String getFullAddress() {
        // The parts are joined with no separator, so the region and the street run together as one
        // line of text.
        return province + city + district + detailAddress;
    }

    public double getDeliverFee() {
        return deliverFee;
    }
}
