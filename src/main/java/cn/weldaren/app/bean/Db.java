/*
 * Holds the app's product catalogue and shopping cart in memory. Construction runs initDb, which
 * loads the cart from the JSON string stored through AppContext. It then parses the embedded
 * localProductInfo JSON into a ProductInfo with Gson, drops products whose online flag is false,
 * and sends a product info request to the server. Callers read both objects through the getters.
 * Cart changes are stored only when saveShoppingCart is called, and cleanShoppingCart empties both
 * the in-memory cart and the stored copy.
 */
package cn.weldaren.app.bean;

import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.util.HttpResponseHandler;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class Db {

    /**
     * Catalogue JSON built into the code and parsed on every initDb call; each product_types entry
     * carries id, name, price, size description, image URLs and an online flag, and the top level
     * adds express fee and discount threshold fields and a version number.
     */
    private static final String localProductInfo = "{\n" +
            "    \"product_types\": [\n" +
            "        {\n" +
            "            \"slogan1\": \"每一张照片都是切的整整齐齐的时间\",\n" +
            "            \"slogan2\": \"永久保存，不褪色，效果出众\",\n" +
            "            \"name\": \"方块儿\",\n" +
            "            \"online\": true,\n" +
            "            \"images\": [\n" +
            "                \"http://assets.sample.example/type_100.jpg\",\n" +
            "                \"http://assets.sample.example/banner_100_0.jpg\",\n" +
            "                \"http://assets.sample.example/banner_100_1.jpg\",\n" +
            "                \"http://assets.sample.example/banner_100_2.jpg\"\n" +
            "            ],\n" +
            "            \"price\": 0.75,\n" +
            "            \"id\": 100,\n" +
            "            \"description\": \"8.9cm x 8.9cm\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"slogan1\": \"流走的是时光，留下的是回忆\",\n" +
            "            \"slogan2\": \"永久保存，不褪色，效果出众\",\n" +
            "            \"name\": \"6寸\",\n" +
            "            \"online\": true,\n" +
            "            \"images\": [\n" +
            "                \"http://assets.sample.example/type_11.jpg\",\n" +
            "                \"http://assets.sample.example/banner_11_0.jpg\",\n" +
            "                \"http://assets.sample.example/banner_11_1.jpg\",\n" +
            "                \"http://assets.sample.example/banner_11_2.jpg\"\n" +
            "            ],\n" +
            "            \"price\": 0.68,\n" +
            "            \"id\": 11,\n" +
            "            \"description\": \"10.2cm x 15.2cm\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"slogan1\": \"每一幅照片都是一个重要的时刻\",\n" +
            "            \"slogan2\": \"永久保存，不褪色，效果出众\",\n" +
            "            \"name\": \"5寸\",\n" +
            "            \"online\": true,\n" +
            "            \"images\": [\n" +
            "                \"http://assets.sample.example/type_13.jpg\",\n" +
            "                \"http://assets.sample.example/banner_13_0.jpg\",\n" +
            "                \"http://assets.sample.example/banner_13_1.jpg\",\n" +
            "                \"http://assets.sample.example/banner_13_2.jpg\",\n" +
            "                \"http://assets.sample.example/banner_13_3.jpg\"\n" +
            "            ],\n" +
            "            \"price\": 0.65,\n" +
            "            \"id\": 13,\n" +
            "            \"description\": \"8.9cm x 12.7cm\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"slogan1\": \"每张照片的背后，都是一个有趣的故事\",\n" +
            "            \"slogan2\": \"永久保存，不褪色，效果出众\",\n" +
            "            \"name\": \"大6寸\",\n" +
            "            \"online\": true,\n" +
            "            \"images\": [\n" +
            "                \"http://assets.sample.example/type_14.jpg\",\n" +
            "                \"http://assets.sample.example/banner_14_0.jpg\",\n" +
            "                \"http://assets.sample.example/banner_14_1.jpg\",\n" +
            "                \"http://assets.sample.example/banner_14_2.jpg\"\n" +
            "            ],\n" +
            "            \"price\": 0.75,\n" +
            "            \"id\": 14,\n" +
            "            \"description\": \"11.4cm x 15.2cm\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"slogan1\": \"记录每一个动人的瞬间，每一个甜美的回忆\",\n" +
            "            \"slogan2\": \"永久保存，不褪色，效果出众\",\n" +
            "            \"name\": \"7寸\",\n" +
            "            \"online\": true,\n" +
            "            \"images\": [\n" +
            "                \"http://assets.sample.example/type_15.jpg\",\n" +
            "                \"http://assets.sample.example/banner_15_0.jpg\",\n" +
            "                \"http://assets.sample.example/banner_15_1.jpg\",\n" +
            "                \"http://assets.sample.example/banner_15_2.jpg\",\n" +
            "                \"http://assets.sample.example/banner_15_3.jpg\"\n" +
            "            ],\n" +
            "            \"price\": 1.3,\n" +
            "            \"id\": 15,\n" +
            "            \"description\": \"12.7cm x 17.8cm\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"slogan1\": \"由富士高端机器冲印\",\n" +
            "            \"slogan2\": \"永久保存，不褪色，效果出众\",\n" +
            "            \"name\": \"8寸\",\n" +
            "            \"online\": false,\n" +
            "            \"images\": [\n" +
            "                \"http://assets.sample.example/type_16.jpg\",\n" +
            "                \"http://assets.sample.example/banner_16_0.jpg\",\n" +
            "                \"http://assets.sample.example/banner_16_1.jpg\",\n" +
            "                \"http://assets.sample.example/banner_16_2.jpg\"\n" +
            "            ],\n" +
            "            \"price\": 1.8,\n" +
            "            \"id\": 16,\n" +
            "            \"description\": \"15.2cm x 20.3cm\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"front_page\": \"mock_url\",\n" +
            "    \"express_fee\": 8,\n" +
            "    \"version\": 1,\n" +
            "    \"express_discount_info\": \"60张以上包邮\",\n" +
            "    \"express_discount_threshold\": 60\n" +
            "}";

    /**
     * Keys for data stored through AppContext; the cart JSON lives under KEY_DB_SHOPPING_CART.
     */
    private static final String KEY_DB_PRODUCT_INFO = "KEY_DB_PRODUCT_INFO";
    private static final String KEY_DB_SHOPPING_CART = "KEY_DB_SHOPPING_CART";

    private ProductInfo mProductInfo;
    private ArrayList<Product> mProducts;
    private ShoppingCart mShoppingCart;

    private ProductInfo mNewProductInfo;

    /**
     * Callback for the product info request; its success method leaves every field of Db
     * unchanged.
     */
    private HttpResponseHandler mHandler = new HttpResponseHandler(200) {
        @Override
        protected void handleSuccess(JSONObject object) {

        }
    };


    public Db() {
        initDb();
    }

    /**
     * Public, so it can be called again; each call replaces the cart with the saved copy and
     * reparses the catalogue, which discards unsaved cart changes.
     */
    public void initDb() {
        mShoppingCart = readShoppingCart();
        mProductInfo = parseProductInfo(localProductInfo);
        // drop products that are not online
        ArrayList<Product> products = mProductInfo.getProducts();
        // Removes by index from the list that getProducts returns; in the embedded data only the
        // last entry, id 16, is offline, so at i = 5 it is removed, the size drops to 5 and the
        // loop ends with five entries.
        for (int i = 0; i < products.size(); i++) {
            if (!products.get(i).isOnline()) {
                products.remove(i);
            }
        }
        // Sent after the local catalogue is in place, so getProductInfo returns parsed data as
        // soon as the constructor finishes, whatever the request's outcome.
        ServerApi.getProductInfo(mHandler);
    }

    public ProductInfo getProductInfo() {
        return mProductInfo;
    }

    public ShoppingCart getShoppingCart() {
        return mShoppingCart;
    }

    public void saveShoppingCart() {
        Gson gson = new Gson();
        // Serializes the whole current cart to JSON on each call; changes made through
        // getShoppingCart are not stored unless this is called.
        String shoppingCartJson = gson.toJson(mShoppingCart, ShoppingCart.class);
        AppContext.putString(KEY_DB_SHOPPING_CART, shoppingCartJson);
    }

    public ShoppingCart readShoppingCart() {
        Gson gson = new Gson();
        // A missing entry yields the null default, and null gives a fresh empty ShoppingCart
        // instead of a parse.
        String shoppingCartJson = AppContext.getString(KEY_DB_SHOPPING_CART, null);
        return (shoppingCartJson != null) ?
                gson.fromJson(shoppingCartJson, ShoppingCart.class) :
                new ShoppingCart();
    }

    public void cleanShoppingCart() {
        // Clears the in-memory cart and then writes null under the cart key; readShoppingCart
        // treats a null string as no saved cart.
        mShoppingCart.clearCart();
        AppContext.putString(KEY_DB_SHOPPING_CART, null);
    }

    /**
     * Parses a product info JSON string with a new Gson instance, as the other helpers here also
     * do.
     */
    private ProductInfo parseProductInfo(String str) {
        Gson gson = new Gson();
        return gson.fromJson(str, ProductInfo.class);
    }

    private DeliverAddress parseDeliverAddress(String str) {
        Gson gson = new Gson();
        return gson.fromJson(str, DeliverAddress.class);
    }

}
