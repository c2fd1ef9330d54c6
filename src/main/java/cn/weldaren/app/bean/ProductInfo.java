/*
 * Holds catalog settings read from the server: the express fee, the discount text, the
 * free-delivery threshold, the product list and a version number.
 */
package cn.weldaren.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductInfo extends Entity {
    @SerializedName("express_fee")
    private double expressFee;

    @SerializedName("express_discount_info")
    private String expressDiscountInfo;

    /**
     * Order.getDeliverFee compares this to the order's total copies; at or above it, delivery
     * costs 0.
     */
    @SerializedName("express_discount_threshold")
    private int expressDiscountThreshold;

    @SerializedName("product_types")
    private ArrayList<Product> mProducts;

    private int version;

    public ArrayList<Product> getProducts() {
        return mProducts;
    }

    public double getExpressFee() {
        return expressFee;
    }

    public String getExpressDiscountInfo() {
        return expressDiscountInfo;
    }

    public int getExpressDiscountThreshold() {
        return expressDiscountThreshold;
    }

    public int getVersion() {
        return version;
    }
}
