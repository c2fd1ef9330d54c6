/*
 * Drives the launch flow under Robolectric with the main looper's time advanced by hand, so the
 * launcher's delay is measured exactly and the home screen's data comes only from the local
 * backend. The first test follows the launcher's intent into ProductListActivity and checks its
 * title, product order and logged-out drawer. The second reuses an already loaded row for a
 * product whose JSON had no fields, and checks that the picture is cleared.
 */
package cn.weldaren.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.weldaren.app.application.AppStartActivity;
import cn.weldaren.app.bean.Product;
import cn.weldaren.app.ui.productList.ProductListActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start and the README's start command: boots the app against the backend stand-in, opens the launcher and, after its
 * 800 ms, the home screen; prints the toolbar title and the products listed and, run with
 * -Drobolectric.graphicsMode=NATIVE where Robolectric can draw on this machine, saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Each step depends on the one before: the intent taken at the 800 ms mark is the one that
	 * builds the home screen.
	 */
	@Test
	public void launcherOpensTheHomeScreenWithTheOnlineProducts() throws Exception {
		AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
		// Advancing 799 ms and then 1 ms pins the delay to exactly 800 ms: nothing may start at
		// 799, and the start must appear at 800.
		ShadowLooper.idleMainLooper(799, TimeUnit.MILLISECONDS);
		// Robolectric's getNextStartedActivity removes the intent it returns, so null here means
		// no start has been requested yet.
		assertNull(shadowOf(start).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
		// The launcher must close itself after starting the home screen, so it is not left behind
		// it in the back stack.
		assertTrue(start.isFinishing());

		// Building the home screen from the launcher's own intent keeps any extras that intent
		// carries.
		ProductListActivity home = Robolectric.buildActivity(ProductListActivity.class, next).setup().get();
		// A condition that is already true makes waitFor idle the main looper exactly once,
		// running the tasks already posted to it.
		TestSupport.waitFor(() -> true);
		String title = ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString();
		ListView list = home.findViewById(R.id.product_listview);
		List<String> names = new ArrayList<>();
		// Reading through the adapter rather than the visible rows counts every product, including
		// ones below the screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Product) list.getAdapter().getItem(i)).getName());
		}
		System.out.println("title: " + title);
		System.out.println("products: " + names);
		assertEquals(home.getString(R.string.app_name), title);
		// The five names must come in the backend's order; index 2, 5寸, is the product the cart
		// test also takes.
		assertEquals("[方块儿, 6寸, 5寸, 大6寸, 7寸]", names.toString());

		NavigationView drawer = home.findViewById(R.id.nav_view);
		// With no user signed in, the drawer offers login and hides the orders entry.
		assertTrue(drawer.getMenu().findItem(R.id.nav_login).isVisible());
		assertFalse(drawer.getMenu().findItem(R.id.nav_order).isVisible());

		// Only NATIVE graphics draw real pixels; in any other mode the test ends here with its
		// assertions passed and no screenshot.
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
			return;
		}
		// the pictures come from the backend stand-in's placeholders; the screenshot waits for the first one
		ImageView picture = list.getChildAt(0).findViewById(R.id.product_list_img);
		// Waits at most TestSupport's 15 seconds; a picture that never loads fails the test
		// instead of saving a blank row.
		TestSupport.waitFor(() -> picture.getDrawable() != null);
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so it covers the whole window, toolbar
		// included.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, so target/ must exist there; PNG is
		// lossless and ignores the quality of 100.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Checks that the adapter clears a recycled row's picture when the new product has none,
	 * rather than leaving the old one visible.
	 */
	@Test
	public void aReusedRowOfAProductWithNoPictureShowsNone() throws Exception {
		Method tearDown = Glide.class.getDeclaredMethod("tearDown"); // an earlier test's loads of these pictures never ended
		tearDown.setAccessible(true);
		// Invoking with a null target works because the method is static; it drops Glide's shared
		// instance so this test starts its loads from scratch.
		tearDown.invoke(null);
		ProductListActivity home = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		ListView list = home.findViewById(R.id.product_listview);
		// The first row must exist and show a loaded picture, so the row handed back for reuse
		// below really carries a drawable.
		TestSupport.waitFor(() -> list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.product_list_img)).getDrawable() != null);
		@SuppressWarnings("unchecked")
		ArrayAdapter<Product> products = (ArrayAdapter<Product>) list.getAdapter();
		// Gson fills nothing from an empty object, so every field of this product, its picture
		// among them, stays at its default of null or zero.
		products.add(new Gson().fromJson("{}", Product.class));
		// Passing the first row as convertView makes the adapter reuse it for the new, last
		// product.
		View row = products.getView(products.getCount() - 1, list.getChildAt(0), list);
		assertNull(((ImageView) row.findViewById(R.id.product_list_img)).getDrawable());
	}
}
