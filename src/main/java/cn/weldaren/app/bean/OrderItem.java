/*
 * Models one order line: a product type, its photos, and the product used for pricing. An item
 * built from a cart item takes its type from the product and copies the cart's photo list. Its
 * subtotal is the product price times the sum of its photos' copy counts.
 */
package cn.weldaren.app.bean;

import cn.weldaren.app.util.MathUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderItem extends Entity {
    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("photos")
    private ArrayList<Photo> mPhotoList;
    
    private Product mProduct;

    public OrderItem() {

    }

    public OrderItem(ShoppingCartItem item) {
        mProduct = item.getProduct();
        type = item.getProduct().getType();
        // A new ArrayList is created, but the Photo objects are the same ones the cart item holds.
        mPhotoList = new ArrayList<>(item.getPhotoList().getList());
    }

    public int getType() {
        return type;
    }

    public Product getProduct(){
        return mProduct;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Photo> getPhotoList(){
        return mPhotoList;
    }

    /**
     * Needs mProduct to be set, so it throws NullPointerException when the item was made with the
     * empty constructor. For example, price 1.5 and 4 copies give 6.0.
     */
    public double getSubTotal() {
        return MathUtils.round(mProduct.getPrice() * getPrintNum());
    }

    public int getPrintNum(){
        int count = 0;
        for(Photo photo : mPhotoList)
            count += photo.getPrintNum();
        return count;
    }
}
