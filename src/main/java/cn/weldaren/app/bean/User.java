/*
 * Models the signed-in user: username, mobile number, password, token and verification code, plus
 * a profile and a coupon list read from JSON. The string constants are fixed "user.*" keys.
 */
package cn.weldaren.app.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 用户实体类
 */

public class User extends Entity {
    public static final String ID = "user.id";
    public static final String USER_NAME = "user.name";
    public static final String NICK_NAME = "user.nickName";
    public static final String REAL_NAME = "user.realName";
    public static final String AVATAR_URL = "user.avatarUrl";

    public static final String LOCATION = "user.location";
    public static final String PASSWORD = "user.password";
    public static final String VCODE = "user.vcode";
    public static final String TOKEN = "user.token";

    @Expose
    @SerializedName("username")
    private String userName;

    private String mobileNumber;

    private String password;

    private String token;

    private String vcode;

    @Expose
    @SerializedName("userprofile")
    private UserProfile userProfile;

    /**
     * Stays null if the JSON has no "coupons" key.
     */
    @SerializedName("coupons")
    private ArrayList<Coupon> coupons;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getVcode() {
        return vcode;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    @Override
    public String toString() {
        // The returned text includes the token and vcode values as stored.
        return "userName=" + userName + " id=" + id + " token=" + token + " vcode=" + vcode;
    }
}
