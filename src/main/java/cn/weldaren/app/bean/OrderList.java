/*
 * Models one page of orders read from a server response, as the "results" list plus a "count" that
 * is kept separately from the list's size.
 */
package cn.weldaren.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderList extends Entity implements ListEntity<Order> {

    @SerializedName("count")
    private int count;

    @SerializedName("results")
    private ArrayList<Order> list = new ArrayList<>();

    @Override
    public ArrayList<Order> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(ArrayList<Order> list) {
        this.list = list;
    }
}
