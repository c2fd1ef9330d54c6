/*
 * Coupon data read from JSON by Gson: each field is filled from the key named in its
 * @SerializedName. The class has only getters, so its values come from deserialization rather than
 * from callers. The expiry date, time, type and discount stay as raw strings, user, condition and
 * cls arrive as ints, and used and expired arrive as booleans.
 */
package cn.weldaren.app.bean;

import com.google.gson.annotations.SerializedName;

public class Coupon extends Entity {

    /**
     * Constant key string; nothing in this class reads it.
     */
    public final static String COUPON_KEY = "com.weldaRen.object.coupon";

    @SerializedName(value = "description")
    private String description;

    /**
     * Raw string from "expires"; isExpired is a separate flag read from "expired" and is not
     * computed from this date.
     */
    @SerializedName(value = "expires")
    private String expiresDate;

    @SerializedName(value = "user")
    private int userId;

    @SerializedName(value = "time")
    private String time;

    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "discount")
    private String discount;

    @SerializedName(value = "condition")
    private int condition;

    @SerializedName(value = "cls")
    private int cls;

    @SerializedName(value = "used")
    private boolean isUsed;

    @SerializedName(value = "uuid")
    private String uuid;

    @SerializedName(value = "expired")
    private boolean isExpired;

    public String getUuid() {
        return uuid;
    }

    public int getUserId() {
        return userId;
    }

    public String getTime() {
        return time;
    }

    public String getExpiresDate() {
        return expiresDate;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public String getType() {
        return type;
    }

    public int getCondition() {
        return condition;
    }

    public String getDiscount() {
        return discount;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public String getDescription() {
        return description;
    }

    public int getCls() {
        return cls;
    }
}
