/*
 * Models a printable product read from the server, with its name, price, slogan, description,
 * online flag and images. getType and getProductId both return the inherited id. Each instance
 * builds three lookup maps keyed by the type constants, giving a display name, an aspect ratio and
 * a minimum size per type. Any id outside those constants makes all three lookups return null.
 */
package cn.weldaren.app.bean;

import cn.weldaren.app.util.Dimensions;
import cn.weldaren.app.util.MathUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Product extends Entity {

    public static final String PRODUCT_KEY = "com.weldaRen.object.product";
    /**
     * Border style codes 0 to 4, the same numbers as Photo's BORDER constants.
     */
    public static final int PHOTO_BORDER_TYPE_NONE = 0;
    public static final int PHOTO_BORDER_TYPE_NARROW = 1;
    public static final int PHOTO_BORDER_TYPE_MIDDLE = 2;
    public static final int PHOTO_BORDER_TYPE_WIDE = 3;
    public static final int PHOTO_BORDER_TYPE_LOMO = 4;

    /**
     * These act as ids: the maps below are keyed by them and looked up with getType, which returns
     * id.
     */
    public static final int PRODUCT_TYPE_PHOTO_B6 = 14;
    public static final int PRODUCT_TYPE_PHOTO_ZF = 100;
    public static final int PRODUCT_TYPE_PHOTO_6 = 11;
    public static final int PRODUCT_TYPE_PHOTO_7 = 15;
    public static final int PRODUCT_TYPE_PHOTO_8 = 16;
    public static final int PRODUCT_TYPE_PHOTO_5 = 13;

    /**
     * As a non-static inner class, each AspectRatio holds a reference to the Product that created
     * it.
     */
    public class AspectRatio implements Serializable {
        public int x;
        public int y;

        public AspectRatio(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private double price;

    @SerializedName("slogan1")
    private String slogan;

    @SerializedName("description")
    private String sizeDescription;

    @SerializedName("online")
    private boolean online;

    @SerializedName("images")
    private String[] images;

    private int freeDeliverNum;
    private int detailImg;
    private int selectorImg;
    private int type;

    /**
     * Double-brace initialization builds a new anonymous HashMap subclass per Product, with int
     * keys autoboxed to Integer.
     */
    Map typeName = new HashMap() {{
        put(PRODUCT_TYPE_PHOTO_5, "Five");
        put(PRODUCT_TYPE_PHOTO_6, "Six");
        put(PRODUCT_TYPE_PHOTO_B6, "SixBig");
        put(PRODUCT_TYPE_PHOTO_7, "Seven");
        put(PRODUCT_TYPE_PHOTO_8, "Eight");
        put(PRODUCT_TYPE_PHOTO_ZF, "FiveSquare");
    }};

    Map aspectRatio = new HashMap() {{
        put(PRODUCT_TYPE_PHOTO_5, new AspectRatio(10, 7));
        put(PRODUCT_TYPE_PHOTO_6, new AspectRatio(6, 4));
        put(PRODUCT_TYPE_PHOTO_B6, new AspectRatio(4, 3));
        put(PRODUCT_TYPE_PHOTO_7, new AspectRatio(7, 5));
        put(PRODUCT_TYPE_PHOTO_8, new AspectRatio(9, 6));
        put(PRODUCT_TYPE_PHOTO_ZF, new AspectRatio(1, 1));
    }};

    Map minDimension = new HashMap() {{
        put(PRODUCT_TYPE_PHOTO_5, new Dimensions(960, 670));
        put(PRODUCT_TYPE_PHOTO_6, new Dimensions(1200, 800));
        put(PRODUCT_TYPE_PHOTO_B6, new Dimensions(1200, 900));
        put(PRODUCT_TYPE_PHOTO_7, new Dimensions(1400, 960));
        put(PRODUCT_TYPE_PHOTO_8, new Dimensions(1680, 1200));
        put(PRODUCT_TYPE_PHOTO_ZF, new Dimensions(670, 670));
    }};


    public Product() {
    }

    public String getName() {
        return name;
    }

    /**
     * The price is rounded with MathUtils.round on every read, so all fee sums start from rounded
     * unit prices.
     */
    public double getPrice() {
        return MathUtils.round(price);
    }

    public int getFreeDeliverNum() {
        return freeDeliverNum;
    }

    public int getType() {
        return id;
    }

    public boolean isOnline() {
        return online;
    }

    public String[] getImages() {
        return images;
    }

    /**
     * Drops the first image, so ["a","b","c"] gives ["b","c"]. A null array throws
     * NullPointerException, and an empty array throws IndexOutOfBoundsException.
     */
    public ArrayList<String> getDetailImageList(){
        ArrayList<String> imageList = new ArrayList<>();
        Collections.addAll(imageList, images);
        imageList.remove(0);
        return imageList;
    }

    public int getProductId() {
        return id;
    }

    public String getSizeDescription() {
        return sizeDescription;
    }

    /**
     * getType() autoboxes to an Integer that matches the map keys. An unknown type returns null,
     * and casting null does not throw.
     */
    public String getTypeName() {
        return (String) typeName.get(getType());
    }

    public AspectRatio getAspectRatio() {
        return (AspectRatio) aspectRatio.get(getType());
    }

    public Dimensions getMinDimension() {
        return (Dimensions) minDimension.get(getType());
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }
}
