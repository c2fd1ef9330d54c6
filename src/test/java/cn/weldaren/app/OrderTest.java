/*
 * Checks the order screens against orders the test makes itself. The helper order creates each one
 * through the backend's HTTP API as the logged-in user: it adds an address, uploads a photo by
 * hand with a multipart post, and creates the order. Then it moves the order to the wanted status.
 * Both tests open OrderTabListActivity and use row to wait for each page's first bound order row.
 * One test checks the status tabs, deleting an order and opening photos and express detail. The
 * other checks every field ExpressInfoActivity shows against the order the backend saved.
 */
package cn.weldaren.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.application.TestAppContext;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.ui.ExpressInfoActivity;
import cn.weldaren.app.ui.gridView.GridImageActivity;
import cn.weldaren.app.ui.order.OrderTabListActivity;
import cn.weldaren.app.ui.productList.ProductListActivity;
import cn.weldaren.app.util.UiHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Orders, express info. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Test
	public void ordersByStatusFromTheDrawer() throws Exception {
		TestSupport.login("17704000201");
		// One order for each of the four statuses the tabs show.
		int unpaid = order(Order.STATUS_PAY);
		int making = order(Order.STATUS_PRODUCE);
		int shipped = order(Order.STATUS_DELIVER);
		int received = order(Order.STATUS_RECEIVED);
		ProductListActivity home = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_order, 0);
		OrderTabListActivity tabs = Robolectric.buildActivity(OrderTabListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		TabLayout tabLayout = tabs.findViewById(R.id.tab_view);
		assertEquals(4, tabLayout.getTabCount());
		String[] names = {"待付款", "制作中", "已发货", "已收货"};
		int[] ids = {unpaid, making, shipped, received};
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], tabLayout.getTabAt(i).getText());
			tabLayout.getTabAt(i).select();
			View row = row(tabs, i);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.order_item_status)).getText().toString());
			// The service id shown must be the one the backend stored for that order.
			assertEquals("订单号：" + serviceId(ids[i]), ((TextView) row.findViewById(R.id.order_item_service_id)).getText().toString());
		}
		// unpaid: a long press deletes after asking
		tabLayout.getTabAt(0).select();
		row(tabs, 0).performLongClick();
		android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定删除此订单吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		assertNotNull(serviceId(unpaid));
		// -1 is DialogInterface.BUTTON_POSITIVE.
		ask.getButton(-1).performClick();
		// The delete runs asynchronously, so the backend is checked only after the confirming
		// toast appears.
		TestSupport.waitFor(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
		// saved finds no order once it is deleted, so serviceId returns null.
		assertEquals(null, serviceId(unpaid));
		// others: a tap shows the order's photos
		tabLayout.getTabAt(1).select();
		row(tabs, 1).performClick();
		Intent grid = shadowOf(tabs).getNextStartedActivity();
		assertEquals(GridImageActivity.class.getName(), grid.getComponent().getClassName());
		// The tapped order is handed over as a Serializable extra under ORDER_KEY.
		assertEquals(making, ((Order) grid.getSerializableExtra("ORDER_KEY")).getId());
		// shipped: express detail
		tabLayout.getTabAt(2).select();
		// On a shipped row, the view that otherwise pays carries the express-detail text.
		TextView express = row(tabs, 2).findViewById(R.id.order_item_pay);
		assertEquals("物流详情", express.getText().toString());
		express.performClick();
		Intent info = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ExpressInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(shipped, ((Order) info.getSerializableExtra("ORDER_KEY")).getId());
	}

	@Test
	public void expressInfoOfAShippedOrder() throws Exception {
		TestSupport.login("17704000202");
		int shipped = order(Order.STATUS_DELIVER);
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Opens the tab list straight on page 2, the shipped orders.
		UiHelper.openOrderTabList(caller, 2);
		OrderTabListActivity tabs = Robolectric.buildActivity(OrderTabListActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
		row(tabs, 2).findViewById(R.id.order_item_pay).performClick();
		ExpressInfoActivity info = Robolectric.buildActivity(ExpressInfoActivity.class,
				shadowOf(tabs).getNextStartedActivity()).setup().get();
		JsonObject saved = saved(shipped);
		// The backend stores the time with a "T" separator. The screen shows two spaces in its
		// place.
		assertEquals(saved.get("time").getAsString().replace("T", "  "), text(info, R.id.order_item_date_time));
		assertEquals("已发货", text(info, R.id.order_item_status));
		assertEquals("订单号：" + saved.get("service_id").getAsString(), text(info, R.id.order_item_service_id));
		assertEquals("共3张", text(info, R.id.order_item_number));
		// Three copies at 0.68 make 2.04, and the shown 10.04 is 8.00 above that.
		assertEquals("¥10.04", text(info, R.id.order_item_total_fee));
		assertEquals("物流状态：运输中", text(info, R.id.express_state));
		assertEquals("快递公司：顺丰", text(info, R.id.express_company));
		// The tracking number order passes to moveOrder is its prefix plus the order id, so the
		// test can expect it here.
		assertEquals("快递单号：SF" + shipped, text(info, R.id.express_id));
		assertEquals("已到达上海转运中心", text(info, R.id.express_detail));
		// A shipped order's detail screen offers no pay or detail button.
		assertEquals(View.INVISIBLE, info.findViewById(R.id.order_item_pay).getVisibility());
		ImageView photo = info.findViewById(R.id.order_item_image);
		// The photo loads asynchronously, so the test waits until the image view has a drawable.
		TestSupport.waitFor(() -> photo.getDrawable() != null);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first row of the order list on that page. */
	private static View row(OrderTabListActivity tabs, int page) throws Exception {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which
		// finds the fragment of one page.
		RecyclerView list = tabs.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView().findViewById(R.id.list);
		TestSupport.waitFor(() -> {
			// Each check first runs the main looper for 50 ms, so posted loads and bindings can
			// finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// Requiring order_item_status means the first child must be a bound order row before
			// it is returned.
			return list.getChildAt(0) != null && list.getChildAt(0).findViewById(R.id.order_item_status) != null;
		});
		return list.getChildAt(0);
	}

	private static JsonObject saved(int id) {
		// A linear scan of the backend's stored orders. It returns null when none has that id, as
		// after a delete.
		for (JsonObject order : TestAppContext.backend.getOrders())
			if (order.get("id").getAsInt() == id)
				return order;
		return null;
	}

	private static String serviceId(int id) {
		JsonObject order = saved(id);
		return order == null ? null : order.get("service_id").getAsString();
	}

	/** An order of three 6寸 copies of one uploaded photo, made through the backend's HTTP API and moved to status. */
	private static int order(int status) throws Exception {
		int address = http("POST", "api/addresses/", "{\"name\":\"张三\",\"mobile\":\"13912345678\",\"province\":\"上海市\","
				+ "\"city\":\"上海市\",\"district\":\"长宁区\",\"detail_address\":\"某路1号\"}").get("id").getAsInt();
		String token = http("GET", "api/upload_token/", null).get("uptoken").getAsString();
		// The user id plus System.nanoTime keeps each upload key unique across calls.
		String key = "Six_0/" + AppContext.getInstance().getUserId() + "_" + System.nanoTime() + ".jpg";
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		// Builds the multipart body by hand with boundary "b". The parts are the token, the key
		// and then the file.
		form.write(("--b\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n" + token + "\r\n--b\r\n"
				+ "Content-Disposition: form-data; name=\"key\"\r\n\r\n" + key + "\r\n--b\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		jpeg.writeTo(form);
		form.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		// Posts straight to the upload host. The reply is parsed but not used.
		send("POST", "http://" + TestAppContext.backend.getUploadHost() + "/", "multipart/form-data; boundary=b", form.toByteArray());
		// One product of type 11 with one photo at 3 copies and border 0, sent to the new address.
		int id = http("POST", "api/orders/", "{\"products\":[{\"type\":11,\"photos\":[{\"num\":3,\"key\":\"" + key
				+ "\",\"border\":0}]}],\"address\":" + address + "}").get("id").getAsInt();
		// For STATUS_PAY the order stays as created. Every other status is set on the backend
		// together with the carrier, tracking number, state and detail that the express test reads
		// back.
		if (status != Order.STATUS_PAY)
			TestAppContext.backend.moveOrder(id, status, "顺丰", "SF" + id, "运输中", "已到达上海转运中心");
		return id;
	}

	private static JsonObject http(String method, String path, String json) throws Exception {
		// getBaseUrl is a format string, and the API path fills its placeholder.
		return send(method, String.format(TestAppContext.backend.getBaseUrl(), path), "application/json",
				json == null ? null : json.getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject send(String method, String url, String type, byte[] body) throws Exception {
		// Proxy.NO_PROXY keeps the JVM's proxy settings away from the requests to the test
		// backend.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
		connection.setRequestMethod(method);
		// Authenticates as the logged-in user, so the order belongs to that user.
		connection.setRequestProperty("Authorization", "Token " + AppContext.getInstance().getLoginUser().getToken());
		connection.setRequestProperty("Content-Type", type);
		if (body != null) {
			connection.setDoOutput(true);
			connection.getOutputStream().write(body);
		}
		// HttpURLConnection.getInputStream throws on an error status, so a failed call fails the
		// test.
		return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
	}
}
