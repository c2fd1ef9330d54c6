/*
 * Robolectric tests for the drawer and toolbar entries: cart, login, logout, settings, about and
 * contact, plus the wiring done at start-up. They cover the HTTP client's headers, the refusal of
 * a self-signed TLS certificate and the folder Glide caches into. restart builds a second
 * TestAppContext over the first one's base context, so persisted state is read back as after a
 * relaunch, and tokenAccepted checks whether the backend still takes the stored token. The
 * AppContext singleton and several static fields are shared between tests, so some tests reset
 * them first.
 */
package cn.weldaren.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldaren.app.api.ApiClientHelper;
import cn.weldaren.app.api.ApiHttpClient;
import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.application.TestAppContext;
import cn.weldaren.app.base.BaseActivity;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.PhotoList;
import cn.weldaren.app.bean.Product;
import cn.weldaren.app.bean.ShoppingCart;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.bean.User;
import cn.weldaren.app.ui.AboutUsActivity;
import cn.weldaren.app.ui.LoginActivity;
import cn.weldaren.app.ui.createOrder.CreateOrderActivity;
import cn.weldaren.app.ui.gridView.GridImageActivity;
import cn.weldaren.app.ui.productList.ProductListActivity;
import cn.weldaren.app.ui.settings.SettingsActivity;
import cn.weldaren.app.ui.shoppingCart.ShoppingCartActivity;
import cn.weldaren.app.util.CyptoUtils;
import cn.weldaren.app.util.HttpResponseHandler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.yongchun.library.config.ImageSelector;
import com.yongchun.library.view.ImageSelectorActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart, login, logout, settings, about us, contact us, start-up services. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

	/** A new AppContext on the same storage, as after the app was killed and started again. */
	private static AppContext restart() throws Exception {
		TestAppContext app = new TestAppContext();
		// attachBaseContext is protected in ContextWrapper, so it is called by reflection.
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		// Sharing the running app's base context gives the new instance the same preferences and
		// files, which onCreate then loads.
		attach.invoke(app, AppContext.getInstance().getBaseContext());
		app.onCreate();
		return app;
	}

	/** Asks the backend for an upload token, which needs the user's token; true when it answered 200. */
	private static boolean tokenAccepted() throws Exception {
		// The array lets the anonymous handler write the answer. Null means the backend has not
		// answered yet.
		final Boolean[] ok = new Boolean[1];
		ServerApi.getUploadToken(new HttpResponseHandler(200) {
			@Override
			protected void handleSuccess(JSONObject r) {
				ok[0] = true;
			}

			@Override
			protected void handleFailure() {
				ok[0] = false;
			}
		});
		TestSupport.waitFor(() -> ok[0] != null);
		// waitFor returned only once the slot was set, so unboxing cannot fail.
		return ok[0];
	}

	private static ProductListActivity home() {
		ProductListActivity home = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		// Idling runs work that the activity posted while starting, such as menu updates, before
		// anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Picks a drawer entry through the NavigationView's listener and returns the screen it started. */
	private static Intent drawer(ProductListActivity home, int item) {
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		// The result is null when the entry starts no activity, as logout does.
		return shadowOf(home).getNextStartedActivity();
	}

	private static boolean shown(ProductListActivity home, int item) {
		return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item).isVisible();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static boolean broadcast(String action) {
		// Every broadcast the app context has sent during the test is checked, not just the latest
		// one.
		for (Intent intent : shadowOf(AppContext.getInstance()).getBroadcastIntents()) {
			if (action.equals(intent.getAction()))
				return true;
		}
		return false;
	}

	@Test
	public void cartListsItsItemsAndActsOnThem() throws Exception {
		AppContext app = AppContext.getInstance();
		List<Product> products = app.getDb().getProductInfo().getProducts();
		ShoppingCartItem square = new ShoppingCartItem(products.get(0), new ArrayList<>(Arrays.asList("/p/a.jpg", "/p/b.jpg")));
		// Raising the second photo's print count makes three prints in all: 1 for a and 2 for b,
		// which gives 3 x 0.75 = 2.25.
		square.getPhotoList().getList().get(1).incPrintNum();
		app.getDb().getShoppingCart().addOrderItem(square);
		// Product 4 is the one priced at 1.3, so the total is 2.25 + 1.3 = 3.55.
		app.getDb().getShoppingCart().addOrderItem(new ShoppingCartItem(products.get(4), new ArrayList<>(Arrays.asList("/p/c.jpg"))));

		ProductListActivity home = home();
		((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_check, 0);
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = cart.findViewById(R.id.shopping_cart_listview);
		assertEquals("3 x 0.75 = 2.25元", text(list.getChildAt(0), R.id.shopping_cart_sub_total));
		assertEquals("1 x 1.3 = 1.3元", text(list.getChildAt(1), R.id.shopping_cart_sub_total));
		assertEquals("7寸", text(list.getChildAt(1), R.id.shopping_cart_product_name));
		assertEquals("共2项", text(cart.getWindow().getDecorView(), R.id.shopping_cart_items));
		assertEquals("合计：3.55元", text(cart.getWindow().getDecorView(), R.id.shopping_cart_total));

		// The grid receives two photo entries, one per path, not one per print.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent grid = shadowOf(cart).getNextStartedActivity();
		assertEquals(GridImageActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals(2, ((ArrayList<?>) grid.getSerializableExtra(PhotoList.PHOTO_LIST_KEY)).size());

		list.getChildAt(0).findViewById(R.id.modify_item).performClick();
		assertEquals(ImageSelectorActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		// The image selector is preset with the item's current paths so they can be edited.
		assertEquals(Arrays.asList("/p/a.jpg", "/p/b.jpg"), ImageSelector.getInstance().getConfig().getPathList());

		list.getChildAt(1).findViewById(R.id.shopping_cart_delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Deleting waits for confirmation, so the cart still holds both items while the dialog is
		// open.
		assertEquals(2, app.getDb().getShoppingCart().getItemCount());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("共1项", text(cart.getWindow().getDecorView(), R.id.shopping_cart_items));
		assertEquals("合计：2.25元", text(cart.getWindow().getDecorView(), R.id.shopping_cart_total));

		cart.findViewById(R.id.shopping_cart_add_more).performClick();
		assertEquals(ProductListActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		cart.findViewById(R.id.shopping_cart_submit_order).performClick();
		// Without a user id, submitting the order leads to login first.
		assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
		// A user id alone is enough to pass that check.
		app.setUserId(5);
		cart.findViewById(R.id.shopping_cart_submit_order).performClick();
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(CreateOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(1, ((Order) order.getSerializableExtra("ORDER_KEY")).getOrderItems().size());

		// The cart after the deletion was persisted. The restarted app reads back one item with
		// its three prints.
		ShoppingCart restored = restart().getDb().getShoppingCart();
		assertEquals(1, restored.getItemCount());
		assertEquals("方块儿", restored.getShoppingCartItems().get(0).getProduct().getName());
		assertEquals(3, restored.getShoppingCartItems().get(0).getPhotoList().getCount());
	}

	@Test
	public void loginFromTheDrawerWithTheBackendsCode() throws Exception {
		Field lastToast = BaseActivity.class.getDeclaredField("lastToastMessage"); // another test may have shown it just now
		lastToast.setAccessible(true);
		// The field is static, hence the null target.
		lastToast.set(null, "");
		ProductListActivity home = home();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, drawer(home, R.id.nav_login)).setup().get();
		EditText phone = login.findViewById(R.id.login_phone);
		EditText code = login.findViewById(R.id.login_vcode);
		// Seven digits fail the local check, so the toast appears at once without any request.
		phone.setText("1380000");
		login.findViewById(R.id.login_send_vcode).performClick();
		assertEquals(login.getString(R.string.tip_invalid_mobile_number), ShadowToast.getTextOfLatestToast());

		String number = "13800000601";
		phone.setText(number);
		login.findViewById(R.id.login_send_vcode).performClick();
		TestSupport.waitFor(() -> login.getString(R.string.login_vcode_sent).equals(ShadowToast.getTextOfLatestToast()));
		// The code is read from the test backend. A wrong code is then chosen so that it always
		// differs from the right one.
		String right = TestAppContext.backend.getCode(number);
		code.setText(right.equals("000000") ? "111111" : "000000");
		login.findViewById(R.id.login_submit).performClick();
		TestSupport.waitFor(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(AppContext.getInstance().isLoggedIn());
		assertFalse(login.isFinishing());

		code.setText(right);
		login.findViewById(R.id.login_submit).performClick();
		// A successful login finishes the screen, and that is the signal waited for.
		TestSupport.waitFor(login::isFinishing);
		AppContext app = AppContext.getInstance();
		assertTrue(app.isLoggedIn());
		assertEquals(number, app.getProperty("user.name"));
		assertNotEquals(right, app.getProperty("user.vcode"));
		// The stored code is encrypted, and decrypting it must give back the code that was sent.
		assertEquals(right, CyptoUtils.decrypt("YOUR_CRYPTO_KEY", app.getProperty("user.vcode")));
		assertTrue(broadcast("cn.weldaren.action.LOGIN"));
		// Idling lets the home screen react to the login broadcast and update the drawer menu.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown(home, R.id.nav_login));
		assertTrue(shown(home, R.id.nav_order) && shown(home, R.id.nav_logout));

		int id = app.getUserId();
		// The login survives a restart, and the backend still accepts the stored token.
		AppContext again = restart();
		assertTrue(again.isLoggedIn());
		assertEquals(id, again.getUserId());
		assertEquals(number, again.getLoginUser().getUserName());
		assertTrue(tokenAccepted());
	}

	@Test
	public void logoutFromTheDrawerAsksAndClearsTheSession() throws Exception {
		TestSupport.login("13800000701");
		ProductListActivity home = home();
		assertTrue(shown(home, R.id.nav_logout));
		// Logout shows a dialog instead of starting a screen.
		assertNull(drawer(home, R.id.nav_logout));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		AppContext app = AppContext.getInstance();
		assertTrue(app.isLoggedIn());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling twice also runs any work posted during the first round.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isLoggedIn());
		assertNull(app.getProperty("user.token"));
		assertNull(app.getProperty("user.name"));
		assertTrue(broadcast("cn.weldaren.action.LOGOUT"));
		assertTrue(shown(home, R.id.nav_login));
		assertFalse(shown(home, R.id.nav_logout) || shown(home, R.id.nav_order));
		// After logout the upload-token request is refused.
		assertFalse(tokenAccepted());
		assertFalse(restart().isLoggedIn());
	}

	@Test
	public void settingsAreSavedForTheAppAndShowVersionAndCache() throws Exception {
		AppContext app = AppContext.getInstance();
		File cached = new File(app.getCacheDir(), "t2.bin");
		// A 4096-byte file makes the cache summary read 4.xx KB.
		java.nio.file.Files.write(cached.toPath(), new byte[4096]);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, drawer(home(), R.id.nav_settings))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceFragment page = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListView list = page.getView().findViewById(android.R.id.list);
		// These are the defaults before any change.
		assertEquals(1, app.getPhotoBorderType());
		assertFalse(app.isOnlyWifiUpload() || app.isFilterLowResolution());
		list.performItemClick(null, 1, 1);
		android.app.AlertDialog border = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing item 2 in the border dialog sets border type 2.
		border.getListView().performItemClick(null, 2, 2);
		border.dismiss(); // what the item click posts to the dialog's window, which Robolectric never attaches
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(null, 2, 2);
		// Positions 2 and 3 toggle the Wi-Fi-only and low-resolution-filter settings.
		list.performItemClick(null, 3, 3);
		assertEquals(2, app.getPhotoBorderType());
		assertTrue(app.isOnlyWifiUpload() && app.isFilterLowResolution());

		Preference version = page.findPreference("app_version");
		assertEquals(settings.getString(R.string.app_name), version.getTitle());
		assertEquals("版本：v1.0", version.getSummary());
		Preference cache = page.findPreference("CLEAR_CACHE");
		assertTrue(cache.getSummary().toString().matches("当前缓存4\\.\\d\\dKB")); // and Glide's journal, if written yet
		// Position 6 clears the cache, deleting the test file and updating the summary.
		list.performItemClick(null, 6, 6);
		assertFalse(cached.exists());
		assertEquals("当前缓存0M", cache.getSummary());
		assertEquals("已清空缓存!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutUsLoadsThePageAndHidesTheProgressAtTheEnd() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, drawer(home(), R.id.nav_about_us))
				.setup().get();
		WebView web = about.findViewById(R.id.webview);
		View bar = about.findViewById(R.id.progressbar);
		assertEquals("http://photostudio.example/zh/about-us/", shadowOf(web).getLastLoadedUrl());
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// Progress below 100 is shown on the bar and keeps it visible. At 100 the bar is hidden.
		chrome.onProgressChanged(web, 40);
		assertEquals(40, ((android.widget.ProgressBar) bar).getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		chrome.onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void contactUsWritesAnEmailWithTheUserName() throws Exception {
		TestSupport.login("13800001801");
		Intent mail = drawer(home(), R.id.nav_contact_us);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:support@feedback.example"), mail.getData());
		// Both subject and body carry the logged-in phone number.
		assertEquals("用户13800001801的反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("发自用户:13800001801("));
	}

	@Test
	public void startUpSetsTheHttpClientGlideAndAnalytics() throws Exception {
		User stored = new User();
		stored.setId(9);
		stored.setUserName("13800002001");
		stored.setToken("t2001");
		stored.setVcode("123456");
		// The user is stored before the restart so that start-up loads it and sets the
		// Authorization header from its token.
		AppContext.getInstance().setUser(stored);
		AppContext app = restart();
		final List<String> seen = new CopyOnWriteArrayList<>();
		// Port 0 picks a free port on loopback.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		HttpHandler answer = exchange -> {
			seen.add(exchange.getRequestHeaders().getFirst("Authorization"));
			seen.add(exchange.getRequestHeaders().getFirst("User-Agent"));
			// The content length 2 matches the two bytes written next.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("{}".getBytes());
			exchange.close();
		};
		server.createContext("/", answer);
		server.start();
		ApiHttpClient.getAbsolute("http://127.0.0.1:" + server.getAddress().getPort() + "/", new HttpResponseHandler(200) {
			@Override
			protected void handleSuccess(JSONObject response) {
				seen.add("answered");
			}
		});
		// Three entries are expected: the two headers and then the success callback.
		TestSupport.waitFor(() -> seen.size() == 3);
		server.stop(0);
		assertEquals(Arrays.asList("Token t2001", ApiClientHelper.buildUserAgent(app), "answered"), seen);
		assertTrue(seen.get(1).startsWith("SnapPress/1.0_1/Android/"));
		// over HTTPS, a certificate that no authority signed is refused
		File store = new File(app.getCacheDir(), "self-signed.p12");
		// The running JDK's keytool writes a self-signed key pair. waitFor makes sure the file
		// exists before it is loaded.
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname",
				"CN=127.0.0.1", "-keystore", store.getPath(), "-storepass", "secret").inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Only the server's key is set. The default trust managers are left in place.
		tls.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", answer);
		https.start();
		// Entries from the plain HTTP run are cleared so they cannot mix into this check.
		seen.clear();
		ApiHttpClient.getAbsolute("https://127.0.0.1:" + https.getAddress().getPort() + "/", new HttpResponseHandler(200) {
			@Override
			protected void handleSuccess(JSONObject response) {
				seen.add("answered");
			}

			@Override
			protected void handleFailure() {
				seen.add("refused");
			}
		});
		TestSupport.waitFor(() -> seen.contains("answered") || seen.contains("refused"));
		https.stop(0);
		// No headers were recorded, so the handshake failed before any request reached the
		// handler.
		assertEquals(Arrays.asList("refused"), seen);

		File jpeg = new File(app.getFilesDir(), "g.jpg");
		// An 8x8 JPEG serves as the source for Glide.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(jpeg));
		Method tearDown = Glide.class.getDeclaredMethod("tearDown"); // an earlier test's Glide holds its own folders
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		// downloadOnly resolves to the file that Glide keeps in its disk cache.
		final FutureTarget<File> copy = Glide.with(app).load(jpeg).downloadOnly(8, 8);
		TestSupport.waitFor(copy::isDone);
		// Glide's FutureTarget.get refuses to run on the main thread, so it is called from another
		// thread.
		File cachedCopy = Executors.newSingleThreadExecutor().submit(() -> copy.get()).get();
		assertEquals("glide_cache", cachedCopy.getParentFile().getName());

		// The About screen is driven through pause, stop and destroy, and none of these may throw.
		Robolectric.buildActivity(AboutUsActivity.class).setup().pause().stop().destroy();
	}
}
