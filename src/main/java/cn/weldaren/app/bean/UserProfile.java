/*
 * Holds a user's default address id and address list, read from the "default_address" and
 * "addresses" JSON keys.
 */
package cn.weldaren.app.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserProfile extends Entity {

    @Expose
    @SerializedName("default_address")
    private int defaultAddressId;

    /**
     * Stays null if the JSON has no "addresses" key.
     */
    @SerializedName("addresses")
    private ArrayList<DeliverAddress> addresses;

    public int getDefaultAddressId() {
        return defaultAddressId;
    }

    public void setDefaultAddressId(int defaultAddressId) {
        this.defaultAddressId = defaultAddressId;
    }

    public ArrayList<DeliverAddress> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<DeliverAddress> addresses) {
        this.addresses = addresses;
    }
}
