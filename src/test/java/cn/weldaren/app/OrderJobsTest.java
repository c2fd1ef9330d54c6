/*
 * End-to-end Robolectric tests of ordering: from the cart's submit, CreateOrderActivity uploads
 * photos, creates the order on the backend that TestAppContext.backend exposes, then pays, and the
 * orders list and photo grid screens are opened from the intents the screens start. Most tests
 * begin with orderScreen, which logs in, adds an address, fills the cart and stores the cart
 * activity in a field that later steps assert on. Work off the main thread is awaited with
 * TestSupport.waitFor, polling labels, dialog messages or backend records. The static helpers
 * (call, addAddress, jpeg, cartItem, text, message, logged) read app and backend state directly.
 * @After resets the pay answer and the RSA key that pay() changes.
 */
package cn.weldaren.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldaren.app.alipay.AliPayUtils;
import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.application.TestAppContext;
import cn.weldaren.app.bean.Coupon;
import cn.weldaren.app.bean.CouponList;
import cn.weldaren.app.bean.DeliverAddress;
import cn.weldaren.app.bean.Product;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.ui.address.SelectAddressActivity;
import cn.weldaren.app.ui.coupon.CouponActivity;
import cn.weldaren.app.ui.createOrder.CreateOrderActivity;
import cn.weldaren.app.ui.gridView.GridImageActivity;
import cn.weldaren.app.ui.order.OrderTabListActivity;
import cn.weldaren.app.ui.shoppingCart.ShoppingCartActivity;
import cn.weldaren.app.util.HttpResponseHandler;
import cn.weldaren.app.util.UiHelper;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create order, pay, photo grid: from the cart's submit on, against the backend and upload stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Set by orderScreen and by createOrderStopsAndFailures; pay() and photoGrid rely on it being
	 * the cart that started the order screen.
	 */
	private ShoppingCartActivity cart;

	/**
	 * Gives every media source empty media info, so the order screen's notification sound can be
	 * prepared under ShadowMediaPlayer.
	 */
	@Before
	public void notificationSound() {
		// the device has a notification sound, which the order screen plays
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/**
	 * pay() sets a canned pay answer and a generated RSA key; both are reset here so a later test
	 * starts unpaid and with the same key value as before.
	 */
	@After
	public void unpaid() {
		PayTask.answer(null);
		AliPayUtils.setRsaPrivateKey("YOUR_ALIPAY_RSA_PRIVATE_KEY");
	}

	@Test
	public void createOrder() throws Exception {
		// Two cart items with a delivery fee of 8.0 give a total of 10.79, so the products come to
		// 2.79.
		CreateOrderActivity screen = orderScreen("13800000801");
		assertEquals("共2项", text(screen, R.id.order_detail_items));
		assertEquals("运费：8.0元", text(screen, R.id.order_detail_deliver_fee));
		assertEquals("合计：10.79元", text(screen, R.id.order_detail_total));
		((View) screen.findViewById(R.id.address_header).getParent()).performClick();
		Intent select = shadowOf(screen).getNextStartedActivity();
		assertEquals(SelectAddressActivity.class.getName(), select.getComponent().getClassName());
		assertTrue(select.getBooleanExtra(SelectAddressActivity.SELECT_ADDRESS_KEY, false));
		screen.findViewById(R.id.order_detail_coupon).performClick();
		Intent choose = shadowOf(screen).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), choose.getComponent().getClassName());
		assertTrue(choose.getBooleanExtra(CouponActivity.SELECT_COUPON_KEY, false));
		// the first share grants a coupon: 10 free copies of 6寸, of which the order has 3
		call(h -> ServerApi.recordSharing(app(), "weldaren", "moments", h), 201);
		CouponList coupons = new Gson().fromJson(call(ServerApi::getUserCoupons, 200).toString(), CouponList.class);
		Intent picked = new Intent().putExtra(Coupon.COUPON_KEY, coupons.getList().get(0));
		shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, picked);
		// The coupon takes 2.04 off, so 10.79 − 2.04 = 8.75.
		assertEquals("优惠：2.04元", text(screen, R.id.order_detail_coupon));
		assertEquals("合计：8.75元", text(screen, R.id.order_detail_total));

		Button pay = screen.findViewById(R.id.order_detail_upload_pay);
		pay.performClick();
		// The progress dialog counts uploaded photos: three in all (two 6寸 photos, one 方块儿). It
		// must close at 3 once the button reads 去支付.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(3, progress.getMax());
		TestSupport.waitFor(() -> pay.getText().toString().equals("去支付"));
		assertEquals(3, progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals("订单已生成，请尽快支付", message(ShadowDialog.getLatestDialog()));

		// the fees shown are the backend's, the same as the screen's own before
		JsonObject order = null;
		// Picks this user's order from all backend orders; if several match, the last one wins.
		for (JsonObject each : TestAppContext.backend.getOrders())
			if (each.get("user").getAsInt() == AppContext.getInstance().getUserId())
				order = each;
		assertEquals(coupons.getList().get(0).getId(), order.get("coupon_id").getAsInt());
		assertEquals("运费：" + order.get("express_fee").getAsDouble() + "元", text(screen, R.id.order_detail_deliver_fee));
		assertEquals("优惠：" + order.get("discount_fee").getAsDouble() + "元", text(screen, R.id.order_detail_coupon));
		// The backend's net fee plus the 8.0 delivery fee minus the discount must equal the
		// screen's 8.75, so with a discount of 2.04 the net fee is 2.79.
		assertEquals(8.75, order.get("net_fee").getAsDouble() + 8.0 - order.get("discount_fee").getAsDouble(), 1e-9);
		assertEquals("合计：8.75元", text(screen, R.id.order_detail_total));
		// the photos reached the upload stand-in cropped to their product's ratio: 6寸 6:4, 方块儿 1:1
		StringBuilder sizes = new StringBuilder();
		for (JsonElement item : order.getAsJsonArray("products"))
			for (JsonElement photo : item.getAsJsonObject().getAsJsonArray("photos")) {
				// Each photo record's url is fetched and decoded with ImageIO to learn the
				// uploaded size.
				java.awt.image.BufferedImage image = ImageIO.read(new URL(photo.getAsJsonObject().get("url").getAsString()));
				sizes.append(photo.getAsJsonObject().get("num")).append("x").append(image.getWidth()).append("x").append(image.getHeight()).append(" ");
			}
		// The first 6寸 photo has 2 copies and the second 1, each 300×260 cropped to 300×200 (6:4);
		// the 200×300 方块儿 photo becomes 200×200 (1:1).
		assertEquals("2x300x200 1x300x200 1x200x200 ", sizes.toString());
		// Both the in-memory cart and the stored cart must be empty after the order is created.
		assertEquals(0, AppContext.getInstance().getDb().getShoppingCart().getItemCount());
		assertEquals(0, AppContext.getInstance().getDb().readShoppingCart().getItemCount());
	}

	@Test
	public void createOrderStopsAndFailures() throws Exception {
		// Each guard is passed in turn: no address, Wi-Fi-only upload without Wi-Fi, a missing
		// photo, a deleted address. Each is checked by the dialog message it produces.
		TestSupport.login("13800000804");
		String gone = jpeg("13800000804b", 300, 260);
		// The second photo's path is kept so its file can be deleted and later rewritten in place.
		AppContext.getInstance().getDb().getShoppingCart().addOrderItem(cartItem(11, jpeg("13800000804a", 300, 260), gone));
		cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		cart.findViewById(R.id.shopping_cart_submit_order).performClick();
		CreateOrderActivity screen = Robolectric.buildActivity(CreateOrderActivity.class,
				shadowOf(cart).getNextStartedActivity()).setup().get();
		Button pay = screen.findViewById(R.id.order_detail_upload_pay);
		pay.performClick();
		assertEquals("请先选择收货地址", message(ShadowDialog.getLatestDialog()));

		DeliverAddress address = addAddress();
		((View) screen.findViewById(R.id.address_header).getParent()).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("com.weldaRen.object.deliver_address", address));
		assertEquals("张三", text(screen, R.id.address_header_name));
		// With the Wi-Fi-only preference on and no Wi-Fi as the active network, paying must stop
		// with a message before any upload.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("only_wifi_upload_photo", true).commit();
		pay.performClick();
		assertEquals("当前不是WiFi网络，您已设置仅在WiFi下上传照片", message(ShadowDialog.getLatestDialog()));

		// A connected Wi-Fi network is made active, so the next tap gets past the preference
		// check.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		// a photo gone from the device fails its upload; the cancel asked for, not confirmed, stops nothing
		new File(gone).delete();
		pay.performClick();
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> message(d).equals("取消上传？照片未上传完，取消上传将无法生成订单。")));
		TestSupport.waitFor(() -> message(ShadowDialog.getLatestDialog()).equals("1张照片上传失败，请重试"));
		TestSupport.waitFor(() -> logged("13800000804", "Qiniu upload photo failed"));
		// back on the device, it is uploaded; the order isn't created once its address is gone
		jpeg("13800000804b", 300, 260);
		// With the address deleted on the backend (204), the uploads succeed but order creation
		// fails, and the button returns to its upload-and-order label.
		call(h -> ServerApi.deleteAddress(address, h), 204);
		pay.performClick();
		TestSupport.waitFor(() -> message(ShadowDialog.getLatestDialog()).equals("订单创建失败，请重试"));
		assertEquals("上传照片并下单", pay.getText().toString());
	}

	@Test
	public void pay() throws Exception {
		CreateOrderActivity screen = orderScreen("13800000802");
		Button pay = screen.findViewById(R.id.order_detail_upload_pay);
		pay.performClick();
		TestSupport.waitFor(() -> pay.getText().toString().equals("去支付"));
		// a coupon the backend refuses leaves the total that is paid on the screen
		screen.findViewById(R.id.order_detail_coupon).performClick();
		// Coupon id 99999 is one the backend refuses, so the fee update fails and the total stays
		// 10.79.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(
				Coupon.COUPON_KEY, new Gson().fromJson("{\"id\":99999,\"cls\":0,\"condition\":11,\"discount\":\"10\"}", Coupon.class)));
		TestSupport.waitFor(() -> message(ShadowDialog.getLatestDialog()).equals("订单费用更新失败，仍按原金额支付"));
		assertEquals("合计：10.79元", text(screen, R.id.order_detail_total));
		// A fresh 1024-bit RSA key is Base64-encoded from its PKCS#8 bytes and set as the signing
		// key; paying is attempted only after this.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		AliPayUtils.setRsaPrivateKey(Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded()));

		// With no canned answer, this attempt must report failure; after setting "9000", the next
		// attempt reports success at the unchanged 10.79.
		pay.performClick();
		TestSupport.waitFor(() -> message(ShadowDialog.getLatestDialog()).equals("支付失败，请重试"));
		PayTask.answer("9000");
		pay.performClick();
		TestSupport.waitFor(() -> message(ShadowDialog.getLatestDialog()).equals("支付成功，实际支付10.79元"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent orders = shadowOf(screen).getNextStartedActivity();
		assertEquals(1, orders.getIntExtra(OrderTabListActivity.EXTRA_CURRENT_PAGE_INDEX, 0));
		assertTrue(screen.isFinishing());
		assertTrue(cart.isFinishing());

		// an unpaid order's pay in the orders list
		RecyclerView list = unpaidOrders(orders);
		// Paying from the list's first unpaid row uses the same canned answer and must succeed
		// again.
		list.getChildAt(0).findViewById(R.id.order_item_pay).performClick();
		TestSupport.waitFor(() -> message(ShadowDialog.getLatestDialog()).equals("支付成功，实际支付10.79元"));
	}

	@Test
	public void photoGrid() throws Exception {
		CreateOrderActivity screen = orderScreen("13800000803");
		ListView cartList = cart.findViewById(R.id.shopping_cart_listview);
		// Clicking the cart's first item, the 6寸 product with two photos, opens a grid of 2.
		cartList.performItemClick(cartList.getChildAt(0), 0, 0);
		assertEquals(2, grid(shadowOf(cart).getNextStartedActivity()).getChildCount());
		ListView items = screen.findViewById(R.id.order_detail_item_list);
		// Row 2 of the order screen's item list opens a grid of one photo, whose square cell is
		// checked by width equalling height.
		items.performItemClick(items.getChildAt(2), 2, 0);
		RecyclerView grid = grid(shadowOf(screen).getNextStartedActivity());
		assertEquals(1, grid.getChildCount());
		assertEquals(grid.getChildAt(0).getWidth(), grid.getChildAt(0).getHeight());

		Button pay = screen.findViewById(R.id.order_detail_upload_pay);
		pay.performClick();
		TestSupport.waitFor(() -> pay.getText().toString().equals("去支付"));
		// After the order is created, the orders list is opened on page 0 and the order's row
		// opens a grid with all three photos.
		UiHelper.openOrderTabList(screen, 0);
		RecyclerView list = unpaidOrders(shadowOf(screen).getNextStartedActivity());
		list.getChildAt(0).performClick();
		assertEquals(3, grid(shadowOf((Activity) list.getContext()).getNextStartedActivity()).getChildCount());
	}

	/**
	 * Fails unless the intent targets GridImageActivity; after building it, the main looper is
	 * idled for 100 ms so the grid can fill before it is returned.
	 */
	private static RecyclerView grid(Intent intent) {
		assertEquals(GridImageActivity.class.getName(), intent.getComponent().getClassName());
		GridImageActivity grid = Robolectric.buildActivity(GridImageActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return grid.findViewById(R.id.grid_image_list);
	}

	/** The orders list opened by the intent, on its unpaid tab once the orders have come. */
	private static RecyclerView unpaidOrders(Intent intent) throws Exception {
		// The intent's page is overridden by selecting tab 0 and idling, so the unpaid tab's
		// fragment exists.
		OrderTabListActivity orders = Robolectric.buildActivity(OrderTabListActivity.class, intent).setup().get();
		((android.support.design.widget.TabLayout) orders.findViewById(R.id.tab_view)).getTabAt(0).select();
		ShadowLooper.idleMainLooper();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which is
		// how page 0's fragment is found.
		RecyclerView list = orders.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView().findViewById(R.id.list);
		// Each poll idles the main looper for 20 ms, because rows arrive from the backend and bind
		// on the main thread; polling stops once a row with a pay button exists.
		TestSupport.waitFor(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.order_item_pay) != null;
		});
		return list;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads android.R.id.message, which both the AlertDialogs and the ProgressDialog here have.
	 */
	static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Whether the backend has a client log of that user that starts so. */
	static boolean logged(String username, String start) {
		for (JsonObject log : TestAppContext.backend.getClientLogs())
			if (log.get("username").getAsString().equals(username) && log.get("content").getAsString().startsWith(start))
				return true;
		return false;
	}

	/** Sends a request through ServerApi and waits for its answer with that status. */
	static JSONObject call(Consumer<HttpResponseHandler> request, int code) throws Exception {
		// The handler is built with the expected status code; the caller then waits until one of
		// its callbacks has filled the single-slot array.
		JSONObject[] answer = new JSONObject[1];
		request.accept(new HttpResponseHandler(code) {
			@Override
			protected void handleSuccess(JSONObject json) {
				answer[0] = json;
			}

			@Override
			protected void handleFailure() {
				// A failure yields an empty object instead of null, so the wait still ends;
				// callers then read {} (Gson turns it into an object with default fields).
				answer[0] = new JSONObject();
			}
		});
		TestSupport.waitFor(() -> answer[0] != null);
		return answer[0];
	}

	static DeliverAddress addAddress() throws Exception {
		DeliverAddress address = new DeliverAddress();
		address.setName("张三");
		address.setMobile("13900000000");
		address.setProvince("上海市");
		address.setCity("上海市");
		address.setDistrict("长宁区");
		address.setDetailAddress("某路1号");
		// The backend's 201 answer is parsed back into a DeliverAddress, so the result carries
		// what the backend returns rather than the local object.
		return new Gson().fromJson(call(h -> ServerApi.addAddress(app(), address, h), 201).toString(), DeliverAddress.class);
	}

	/** A real JPEG in the app's files. */
	static String jpeg(String name, int width, int height) throws Exception {
		// Writes a blank ARGB_8888 bitmap as a quality-90 JPEG to <files>/<name>.jpg, overwriting
		// any file already there; the path is returned.
		File file = new File(app().getFilesDir(), name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/**
	 * Returns null when no product has that id, which would fail at the caller's first use.
	 */
	static ShoppingCartItem cartItem(int productId, String... paths) {
		for (Product product : AppContext.getInstance().getDb().getProductInfo().getProducts())
			if (product.getProductId() == productId)
				return new ShoppingCartItem(product, new ArrayList<>(java.util.Arrays.asList(paths)));
		return null;
	}

	/** A logged-in user with an address, a cart of two products (6寸: 2 + 1 copies, 方块儿: 1), the cart's submit. */
	private CreateOrderActivity orderScreen(String phone) throws Exception {
		// Product 11 (6寸) gets two 300×260 photos, and the first gets one extra copy for 2 + 1
		// copies; product 100 (方块儿) gets one 200×300 photo. The photo names are prefixed with the
		// phone number so the tests' files don't collide.
		TestSupport.login(phone);
		addAddress();
		ShoppingCartItem six = cartItem(11, jpeg(phone + "a", 300, 260), jpeg(phone + "b", 300, 260));
		six.getPhotoList().getFirstItem().incPrintNum();
		AppContext.getInstance().getDb().getShoppingCart().addOrderItem(six);
		AppContext.getInstance().getDb().getShoppingCart().addOrderItem(cartItem(100, jpeg(phone + "c", 200, 300)));

		cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		cart.findViewById(R.id.shopping_cart_submit_order).performClick();
		Intent next = shadowOf(cart).getNextStartedActivity();
		CreateOrderActivity screen = Robolectric.buildActivity(CreateOrderActivity.class, next).setup().get();
		// The address arrives from the backend after setup, so the screen is returned only once
		// the header shows it.
		TestSupport.waitFor(() -> text(screen, R.id.address_header_name).equals("张三"));
		return screen;
	}
}
