/*
 * Gson target for a delivery address list response, pairing the "results" array with the "count"
 * value; it has no setters, so its data comes only from deserialization or from the empty initial
 * list.
 */
package cn.weldaren.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DeliverAddressList extends Entity implements ListEntity<DeliverAddress>{


    @SerializedName(value = "results")
    private ArrayList<DeliverAddress> list = new ArrayList<>();

    @SerializedName(value = "count")
    private int count;
    @Override
    public ArrayList<DeliverAddress> getList() {
        return list;
    }
    public int getCount(){
        return count;
    }
}
