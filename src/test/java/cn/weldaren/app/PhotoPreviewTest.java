/*
 * Checks the photo preview screen and the helpers behind it. The UI tests open
 * PhotoPreviewActivity with a ShoppingCartItem through UiHelper and edit the rows: border, copies,
 * removal and crop. They then tap the button that puts the item in the cart, and check both the
 * in-memory cart and the one read back from the database. The other tests call the item, crop and
 * Glide transformation code directly with made-up bitmaps and paths. idle runs the main looper
 * between steps so posted layout and adapter work finishes before the assertions.
 */
package cn.weldaren.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.weldaren.app.application.AppContext;
import cn.weldaren.app.bean.Photo;
import cn.weldaren.app.bean.Product;
import cn.weldaren.app.bean.ShoppingCart;
import cn.weldaren.app.bean.ShoppingCartItem;
import cn.weldaren.app.ui.preview.PhotoPreviewActivity;
import cn.weldaren.app.ui.shoppingCart.ShoppingCartActivity;
import cn.weldaren.app.util.ImageCropUtils;
import cn.weldaren.app.util.UiHelper;
import cn.weldaren.app.util.glide.RatioTransformation;
import cn.weldaren.app.util.glide.RotateTransformation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewTest {

	/**
	 * The tall 320dp-wide screen gives both preview rows room to be laid out, so getChildCount can
	 * reach 2.
	 */
	@Test
	@Config(qualifiers = "w320dp-h1600dp")
	public void previewEditsPhotosAndPutsTheItemInTheCart() {
		// Product index 1 is the 6寸 product, whose crop ratio is 6:4.
		ShoppingCartItem item = new ShoppingCartItem(product(1), paths("/sdcard/a.jpg", "/sdcard/b.jpg"));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		UiHelper.openPhotoPreview(host, item);
		ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		PhotoPreviewActivity preview = controller.get();
		RecyclerView list = preview.findViewById(R.id.photo_list);
		// The expected card width is 80% of the screen width, with integer division.
		int width = preview.getResources().getDisplayMetrics().widthPixels * 8 / 10;
		// Pairs of a border button and the top padding it gives each frame: 0, width / 22 and
		// width / 12.
		int[][] borders = {{R.id.set_border_none, 0}, {R.id.set_border_narrow, width / 22}, {R.id.set_border_wide, width / 12}};
		for (int[] border : borders) {
			preview.findViewById(border[0]).performClick();
			idle();
			assertEquals(2, list.getChildCount());
			for (int i = 0; i < 2; i++) {
				assertEquals(border[1], list.getChildAt(i).findViewById(R.id.preview_frame).getPaddingTop());
				// Whatever the border, the card height stays at 6:4 of that width.
				assertEquals(width * 6 / 4, list.getChildAt(i).findViewById(R.id.preview_img_card).getHeight());
			}
		}
		// Each tap on the first row toggles the crop buttons of every row: shown, then hidden,
		// then shown.
		for (int visibility : new int[]{View.VISIBLE, View.INVISIBLE, View.VISIBLE}) {
			list.getChildAt(0).performClick();
			idle();
			for (int i = 0; i < 2; i++)
				assertEquals(visibility, list.getChildAt(i).findViewById(R.id.photo_crop).getVisibility());
		}
		View first = list.getChildAt(0);
		first.findViewById(R.id.photo_num_inc).performClick();
		first.findViewById(R.id.photo_num_inc).performClick();
		first.findViewById(R.id.photo_num_dec).performClick();
		// Starts at 1 copy; +1, +1 and −1 leave 2.
		assertEquals("2", ((TextView) first.findViewById(R.id.photo_num_label)).getText().toString());
		// Decreasing a photo that is at 1 copy asks for confirmation, and accepting removes its
		// row.
		list.getChildAt(1).findViewById(R.id.photo_num_dec).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list.getChildCount());

		list.getChildAt(0).findViewById(R.id.photo_crop).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(new File("/sdcard/a.jpg")), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
		// Asks the crop screen for the product's 6:4 ratio.
		assertEquals(6f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
		assertEquals(4f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
		Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		// the screen is made anew while the crop is open, as on turning the device
		preview = controller.recreate().get();
		shadowOf(preview).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

		preview.findViewById(R.id.fab).performClick();
		assertEquals(ShoppingCartActivity.class.getName(),
				shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
		idle();
		assertTrue(preview.isFinishing());
		for (ShoppingCart cart : new ShoppingCart[]{AppContext.getInstance().getDb().getShoppingCart(),
				AppContext.getInstance().getDb().readShoppingCart()}) {
			assertEquals(1, cart.getItemCount());
			List<Photo> photos = cart.getShoppingCartItems().get(0).getPhotoList().getList();
			assertEquals(1, photos.size());
			// The photo path becomes the crop's output, while the original path is kept.
			assertEquals(output.getPath(), photos.get(0).getPhotoPath());
			assertEquals("/sdcard/a.jpg", photos.get(0).getOriginalPath());
			assertEquals(2, photos.get(0).getPrintNum());
			// The wide border, clicked last above, is stored as border 2.
			assertEquals(2, photos.get(0).getBorder());
		}
	}

	// Preview and cart: a new item and an item of the cart left with no photo stay out of the cart, after a restart too.
	@Test
	public void itemWithEveryPhotoRemovedLeavesTheCart() {
		ShoppingCart cart = AppContext.getInstance().getDb().getShoppingCart();
		// An item of product 0 is already in the cart. Its 0.75 is the only amount left at the
		// end.
		cart.addOrderItem(new ShoppingCartItem(product(0), paths("/sdcard/k.jpg")));
		ShoppingCartItem inCart = new ShoppingCartItem(product(4), paths("/sdcard/e.jpg", "/sdcard/f.jpg"));
		inCart.setId(1);
		cart.addOrderItem(inCart);
		// This item of product 4 is never added to the cart.
		ShoppingCartItem fresh = new ShoppingCartItem(product(4), paths("/sdcard/n.jpg"));
		fresh.setId(2);
		// After emptying the new item the cart still shows 2 items and 3.35. After emptying the
		// cart's own item, only the product-0 item and its 0.75 are left.
		String[][] expected = {{"共2项", "合计：3.35元"}, {"共1项", "合计：0.75元"}};
		ShoppingCartItem[] emptied = {fresh, inCart};
		for (int i = 0; i < 2; i++) {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			UiHelper.openPhotoPreview(host, emptied[i]);
			PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
					shadowOf(host).getNextStartedActivity()).setup().get();
			RecyclerView list = preview.findViewById(R.id.photo_list);
			// Taps a row before editing, as the first preview test does.
			list.getChildAt(0).performClick();
			idle();
			// Removes every photo, each with a confirmed decrease, until no row is left.
			while (list.getChildCount() > 0) {
				list.getChildAt(0).findViewById(R.id.photo_num_dec).performClick();
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
			}
			preview.findViewById(R.id.fab).performClick();
			View shown = Robolectric.buildActivity(ShoppingCartActivity.class,
					shadowOf(preview).getNextStartedActivity()).setup().get().getWindow().getDecorView();
			idle();
			assertEquals(expected[i][0], ((TextView) shown.findViewById(R.id.shopping_cart_items)).getText().toString());
			assertEquals(expected[i][1], ((TextView) shown.findViewById(R.id.shopping_cart_total)).getText().toString());
		}
		// The cart read back from storage also holds only the product-0 item.
		ShoppingCart stored = AppContext.getInstance().getDb().readShoppingCart();
		assertEquals(1, stored.getItemCount());
		assertEquals("/sdcard/k.jpg", stored.getShoppingCartItems().get(0).getPhotoList().getFirstItem().getOriginalPath());
	}

	@Test
	public void reselectionKeepsTheKeptPhotosAndAddsNewOnes() {
		// Sets the default border preference to 0, so the test can show where a new photo's border
		// comes from.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("default_photo_border_type", "0").commit();
		ShoppingCartItem item = new ShoppingCartItem(product(1), paths("/a.jpg", "/b.jpg", "/c.jpg"));
		item.setPhotoBorderType(2);
		Photo a = item.getPhotoList().getList().get(0);
		a.incPrintNum();
		Photo b = item.getPhotoList().getList().get(1);
		b.setModifiedPath("/crop/b.jpg");
		b.setModified(true);
		// The new selection lists the cropped b by its modified path and puts the photos in a
		// different order.
		item.updateItemByNewPathList(paths("/d.jpg", "/crop/b.jpg", "/a.jpg"));
		// Photos that are kept stay first in their old order and keep their objects, and the new
		// path is added after them.
		assertEquals(paths("/a.jpg", "/crop/b.jpg", "/d.jpg"), item.getPhotoList().getPhotoPathList());
		assertSame(a, item.getPhotoList().getList().get(0));
		assertSame(b, item.getPhotoList().getList().get(1));
		assertEquals(2, a.getPrintNum());
		Photo d = item.getPhotoList().getList().get(2);
		// The new photo takes its border from the preference (0), not from the item's border type
		// 2.
		assertEquals(0, d.getBorder());
		assertEquals(1, d.getPrintNum());
		// The count sums copies: 2 + 1 + 1.
		assertEquals(4, item.getPhotoList().getCount());
	}

	@Test
	public void cropCutsTheProductRatioFromLandscapeAndPortraitPhotos() throws Exception {
		// Each case maps a source size to the expected cropped size. The long side is 1.5 times
		// the short side, and the orientation follows the photo, with a square treated as
		// landscape. For example, 200x240 is portrait, so the width becomes 240 / 1.5 = 160.
		String[][] cases = {{"300x100", "150x100"}, {"300x300", "300x200"}, {"100x300", "100x150"}, {"200x240", "160x240"}};
		for (String[] c : cases) {
			String[] size = c[0].split("x");
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), c[0] + ".jpg");
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888)
						.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			Photo photo = new Photo(file.getPath());
			ImageCropUtils.cropPhoto(photo, product(1));
			assertTrue(photo.isModified());
			assertEquals(c[1], size(BitmapFactory.decodeFile(photo.getPhotoPath())));
			String cropped = photo.getPhotoPath();
			new File(cropped).delete();
			ImageCropUtils.cropPhoto(photo, product(1));
			// Cropping a photo that was already cropped does not write the first crop's file
			// again.
			assertFalse(new File(cropped).exists());
		}
	}

	@Test
	public void transformationsTurnAndFitTheBitmap() {
		Activity context = Robolectric.buildActivity(Activity.class).setup().get();
		Resource<Bitmap> landscape = resource(500, 300);
		Resource<Bitmap> portrait = resource(300, 500);
		// A landscape bitmap is turned to portrait.
		assertEquals("300x500", size(new RotateTransformation(context).transform(landscape, 0, 0).get()));
		// A portrait source comes back as the very same resource.
		assertSame(portrait, new RotateTransformation(context).transform(portrait, 0, 0));
		RatioTransformation ratio = new RatioTransformation(context, 600, 400);
		// The order portrait, portrait, landscape, portrait shows that each output's orientation
		// follows its own source and not an earlier call.
		for (Resource<Bitmap> source : Arrays.asList(portrait, portrait, landscape, portrait))
			assertEquals(source == portrait ? "400x600" : "600x400", size(ratio.transform(source, 0, 0).get()));
		// size 0 takes each source's own size
		RatioTransformation own = new RatioTransformation(context);
		assertEquals("300x500", size(own.transform(portrait, 0, 0).get()));
		// Each source keeps its own size, so the second call does not reuse the first one's
		// 300x500.
		assertEquals("200x100", size(own.transform(resource(200, 100), 0, 0).get()));
	}

	private static Resource<Bitmap> resource(int width, int height) {
		// Wraps the bitmap with Glide's bitmap pool, as the transformations expect.
		return BitmapResource.obtain(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888),
				Glide.get(RuntimeEnvironment.getApplication()).getBitmapPool());
	}

	private static String size(Bitmap bitmap) {
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	private static Product product(int index) {
		return AppContext.getInstance().getDb().getProductInfo().getProducts().get(index);
	}

	private static ArrayList<String> paths(String... paths) {
		// A mutable ArrayList, which also compares equal to the list getPhotoPathList returns.
		return new ArrayList<>(Arrays.asList(paths));
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}
}
