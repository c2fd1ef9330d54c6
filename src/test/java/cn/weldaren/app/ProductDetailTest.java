/*
 * Checks the product detail screen and how picking photos from it leads to the preview. openDetail
 * starts ProductDetailActivity the way the app does, through UiHelper and the intent the host
 * started. The tests write JPEGs of chosen sizes into the public pictures directory. They switch
 * the low-resolution filter in the default preferences and drive the storage permission request by
 * hand. selector builds the image selector from the intent the detail screen started, and find
 * searches view trees for a view of a given type. LoadingWebView makes the process dialog's web
 * view report a finished page load.
 */
package cn.weldaren.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.bean.ShoppingCart;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.ui.ProductDetailActivity;
import cn.weldaren.app.ui.preview.PhotoPreviewActivity;
import cn.weldaren.app.util.UiHelper;

import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	/** A web view whose page finishes loading, as a real one does after loadDataWithBaseURL. */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		@Implementation
		protected void loadDataWithBaseURL(String base, String data, String mime, String enc, String history) {
			// Fires the page-load callbacks of the client set on this view, then records the load
			// as the base shadow does.
			performSuccessfulPageLoadClientCallbacks();
			super.loadDataWithBaseURL(base, data, mime, enc, history);
		}
	}

	@Test
	@Config(shadows = LoadingWebView.class)
	public void detailShowsProductBannerAndProcess() {
		ProductDetailActivity detail = openDetail(1);
		// Index 1 is the 6寸 product.
		assertEquals("6寸", detail.<Toolbar>findViewById(R.id.toolbar).getTitle());
		assertEquals("10.2cm x 15.2cm", text(detail, R.id.product_detail_size_description));
		assertEquals("流走的是时光，留下的是回忆", text(detail, R.id.slogan));
		assertEquals("¥0.68/张", text(detail, R.id.product_detail_price));
		assertEquals("60张以上包邮", text(detail, R.id.product_detail_deliver_fee_discount_info));
		ViewPager pager = find(detail.findViewById(R.id.product_detail_img), ViewPager.class);
		assertEquals(3, pager.getAdapter().getCount());
		// After 3 seconds of main looper time the banner has moved on by itself from page 0 to
		// page 1.
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals(1, pager.getCurrentItem());

		detail.findViewById(R.id.action_check).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
		// The process dialog's web view gets its HTML through loadDataWithBaseURL.
		assertTrue(((ShadowWebView) shadowOf(web)).getLastLoadDataWithBaseURL().data.contains("什么是干式扩印"));
	}

	@Test
	public void pickedPhotosBecomeACartItemInThePreview() throws Exception {
		setFilter(true);
		// With the filter on, only the 1300x900 picture is large enough for product 1. The 600x400
		// one is left out.
		File big = picture("big.jpg", 1300, 900);
		picture("small.jpg", 600, 400);
		ProductDetailActivity detail = openDetail(1);
		// a cart whose first of two items was deleted: the new item must not take the other's place
		ShoppingCart cart = AppContext.getInstance().getDb().getShoppingCart();
		// Adds items with ids 0 and 1, then removes id 0, leaving a cart that isn't numbered from
		// 0.
		for (int id = 0; id < 2; id++) {
			ShoppingCartItem earlier = new ShoppingCartItem(null, new ArrayList<>(Arrays.asList("/e.jpg")));
			earlier.setId(id);
			cart.addOrderItem(earlier);
		}
		cart.removeOrderItem(0);
		detail.findViewById(R.id.select_photo_btn).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		// Grants the permission and delivers the grant result to the screen by hand.
		detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});

		ImageSelectorActivity selector = selector(detail);
		GridView grid = find(selector.getWindow().getDecorView(), GridView.class);
		assertEquals(1, grid.getCount());
		assertEquals(big.getAbsolutePath(), grid.getItemAtPosition(0));
		// Selects the only picture. The first Button under the selector's decor is the one that
		// confirms.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		find(selector.getWindow().getDecorView(), Button.class).performClick();

		Intent previewIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
		ShoppingCartItem item = (ShoppingCartItem) previewIntent.getSerializableExtra(ShoppingCartItem.CART_ITEM_KEY);
		assertEquals(11, item.getProduct().getProductId());
		assertEquals(Arrays.asList(big.getAbsolutePath()), item.getPhotoList().getPhotoPathList());
		// The picked photo comes in with border 1.
		assertEquals(1, item.getPhotoList().getFirstItem().getBorder());
		PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent).setup().get();
		assertEquals(1, preview.<RecyclerView>findViewById(R.id.photo_list).getAdapter().getItemCount());
		preview.findViewById(R.id.fab).performClick();
		// The new item is added next to the remaining one and does not replace it.
		assertEquals(2, cart.getItemCount());
	}

	@Test
	public void selectorFiltersByTheProductsMinimumWhenTheSettingIsOn() throws Exception {
		picture("6.jpg", 1200, 800);
		picture("5.jpg", 960, 670);
		picture("small.jpg", 600, 400);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Filter off: all 3. Product 1 with the filter on: only 1200x800. Product 2 with the
		// filter on: 1200x800 and 960x670.
		assertEquals(3, listed(1, false));
		assertEquals(1, listed(1, true));
		assertEquals(2, listed(2, true));

		// refused: no selector; refused before: only a hint
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ProductDetailActivity detail = openDetail(1);
		detail.findViewById(R.id.select_photo_btn).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
		// Clears the queued intents, so the null check below sees only what the denial started.
		shadowOf(detail).clearNextStartedActivities();
		detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(detail).getNextStartedActivity());
		// Once the rationale is due, tapping shows the settings hint and starts no activity.
		shadowOf(detail.getPackageManager()).setShouldShowRequestPermissionRationale(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		detail.findViewById(R.id.select_photo_btn).performClick();
		assertEquals("请在 设置-应用管理 中开启此应用的储存授权。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	private int listed(int productIndex, boolean filter) {
		// The preference is written before the screen opens, so the selector it starts uses it.
		setFilter(filter);
		ProductDetailActivity detail = openDetail(productIndex);
		detail.findViewById(R.id.select_photo_btn).performClick();
		return find(selector(detail).getWindow().getDecorView(), GridView.class).getCount();
	}

	private static ImageSelectorActivity selector(Activity detail) {
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageSelectorActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup().get();
	}

	private static void setFilter(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("filter_low_resolution_photo", on).commit();
	}

	private static File picture(String name, int width, int height) throws Exception {
		// The storage must count as mounted before the public pictures directory is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static ProductDetailActivity openDetail(int index) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UiHelper.openProductDetail(host, index);
		return Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static <T> T find(View view, Class<T> type) {
		// A depth-first search that checks the view itself before its children and returns the
		// first match, or null if there is none.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
