/*
 * Robolectric tests that run the coupon screen, the share panel and the states adapter through
 * real activities and views against the test backend. Each test reaches a screen by capturing the
 * intent a tap started and building the activity from it. Helpers do the waiting: share taps a
 * panel row and waits for its toast, refresh calls the swipe listener, and shown idles the main
 * looper until the list has settled into one adapter state. The login from TestSupport and the
 * authorization stored in ApiHttpClient are shared across steps, so a test that clears the
 * authorization must set it again before the next load.
 */
package cn.weldaren.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.weldaren.app.api.ApiHttpClient;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.base.StatesRecyclerViewAdapter;
import cn.weldaren.app.bean.Coupon;
import cn.weldaren.app.bean.CouponList;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.Product;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.ui.coupon.CouponActivity;
import cn.weldaren.app.ui.coupon.CouponAdapter;
import cn.weldaren.app.ui.productList.ProductListActivity;
import cn.weldaren.app.util.UiHelper;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons, share, the coupon usability rules, StatesRecyclerViewAdapter's states. */
@RunWith(RobolectricTestRunner.class)
public class CouponShareTest {

	@Test
	public void couponsFromTheDrawer() throws Exception {
		// A number not used by other tests starts with no coupons, so the list is expected to open
		// in the empty state (2).
		TestSupport.login("17704000301");
		ProductListActivity home = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_coupon, 0);
		// The drawer tap only records an intent, so the activity is built from that intent to
		// receive its extras.
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		RecyclerView list = coupons.findViewById(R.id.coupon_list);
		View empty = shown(list, 2);
		assertEquals("您还没有优惠券，首次分享应用到微信朋友圈可获得一张优惠券",
				((TextView) empty.findViewById(R.id.empty_message)).getText().toString());
		// the empty view's share button: the first Moments share grants a coupon, pull to refresh shows it
		assertEquals(View.VISIBLE, empty.findViewById(R.id.share_button).getVisibility());
		empty.findViewById(R.id.share_button).performClick();
		// Row 1 of the panel is the second of its two items. Only the first such share for this
		// account adds the coupon part to the toast.
		share(1, " 分享成功啦, 获得优惠券一张。");
		// The new coupon exists only on the server until the list loads again, so a refresh is
		// needed before row 0 can show it.
		refresh(coupons);
		View coupon = shown(list, 0);
		assertEquals("10", ((TextView) coupon.findViewById(R.id.coupon_discount)).getText().toString());
		assertTrue(((TextView) coupon.findViewById(R.id.coupon_description)).getText().toString().startsWith("分享赠送：6寸"));
		// The pattern expects two spaces between the date and the time.
		assertTrue(((TextView) coupon.findViewById(R.id.coupon_valid_date)).getText().toString().matches("有效期至：\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d"));
		// not in select mode a tap does nothing
		coupon.performClick();
		// The activity is still running, so the tap neither set a result nor finished it.
		assertFalse(coupons.isFinishing());
		// a failed load shows the error view
		ApiHttpClient.clearAuthorization();
		// Without the Authorization header the load fails. The error row is a FrameLayout whose
		// first child holds the message.
		refresh(coupons);
		assertEquals(coupons.getString(R.string.load_error), ((TextView) ((FrameLayout) shown(list, 3)).getChildAt(0)).getText().toString());
		// The spinner must also stop when a load fails.
		assertFalse(((SwipeRefreshLayout) coupons.findViewById(R.id.layout_swipe_refresh)).isRefreshing());
		// select mode (from the order screen): a usable coupon returns, an unusable one shows a dialog
		ApiHttpClient.setAuthorization(AppContext.getInstance().getLoginUser().getToken());
		// The same granted coupon is tried against two products. It is refused for the first and
		// accepted for the second.
		for (int product : new int[]{Product.PRODUCT_TYPE_PHOTO_ZF, Product.PRODUCT_TYPE_PHOTO_6}) {
			UiHelper.openCouponList(home, true, order(product, 1));
			CouponActivity select = Robolectric.buildActivity(CouponActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
			// Clearing earlier dialogs keeps a stale dialog from answering the checks below.
			ShadowDialog.reset();
			shown(select.findViewById(R.id.coupon_list), 0).performClick();
			if (product == Product.PRODUCT_TYPE_PHOTO_ZF) {
				assertEquals("该优惠券不可用!", dialogMessage());
				assertFalse(select.isFinishing());
			} else {
				assertNull(ShadowDialog.getLatestDialog());
				assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
				// Condition 11 is the same value that couponUsability expects to be refused for
				// this first product.
				assertEquals(11, ((Coupon) shadowOf(select).getResultIntent().getSerializableExtra(Coupon.COUPON_KEY)).getCondition());
			}
		}
	}

	@Test
	public void shareFromTheDrawer() throws Exception {
		// No login happens here, so the first share is made while logged out.
		ProductListActivity home = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		NavigationView drawer = home.findViewById(R.id.nav_view);
		drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
		// The panel is an AlertDialog whose list rows are addressed by index 0 and 1.
		AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("微信", "朋友圈"), Arrays.asList(shadowOf(panel).getItems()));
		// logged out: nothing reported (an unknown user would get a network error toast)
		share(1, " 分享成功啦");
		TestSupport.login("17704000302");
		// a WeChat share is not reported, so the Moments one after it is the first
		drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
		// Row 0 gives the plain toast, and the next row-1 share still counts as the first one.
		share(0, " 分享成功啦");
		drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
		share(1, " 分享成功啦, 获得优惠券一张。");
		drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
		// A second share through row 1 grants nothing more.
		share(1, " 分享成功啦");
	}

	@Test
	public void couponUsability() throws Exception {
		// 4 copies of 方块儿 (0.75): subtotal 3.0
		Order order = order(Product.PRODUCT_TYPE_PHOTO_ZF, 4);
		// Gson reads these unquoted keys leniently. With the 3.0 subtotal, cls 1 with condition 3
		// must pass and cls 1 with condition 4 must not.
		String[] usable = {"{cls:0,condition:100}", "{cls:1,condition:3}", "{cls:1,condition:0}"};
		String[] unusable = {"{cls:0,condition:11}", "{cls:1,condition:4}", "{cls:2,condition:0}"};
		// A bare activity is enough to capture the intent that openCouponList starts.
		Activity caller = Robolectric.buildActivity(Activity.class).get();
		UiHelper.openCouponList(caller, true, order);
		CouponActivity select = Robolectric.buildActivity(CouponActivity.class,
				shadowOf(caller).getNextStartedActivity()).setup().get();
		for (String json : unusable) {
			ShadowDialog.reset();
			// Calling onItemClick directly tests the rule without needing these coupons on the
			// server.
			select.onItemClick(new Gson().fromJson(json, Coupon.class));
			// The JSON is passed as the failure message, so a failure shows which coupon was
			// wrongly handled.
			assertEquals(json, "该优惠券不可用!", dialogMessage());
		}
		assertFalse(select.isFinishing());
		for (String json : usable) {
			ShadowDialog.reset();
			Coupon coupon = new Gson().fromJson(json, Coupon.class);
			select.onItemClick(coupon);
			assertNull(json, ShadowDialog.getLatestDialog());
			// Every usable click sets the result again, so the latest result intent always holds
			// the coupon just clicked.
			assertEquals(json, coupon.getCondition(), ((Coupon) shadowOf(select).getResultIntent()
					.getSerializableExtra(Coupon.COUPON_KEY)).getCondition());
		}
		// without an order (select mode by default) none is usable
		CouponActivity noOrder = Robolectric.buildActivity(CouponActivity.class).setup().get();
		// Built without an intent, the screen has no order, and even the first usable coupon is
		// refused.
		noOrder.onItemClick(new Gson().fromJson(usable[0], Coupon.class));
		assertEquals("该优惠券不可用!", dialogMessage());
		assertFalse(noOrder.isFinishing());
	}

	@Test
	public void statesAdapterShowsOneViewPerState() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CouponList coupons = new CouponList();
		// The list holds two copies of one coupon whose discount is a string.
		coupons.setList(new ArrayList<>(Collections.nCopies(2, new Gson().fromJson("{discount:'5'}", Coupon.class))));
		RecyclerView parent = new RecyclerView(activity);
		parent.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(activity));
		View loading = new View(activity);
		View empty = new View(activity);
		View error = new View(activity);
		CouponAdapter inner = new CouponAdapter(activity, coupons, null);
		StatesRecyclerViewAdapter states = new StatesRecyclerViewAdapter(inner, loading, empty, error);
		// In state 0 the count is passed through from the wrapped adapter.
		assertEquals(2, states.getItemCount());
		// A normal row's view type inflates the wrapped adapter's coupon row.
		assertEquals(R.id.coupon_discount, states.onCreateViewHolder(parent, states.getItemViewType(1))
				.itemView.findViewById(R.id.coupon_discount).getId());
		View[] views = {loading, empty, error};
		// States 1 to 3 map to the loading, empty and error views. Each state yields exactly one
		// row whose holder wraps that very view.
		for (int state = 1; state <= 3; state++) {
			states.setState(state);
			assertEquals(1, states.getItemCount());
			assertSame(views[state - 1], states.onCreateViewHolder(parent, states.getItemViewType(0)).itemView);
		}
		states.setState(0);
		coupons.getList().clear();
		// With an empty list in state 0 the count is 0, so the wrapper does not switch to the
		// empty view by itself.
		assertEquals(0, states.getItemCount());

		// in the list, the wrapped adapter's insert while a placeholder shows leaves that one row
		activity.setContentView(parent);
		parent.setAdapter(states);
		states.setState(2);
		Runnable layout = () -> {
			parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			parent.layout(0, 0, 480, 800);
		};
		layout.run();
		coupons.getList().add(new Gson().fromJson("{discount:'5'}", Coupon.class));
		// The wrapped adapter reports an insert while the empty placeholder is showing. The list
		// must still lay out only the placeholder.
		inner.notifyItemInserted(0);
		layout.run();
		assertEquals(1, parent.getChildCount());
		assertSame(empty, parent.getChildAt(0));
		// stable ids are the wrapper's own flag
		StatesRecyclerViewAdapter stable = new StatesRecyclerViewAdapter(inner, loading, empty, error);
		stable.setHasStableIds(true);
		assertTrue(stable.hasStableIds());
	}

	/** Picks a platform of the share panel and waits for the toast. */
	private static void share(int platform, String toast) throws Exception {
		// Resetting first keeps an earlier toast with the same text from ending the wait too soon.
		ShadowToast.reset();
		AlertDialog panel = (AlertDialog) ShadowDialog.getLatestDialog();
		// No row view is passed. Position and id are both the platform index.
		panel.getListView().performItemClick(null, platform, platform);
		// The share report is answered over the network, so the toast appears later.
		TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void refresh(CouponActivity coupons) throws Exception {
		// The refresh listener is a private field of SwipeRefreshLayout. Reading it lets onRefresh
		// run without simulating a drag.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(coupons.findViewById(R.id.layout_swipe_refresh))).onRefresh();
	}

	/** Waits until the list shows the one row of that adapter state (0: normal, 1: loading, 2: empty, 3: error). */
	private static View shown(RecyclerView list, int state) throws Exception {
		StatesRecyclerViewAdapter adapter = (StatesRecyclerViewAdapter) list.getAdapter();
		TestSupport.waitFor(() -> {
			// Idling in 50 ms steps lets posted work and network callbacks run on the main looper
			// between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The child's view type must match the adapter's current type at position 0. Otherwise
			// a row left over from the previous state could pass.
			return adapter.getState() == state && list.getChildCount() == 1
					&& list.getChildViewHolder(list.getChildAt(0)).getItemViewType() == adapter.getItemViewType(0);
		});
		return list.getChildAt(0);
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// android.R.id.message is where an AlertDialog shows its message. This throws if no dialog
		// was shown.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static Order order(int productId, int copies) {
		// The product catalogue is searched by id. If the id is not found the result is null, and
		// callers pass that null on as the order.
		for (Product product : AppContext.getInstance().getDb().getProductInfo().getProducts())
			if (product.getProductId() == productId) {
				Order order = new Order();
				// The number of copies is the number of photo paths, all the same path. The file
				// itself is never read here.
				order.addOrderItem(new ShoppingCartItem(product, new ArrayList<>(Collections.nCopies(copies, "/sdcard/a.jpg"))));
				return order;
			}
		return null;
	}
}
