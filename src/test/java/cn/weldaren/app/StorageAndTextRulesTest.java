/*
 * Exercises app-level helpers directly against AppContext's singleton: the shopping cart's round
 * trip through Db and the default preferences, StringUtils' parsing and relative texts measured
 * against the current clock, CyptoUtils' encrypt, decrypt and md5, CacheManager's files and their
 * network-dependent expiry, and HttpResponseHandler's choice of callback for real HTTP answers.
 * The HTTP cases run against a local HttpServer whose path picks the status and body, so each
 * expected callback can be traced to one request.
 */
package cn.weldaren.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.weldaren.app.api.ApiHttpClient;
import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.bean.Db;
import cn.weldaren.app.bean.Photo;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.cache.CacheManager;
import cn.weldaren.app.util.CyptoUtils;
import cn.weldaren.app.util.HttpResponseHandler;
import cn.weldaren.app.util.StringUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart's storage, StringUtils' date texts, CyptoUtils, CacheManager's expiry and HttpResponseHandler's paths. */
@RunWith(RobolectricTestRunner.class)
public class StorageAndTextRulesTest {

	/**
	 * The cart is checked both through getShoppingCart and through readShoppingCart, and the
	 * preferences key is checked after cleaning.
	 */
	@Test
	public void cartIsStoredWholeAndCleaningRemovesTheKey() {
		// Products come from the backend's list, whose index 2 is 5寸 in the order StartTest
		// asserts.
		Db db = AppContext.getInstance().getDb();
		ShoppingCartItem item = new ShoppingCartItem(db.getProductInfo().getProducts().get(2),
				new ArrayList<>(Arrays.asList("/p/x.jpg", "/p/y.jpg")));
		Photo first = item.getPhotoList().getFirstItem();
		// One increment must give a print count of 2, so a new photo starts at 1; that count and
		// the border of 2 must survive being read back.
		first.incPrintNum();
		first.setBorder(2);
		db.getShoppingCart().addOrderItem(item);
		// Adding the same item a second time must not create a second entry; the count stays 1.
		db.getShoppingCart().addOrderItem(item);
		ShoppingCartItem read = db.readShoppingCart().getShoppingCartItems().get(0);
		assertEquals(1, db.readShoppingCart().getItemCount());
		assertEquals("5寸", read.getProduct().getName());
		assertEquals(Arrays.asList("/p/x.jpg", "/p/y.jpg"), read.getPhotoList().getPhotoPathList());
		assertEquals(2, read.getPhotoList().getFirstItem().getPrintNum());
		assertEquals(2, read.getPhotoList().getFirstItem().getBorder());
		// A delta of 0 demands exact equality, so the fee's computation must land exactly on 1.95.
		assertEquals(1.95, read.getOrderFee(), 0);

		db.getShoppingCart().removeOrderItem(item);
		assertEquals(0, db.readShoppingCart().getItemCount());
		db.getShoppingCart().addOrderItem(item);
		// Cleaning must empty the cart in memory and remove the stored key, and a fresh Db must
		// then also start with no items.
		db.cleanShoppingCart();
		assertEquals(0, db.getShoppingCart().getItemCount());
		assertFalse(AppContext.getDefaultPreferences().contains("KEY_DB_SHOPPING_CART"));
		assertEquals(0, new Db().getShoppingCart().getItemCount());
	}

	/**
	 * Subtracts amount units of field from the current time and formats the result with
	 * formatDateTime, giving the string form the relative formatters parse.
	 */
	private static String ago(int field, int amount) {
		Calendar time = Calendar.getInstance();
		time.add(field, -amount);
		return StringUtils.formatDateTime(time.getTime());
	}

	/**
	 * Moving to noon of the target day keeps its calendar date while staying clear of midnight, so
	 * the day-based texts do not depend on the hour the test runs; the seconds are left as they
	 * are.
	 */
	private static String daysAgoAtNoon(int days) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DAY_OF_MONTH, -days);
		time.set(Calendar.HOUR_OF_DAY, 12);
		time.set(Calendar.MINUTE, 0);
		return StringUtils.formatDateTime(time.getTime());
	}

	@Test
	public void dateTextsFollowTheirFormats() {
		// 30 seconds is under a minute and gives the immediate text; 150 seconds is 2.5 minutes
		// and prints as 2, so minutes are truncated.
		assertEquals("刚刚", StringUtils.formatRelativeTime(ago(Calendar.SECOND, 30)));
		assertEquals("2分钟前", StringUtils.formatRelativeTime(ago(Calendar.SECOND, 150)));
		assertEquals("昨天", StringUtils.formatRelativeTime(daysAgoAtNoon(1)));
		assertEquals("前天", StringUtils.formatRelativeTime(daysAgoAtNoon(2)));
		// 84 hours is three and a half days and prints 3; 45 days prints as 1 month, again
		// truncated.
		assertEquals("3天前", StringUtils.formatRelativeTime(ago(Calendar.HOUR_OF_DAY, 84)));
		assertEquals("1月前", StringUtils.formatRelativeTime(ago(Calendar.DAY_OF_MONTH, 45)));
		// Beyond a year the text ends in the year suffix; null gives an empty string, and text
		// that is not a date comes back unchanged.
		assertTrue(StringUtils.formatRelativeTime("2001-01-01 12:00:00").endsWith("年前"));
		assertEquals("", StringUtils.formatRelativeTime(null));
		assertEquals("明天见", StringUtils.formatRelativeTime("明天见"));
		assertEquals("昨天", StringUtils.formatDayRelative(daysAgoAtNoon(1)));
		// formatDayRelative answers unparseable input with a question mark in place of the count.
		assertEquals("?天前", StringUtils.formatDayRelative("no date"));

		// The date is found inside surrounding text, and the time part is dropped.
		assertEquals("2015年03月07日", StringUtils.formatChineseDate("at 2015-03-07 08:05:09"));
		assertEquals("2015/03/07", StringUtils.formatSlashDate("2015-03-07 08:05:09"));
		// An ISO time with T, milliseconds and Z becomes date and time joined by two spaces; a
		// bare date has no time and is returned as it is.
		assertEquals("2015-03-07  08:05:09", StringUtils.normalizeDateTime("2015-03-07T08:05:09.123Z"));
		assertEquals("2015-03-07", StringUtils.normalizeDateTime("2015-03-07"));
		// 10:00:00 to 10:01:30 is 90 seconds; an operand without a time gives 0 rather than an
		// error.
		assertEquals(90, StringUtils.secondsBetween("2015-03-07 10:00:00", "2015-03-07 10:01:30"));
		assertEquals(0, StringUtils.secondsBetween("2015-03-07", "2015-03-07 10:01:30"));
		// isSameDay compares calendar dates: two times almost 24 hours apart on one date match,
		// while one second across midnight does not.
		assertTrue(StringUtils.isSameDay("2015-03-07 00:00:01", "2015-03-07 23:59:59"));
		assertFalse(StringUtils.isSameDay("2015-03-07 23:59:59", "2015-03-08 00:00:00"));
		assertTrue(StringUtils.isToday(StringUtils.currentDateTime()));

		// the last days of December 2014 fall in the first week of 2015; the year printed is the calendar's
		assertEquals("2014-12-29 下午 15:30", StringUtils.formatTimeOfDay("2014-12-29 15:30:00"));
		// A time from today prints only the half-day marker and a two-digit hour and minute; the
		// 15:30 above shows the hour stays on the 24-hour clock next to the marker.
		assertTrue(StringUtils.formatTimeOfDay(StringUtils.currentDateTime()).matches("(上午|下午) \\d\\d:\\d\\d"));
		// a year ago, on the same day of the month, is neither today nor yesterday
		String yearAgo = ago(Calendar.YEAR, 1);
		// The first 10 characters of formatDateTime's output are its yyyy-MM-dd date, which an
		// older time must carry in front of the marker.
		assertTrue(StringUtils.formatTimeOfDay(yearAgo).matches(yearAgo.substring(0, 10) + " (上午|下午) \\d\\d:\\d\\d"));
		// Characters 5 to 10 of that date are MM-dd, so 2015-03-07 would give 03/07, then " / "
		// and its weekday.
		assertEquals(yearAgo.substring(5, 10).replace('-', '/') + " / " + StringUtils.weekdayOf(yearAgo),
				StringUtils.formatDayWithWeekday(yearAgo));
		// A bare date has no minute to format and comes back unchanged.
		assertEquals("2015-03-07", StringUtils.formatMinute("2015-03-07"));
	}

	@Test
	public void cryptoRoundTripsAndReturnsTheInputOnFailure() {
		String key = "YOUR_CRYPTO_KEY";
		String crypted = CyptoUtils.encrypt(key, "123456");
		// A 6-character input comes back as 16 uppercase hex digits, that is, one 8-byte block.
		assertTrue(crypted.matches("[0-9A-F]{16}"));
		assertEquals("123456", CyptoUtils.decrypt(key, crypted));
		// Decrypting with another key must not recover the text, whatever it returns instead.
		assertNotEquals("123456", CyptoUtils.decrypt("OTHER_KEY", crypted));
		// Input that cannot be decoded, such as an odd number of digits or letters outside hex, is
		// returned unchanged.
		assertEquals("ABC", CyptoUtils.decrypt(key, "ABC"));
		assertEquals("ZZZZ", CyptoUtils.decrypt(key, "ZZZZ"));
		// A 5-character key, like a null text on either side, makes the call return null instead
		// of throwing.
		assertNull(CyptoUtils.encrypt("short", "123456"));
		assertNull(CyptoUtils.encrypt(key, null));
		assertNull(CyptoUtils.decrypt(key, null));
		// md5 gives lowercase hex: 32 digits for the 16-byte digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CyptoUtils.md5("abc"));
	}

	/**
	 * A negative type removes the active network; any other value installs a connected, available
	 * network of that ConnectivityManager type with subtype 0.
	 */
	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void cacheExpiresAfterFiveMinutesOnWifiAndAnHourOtherwise() {
		AppContext app = AppContext.getInstance();
		ArrayList<String> data = new ArrayList<>(Arrays.asList("a", "b"));
		// The list is written under the key "list" in the app's files directory, where
		// getFileStreamPath finds it so it can be backdated below.
		assertTrue(CacheManager.saveObject(app, data, "list"));
		assertEquals(data, CacheManager.loadObject(app, "list"));
		File file = app.getFileStreamPath("list");
		long now = new Date().getTime();
		// Fresh on Wi-Fi it is not expired; backdated 6 minutes it is, so the Wi-Fi limit is at
		// most 6 minutes.
		network(ConnectivityManager.TYPE_WIFI);
		assertFalse(CacheManager.isExpired(app, "list"));
		file.setLastModified(now - 6 * 60 * 1000);
		assertTrue(CacheManager.isExpired(app, "list"));
		// The same 6-minute-old file is still valid on mobile data and with no network at all,
		// which share the longer limit.
		network(ConnectivityManager.TYPE_MOBILE);
		assertFalse(CacheManager.isExpired(app, "list"));
		network(-1);
		assertFalse(CacheManager.isExpired(app, "list"));
		// At 61 minutes old it passes the hour and expires even without a network.
		file.setLastModified(now - 61 * 60 * 1000);
		assertTrue(CacheManager.isExpired(app, "list"));

		// A key never saved is neither cached nor expired, so isExpired alone cannot tell a
		// missing entry from a fresh one.
		assertFalse(CacheManager.isCached(app, "none"));
		assertFalse(CacheManager.isExpired(app, "none"));
		assertNull(CacheManager.loadObject(app, "none"));
		// A plain Object is not Serializable, so writing fails, saveObject returns false and
		// nothing loadable is left under "bad".
		assertFalse(CacheManager.saveObject(app, new ArrayList<Object>(Arrays.asList(new Object())), "bad"));
		assertNull(CacheManager.loadObject(app, "bad"));
	}

	/** Answers GET /{status}/{j: JSON, t: plain text, e: empty}. */
	private static String answer(HttpServer server, int successCode, String path, final boolean readsMissingKey) throws Exception {
		// The one-element array lets the anonymous handler hand its result back; null means no
		// callback has run yet, which is what waitFor polls.
		final String[] result = {null};
		HttpResponseHandler handler = new HttpResponseHandler(successCode) {
			@Override
			protected void handleSuccess(JSONObject response) throws JSONException {
				// With readsMissingKey set, getString on an absent key throws JSONException, which
				// must turn the call into a failure.
				result[0] = "success " + (readsMissingKey ? response.getString("missing") : response);
			}

			@Override
			protected void handleFailure() {
				result[0] = "failure";
			}

			@Override
			public void onFinish() {
				// If neither success nor failure has set a result by the time onFinish runs,
				// "none" records that and still ends the wait.
				if (result[0] == null)
					result[0] = "none";
			}
		};
		handler.setUsePoolThread(true);
		ApiHttpClient.getAbsolute("http://127.0.0.1:" + server.getAddress().getPort() + path, handler);
		TestSupport.waitFor(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void responsesCountAsSuccessOnlyWithTheirCodeAndJson() throws Exception {
		// Binds the loopback address on port 0, so the system picks a free port, which answer
		// reads back; a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// A path such as /201/j splits into "", "201" and "j": the status code, then the kind
			// of body.
			String[] path = exchange.getRequestURI().getPath().split("/");
			byte[] body = (path[2].equals("j") ? "{\"a\":1}" : path[2].equals("t") ? "已记录" : "").getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", path[2].equals("j") ? "application/json" : "text/plain");
			// A length of -1 tells HttpServer to send no body, which the 204 answer needs;
			// otherwise the known length is sent.
			exchange.sendResponseHeaders(Integer.parseInt(path[1]), body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			// 201 with JSON, matching the expected 201, is a success, and the body reaches
			// handleSuccess parsed.
			assertEquals("success {\"a\":1}", answer(server, 201, "/201/j", false));
			// The same 201 when 200 is expected calls neither callback, so only onFinish's marker
			// appears.
			assertEquals("none", answer(server, 200, "/201/j", false));
			// 204 with no body still counts as success, with an empty JSON object in place of the
			// body.
			assertEquals("success {}", answer(server, 204, "/204/e", false));
			// Failure covers an exception thrown from handleSuccess here, a body that is not JSON
			// next, and an error status last.
			assertEquals("failure", answer(server, 200, "/200/j", true));
			assertEquals("failure", answer(server, 201, "/201/t", false));
			assertEquals("failure", answer(server, 200, "/400/j", false));
		} finally {
			// Stopping in finally, with no delay, frees the port even when an assertion above
			// fails.
			server.stop(0);
		}
	}
}
