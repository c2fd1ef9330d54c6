/*
 * Holds the user's cart as a list of items and sums their prices and copy counts. Adding an item
 * or removing one by object or by index saves the cart through AppContext's db right away.
 * clearCart and removeItemById change only the in-memory list.
 */
package cn.weldaren.app.bean;

import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.util.MathUtils;

import java.util.ArrayList;

public class ShoppingCart extends Entity {

    private ArrayList<ShoppingCartItem> mShoppingCartItems;

    public ShoppingCart() {
        mShoppingCartItems = new ArrayList<>();
    }

    /**
     * contains uses equals, so an item already present is ignored and nothing is saved.
     */
    public void addOrderItem(ShoppingCartItem item) {
        if (!mShoppingCartItems.contains(item)) {
            mShoppingCartItems.add(item);
            AppContext.getInstance().getDb().saveShoppingCart();
        }
    }

    public void removeOrderItem(ShoppingCartItem item) {
        mShoppingCartItems.remove(item);
        AppContext.getInstance().getDb().saveShoppingCart();
    }
    /**
     * Removes by position; an index out of range throws before the save runs.
     */
    public void removeOrderItem(int index) {
        mShoppingCartItems.remove(index);
        AppContext.getInstance().getDb().saveShoppingCart();
    }

    public void clearCart() {
        mShoppingCartItems.clear();
    }

    public int getItemCount() {
        return mShoppingCartItems.size();
    }

    public ArrayList<ShoppingCartItem> getShoppingCartItems() {
        return mShoppingCartItems;
    }

    public double getPrintFee(){
        double printFee = 0;
        for(ShoppingCartItem item : mShoppingCartItems)
            printFee += item.getOrderFee();

        return MathUtils.round(printFee);
    }
    /**
     * Equals the print fee alone; no delivery fee or discount is applied at the cart level.
     */
    public double getTotalFee(){
        return getPrintFee();
    }

    /**
     * Counts copies through PhotoList.getCount, not the number of photos.
     */
    public int getTotalPhotoNumber(){
        int count = 0;
        for(ShoppingCartItem item : mShoppingCartItems)
            count += item.getPhotoList().getCount();
        return count;
    }

    /**
     * Removes the first item whose id matches and returns it, or returns null if none matches. It
     * does not save the cart.
     */
    public ShoppingCartItem removeItemById(int id) {
        ShoppingCartItem cartItem = null;
        for (ShoppingCartItem item : mShoppingCartItems) {
            if (item.getId() == id) {
                cartItem = item;
                break;
            }
        }
        if (cartItem != null) {
            mShoppingCartItems.remove(cartItem);
        }
        return cartItem;
    }
}
