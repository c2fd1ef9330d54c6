/*
 * Gson target for a coupon list response: "results" fills the coupon list and "count" fills count,
 * which is stored as given and not derived from the list size.
 */
package cn.weldaren.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CouponList extends Entity implements ListEntity<Coupon> {

    @SerializedName(value = "results")
    private ArrayList<Coupon> list = new ArrayList<>();

    @SerializedName(value = "count")
    private int count;

    @Override
    public ArrayList<Coupon> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(ArrayList<Coupon> list) {
        this.list = list;
    }
}
