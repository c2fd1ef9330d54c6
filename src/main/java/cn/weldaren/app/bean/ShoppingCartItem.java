/*
 * Pairs one product with the list of photos to print on it, and prices the item as total copies
 * times the unit price. updateItemByNewPathList rebuilds the photo list from a new set of paths.
 * It keeps existing Photo objects, with their copies and borders, for paths that remain, and adds
 * fresh ones for new paths.
 */
package cn.weldaren.app.bean;

import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.util.MathUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShoppingCartItem extends Entity {

    public static final String CART_ITEM_KEY = "com.weldaRen.object.card_item";
    public static final String CART_ITEM_UPDATE = "com.weldaRen.object.card_item_update";
    @Expose
    @SerializedName("product")
    private Product mProduct;

    private PhotoList mPhotoList;

    public ShoppingCartItem() {
        mPhotoList = new PhotoList();
    }

    /**
     * Keeps the given PhotoList itself rather than a copy.
     */
    public ShoppingCartItem(Product product, PhotoList list) {
        mProduct = product;
        mPhotoList = list;
    }

    public ShoppingCartItem(Product product, ArrayList<String> photoPathList){
        mProduct = product;
        mPhotoList = new PhotoList(photoPathList);
    }

    public Product getProduct() {
        return mProduct;
    }
    public void setProduct(Product product){
        mProduct = product;
    }

    public PhotoList getPhotoList() {
        return mPhotoList;
    }
    public void setPhotoList(PhotoList list){
        mPhotoList = list;
    }
    /**
     * For example, 4 copies at 1.5 give 6.0.
     */
    public double getOrderFee() {
        return MathUtils.round(mPhotoList.getCount() * mProduct.getPrice());
    }

    public void setPhotoBorderType(int type){
        for(Photo photo : mPhotoList.getList())
            photo.setBorder(type);
    }
    /**
     * Kept photos come first in their old order, followed by new paths in the given order; each
     * match removes one occurrence from newPathList. The caller's list is changed: old [a,b] with
     * new [b,c] gives [b (kept), c (new)] and leaves the caller holding [c]. New photos take the
     * app-wide border type from AppContext.
     */
    public void updateItemByNewPathList(ArrayList<String> newPathList){
        PhotoList newPhotoList = new PhotoList();
        for(Photo photo : mPhotoList.getList()){
            if(newPathList.contains(photo.getPhotoPath())){
                newPathList.remove(photo.getPhotoPath());
                newPhotoList.getList().add(photo);
            }
        }
        for (String path : newPathList){
            Photo photo = new Photo(path);
            photo.setBorder(AppContext.getInstance().getPhotoBorderType());
            newPhotoList.getList().add(photo);
        }
        mPhotoList = newPhotoList;
    }
}
