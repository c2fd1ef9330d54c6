/*
 * Central launch points for the app's screens: each method builds an explicit Intent for one
 * activity, adds its arguments as extras and starts it from the given Context. Most methods cast
 * the Context to Activity and call startActivityForResult, so results return to the caller's
 * onActivityResult. openShoppingCart and openLogin call startActivity on the Context itself and
 * skip the cast. Model objects travel as Serializable extras, so the receiving screen works on its
 * own deserialized object.
 */
package cn.weldaren.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.weldaren.app.bean.DeliverAddress;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.Photo;
import cn.weldaren.app.bean.PhotoList;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.ui.AboutUsActivity;
import cn.weldaren.app.ui.ExpressInfoActivity;
import cn.weldaren.app.ui.LoginActivity;
import cn.weldaren.app.ui.ProductDetailActivity;
import cn.weldaren.app.ui.address.AddressDetailActivity;
import cn.weldaren.app.ui.address.SelectAddressActivity;
import cn.weldaren.app.ui.coupon.CouponActivity;
import cn.weldaren.app.ui.createOrder.CreateOrderActivity;
import cn.weldaren.app.ui.gridView.GridImageActivity;
import cn.weldaren.app.ui.order.OrderTabListActivity;
import cn.weldaren.app.ui.preview.PhotoPreviewActivity;
import cn.weldaren.app.ui.productList.ProductListActivity;
import cn.weldaren.app.ui.settings.SettingsActivity;
import cn.weldaren.app.ui.shoppingCart.ShoppingCartActivity;

import java.util.ArrayList;

public class UiHelper {

	/**
	 * Extra names shared with the receiving screens: productIndexKey carries the int product
	 * position, and cartItemIdKey carries the cart item id next to the serialized item.
	 */
	public static final String productIndexKey = "product_index";
	public static final String cartItemIdKey = "cart_item_id";
	
	public static void openProductList(Context context) {
		// Every for-result launch here uses request code 0 except openCouponList, which uses 1, so
		// onActivityResult can tell a coupon result by its code. A Context that is not an Activity
		// throws ClassCastException at the cast.
		Intent intent = new Intent(context, ProductListActivity.class);
		((Activity)context).startActivityForResult(intent, 0);
	}
	
	public static void openProductDetail(Context context, int pIndex) {
		Intent intent = new Intent(context, ProductDetailActivity.class);		
		// Only the int position is passed, under productIndexKey.
		intent.putExtra(UiHelper.productIndexKey, pIndex);		
		((Activity)context).startActivityForResult(intent, 0);
	}
	
	public static void openPhotoPreview(Context context, ShoppingCartItem cartItem) {
		Bundle bundle = new Bundle();
		// The whole item is serialized under CART_ITEM_KEY and its id is repeated as a separate
		// extra; a null cartItem throws at getId() after the bundle is built.
		bundle.putSerializable(ShoppingCartItem.CART_ITEM_KEY, cartItem);
		Intent intent = new Intent(context, PhotoPreviewActivity.class);
		intent.putExtras(bundle);
		intent.putExtra(UiHelper.cartItemIdKey, cartItem.getId());
		((Activity)context).startActivityForResult(intent, 0);
	}
	
	public static void openShoppingCart(Context context) {
		Intent intent = new Intent(context, ShoppingCartActivity.class);
		context.startActivity(intent);
	}
	
	public static void openLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
	
	public static void openCreateOrder(Context context, Order order) {		
		Bundle bundle = new Bundle();
		// The order goes under Order.ORDER_KEY, the same key used by openExpressInfo,
		// openCouponList and openGridImageForOrder.
		bundle.putSerializable(Order.ORDER_KEY, order);
		Intent intent = new Intent(context, CreateOrderActivity.class);
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent, 0);
	}
	
	public static void openSelectAddress(Context context, boolean isSelect) {
		Intent intent = new Intent(context, SelectAddressActivity.class);
		// The boolean flag travels under the activity's own SELECT_ADDRESS_KEY constant.
		intent.putExtra(SelectAddressActivity.SELECT_ADDRESS_KEY, isSelect);
		((Activity)context).startActivityForResult(intent, 0);
	}

	public static void openAddressDetail(Context context, DeliverAddress address) {
		Intent intent = new Intent(context, AddressDetailActivity.class);
		// A null address adds no bundle, so the detail screen receives no address extra. The key
		// here is a literal string, not a shared constant.
		if (address != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("com.weldaRen.object.deliver_address", address);
			intent.putExtras(bundle);
		}
		((Activity)context).startActivityForResult(intent, 0);
	}
	
	public static void openOrderTabList(Context context, int currentPageIndex) {
		Intent intent = new Intent(context, OrderTabListActivity.class);
		// The starting tab index travels under the activity's EXTRA_CURRENT_PAGE_INDEX.
		intent.putExtra(OrderTabListActivity.EXTRA_CURRENT_PAGE_INDEX, currentPageIndex);
		((Activity)context).startActivityForResult(intent, 0);
	}
	
	public static void openExpressInfo(Context context, Order order) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(Order.ORDER_KEY, order);
		Intent intent = new Intent(context, ExpressInfoActivity.class);
		intent.putExtras(bundle);
		((Activity)context).startActivityForResult(intent, 0);
	}
	
	public static void openCouponList(Context context, boolean isSelect, Order order) {
		Intent intent = new Intent(context, CouponActivity.class);
		// The select flag is always sent, while the order is attached only when it is non-null.
		intent.putExtra(CouponActivity.SELECT_COUPON_KEY, isSelect);
		if (order != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Order.ORDER_KEY, order);
			intent.putExtras(bundle);
		}
		((Activity)context).startActivityForResult(intent, 1);
	}

    public static void openSettings(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        ((Activity) context).startActivityForResult(intent, 0);
    }

    public static void openAboutUs(Context context) {
        // Still casts to Activity even though it uses plain startActivity, so no result is
        // delivered back.
        Intent intent = new Intent(context, AboutUsActivity.class);
        ((Activity)context).startActivity(intent);
    }
	
	public static void openGridImage(Context context, ArrayList<Photo> photoList) {
		Intent intent = new Intent(context, GridImageActivity.class);
		// The list goes as a Serializable under PHOTO_LIST_KEY; a null list opens the grid with no
		// photo extra.
		if (photoList != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(PhotoList.PHOTO_LIST_KEY, photoList);
			intent.putExtras(bundle);
		}
		((Activity)context).startActivityForResult(intent, 0);
	}
	
	public static void openGridImageForOrder(Context context, Order o) {
		// Opens the same GridImageActivity as openGridImage but puts ORDER_KEY instead of
		// PHOTO_LIST_KEY. A null order leaves both keys absent.
		Intent intent = new Intent(context, GridImageActivity.class);
		if (o != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(Order.ORDER_KEY, o);
			intent.putExtras(bundle);
		}
		((Activity)context).startActivityForResult(intent, 0);
	}
}
