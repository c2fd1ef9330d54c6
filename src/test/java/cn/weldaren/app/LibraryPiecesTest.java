/*
 * Robolectric tests of the app's third-party UI and cache helpers, each test standing alone: a
 * plate picker dialog driven by clicks, the image selector's start guard, Glide cache size text
 * and clearing, grid item spacing checked against fixed tables, and the share SDK's file cache.
 * Each test builds its own Robolectric activity or uses the Robolectric application, drives the
 * helper directly and asserts on what it reports. The only shared code is write, which the cache
 * tests use to fill folders with zero-byte content of a known length.
 */
package cn.weldaren.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.qqtheme.framework.picker.CarNumberPicker;
import cn.qqtheme.framework.picker.LinkagePicker;
import cn.weldaren.app.util.GridSpacingItemDecoration;
import cn.weldaren.app.util.glide.GlideCatchUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.umeng.socialize.a.b.b;
import com.umeng.socialize.a.b.c;
import com.yongchun.library.config.ImageSelector;
import com.yongchun.library.config.SelectorConfig;
import com.yongchun.library.interf.SelectPhotoHandler;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

	/**
	 * Writes the given number of zero bytes and creates missing parent folders first, so nested
	 * paths such as sub/b work; an existing file is overwritten, and 0 leaves an empty file.
	 */
	private static void write(File file, int bytes) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[bytes]);
		out.close();
	}

	// The plate picker shown, a province and then a letter picked, confirmed.
	@Test
	public void carNumberPickerReportsProvinceAndLetter() {
		// setup() takes the activity through create, start and resume, so the picker has a live
		// window to show its dialog in.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] picked = new String[3];
		CarNumberPicker picker = new CarNumberPicker(activity);
		picker.setOnLinkageListener(new LinkagePicker.OnLinkageListener() {
			@Override
			public void onPicked(String first, String second, String third) {
				picked[0] = first;
				picked[1] = second;
				picked[2] = third;
			}
		});
		// Showing the dialog posts work to the main looper; idling the looper lets the dialog
		// finish building before it is read back as the latest AlertDialog.
		picker.show();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is a row of three ListView columns; only the first two are in use
		// here, as the asserted GONE third column shows.
		LinearLayout columns = (LinearLayout) shadowOf(dialog).getView();
		ListView provinces = (ListView) columns.getChildAt(0);
		ListView letters = (ListView) columns.getChildAt(1);
		assertEquals(31, provinces.getCount());
		assertEquals(View.GONE, columns.getChildAt(2).getVisibility());
		// both columns side by side, neither squeezed out
		assertTrue(provinces.getWidth() > 0);
		assertEquals(provinces.getWidth(), letters.getWidth());
		assertEquals(provinces.getRight(), letters.getLeft());
		// Position 22 is clicked in each column; the province click refills the letters column,
		// which then has 23 entries, and the final assertion reads these picks back as 川 and Z.
		provinces.performItemClick(null, 22, 22);
		assertEquals(23, letters.getCount());
		letters.performItemClick(null, 22, 22);
		// The listener is only checked after the positive button and another looper idle; the
		// third value must come back null.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[]{"川", "Z", null}, picked);
	}

	@Test
	public void plateLettersPerProvince() {
		CarNumberPicker.CarNumberDataProvider data = new CarNumberPicker.CarNumberDataProvider();
		assertTrue(data.a());
		assertEquals(31, data.b().size());
		for (int i = 0; i < 31; i++) {
			List<String> letters = data.a(i);
			assertFalse(data.b().get(i), letters.isEmpty() || letters.contains("I") || letters.contains("O"));
			assertTrue(data.a(i, 0).isEmpty());
		}
		assertEquals("ABCDEFGHJKLMY", join(data.a(0)));
		assertEquals("ABCDEFGHJKLMNPQRSUVY", join(data.a(14)));
		assertEquals("ABC", join(data.a(21)));
		assertEquals("A-VACDEFGHJKLMNPQRS", join(data.a(24)));
		assertEquals("ABCDE", join(data.a(29)));
		assertEquals(data.a(23), data.a(25));
	}

	/**
	 * Concatenates with no separator, so an empty list gives "" and multi-character entries run
	 * together in the compared string.
	 */
	private static String join(List<String> letters) {
		StringBuilder text = new StringBuilder();
		for (String letter : letters)
			text.append(letter);
		return text.toString();
	}

	@Test
	public void imageSelectorStartsOnlyWithConfigAndHandler() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The same instance is used throughout, so each setConfig governs the start that follows;
		// a null config and a config built without a handler must both start nothing.
		ImageSelector selector = ImageSelector.getInstance();
		selector.setConfig(null).start(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
		selector.setConfig(new SelectorConfig.Builder().build()).start(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
		SelectPhotoHandler handler = new SelectPhotoHandler() {
			public void onStart() {}
			public void onSelected(ArrayList<String> paths) {}
			public void onFinish() {}
			public void onError() {}
			public void onCancel() {}
		};
		// Only with a handler in the config does start open ImageSelectorActivity, read from the
		// next started intent.
		ImageSelector.getInstance().setConfig(new SelectorConfig.Builder().SelectPhotoHandler(handler).build()).start(activity);
		assertEquals(ImageSelectorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void glideCacheSizeDeleteAndClear() throws Exception {
		// Glide 3 keeps its first disk cache folder for the JVM; Robolectric gives each test its own.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		// Clearing the static wrapper field as well as calling tearDown leaves no cache object
		// tied to an earlier test's folder.
		Field wrapper = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
		wrapper.setAccessible(true);
		wrapper.set(null, null);
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "glide_cache");
		final GlideCatchUtil util = GlideCatchUtil.getInstance();
		// Sizes are summed over subfolders too: 512 bytes shows as 512.0Byte; adding 1024 makes
		// 1536 = 1.5 × 1024, shown as 1.50KB; adding 1571328 makes 1572864 = 1.5 × 1048576, shown
		// as 1.50MB.
		assertEquals("0.0Byte", util.getCacheSizeText());
		write(new File(dir, "a"), 512);
		assertEquals("512.0Byte", util.getCacheSizeText());
		write(new File(dir, "sub/b"), 1024);
		assertEquals("1.50KB", util.getCacheSizeText());
		write(new File(dir, "sub/c"), 1571328);
		assertEquals("1.50MB", util.getCacheSizeText());
		// Deleting must remove the folder itself, not only the files inside it.
		assertTrue(util.deleteCacheFiles());
		assertFalse(dir.exists());

		// Clearing memory must report true on the main thread and false from a worker thread; join
		// makes the worker's result visible before the assertion reads it.
		assertTrue(util.clearMemoryCache());
		final boolean[] offMain = new boolean[1];
		Thread thread = new Thread(new Runnable() {
			public void run() {
				offMain[0] = util.clearMemoryCache();
			}
		});
		thread.start();
		thread.join();
		assertFalse(offMain[0]);

		write(new File(dir, "d"), 100);
		// The disk clear returns at once while the file disappears later, so the test polls for it
		// instead of asserting right away.
		assertTrue(util.clearDiskCache());
		TestSupport.waitFor(() -> !new File(dir, "d").exists());
	}

	@Test
	public void gridSpacingOffsetsPerColumn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With edges, each column's left and right add to 40: 30+10, 20+20, 10+30, so the outer
		// edges get 30 and each gap between columns gets 10+20 = 30. Top is 30 only in the first
		// row, and bottom is 30 on every item.
		int[][] edge = {{30, 30, 10, 30}, {20, 30, 20, 30}, {10, 30, 30, 30}, {30, 0, 10, 30}};
		// Without edges, each column's left and right add to 20: 0+20, 10+10, 20+0; the outer
		// edges get 0 and each inner gap still gets 20+10 = 30.
		int[][] inner = {{0, 30, 20, 30}, {10, 30, 10, 30}, {20, 30, 0, 30}, {0, 0, 20, 30}};
		for (boolean includeEdge : new boolean[]{true, false}) {
			RecyclerView grid = new RecyclerView(activity);
			grid.setLayoutManager(new GridLayoutManager(activity, 3));
			grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
				public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
					return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
				}
				public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}
				public int getItemCount() { return 6; }
			});
			// The decoration is never added to the grid: getItemOffsets is called by hand with a
			// null state, after the exact 300×900 measure and layout have created the children.
			// Six items in three spans make two rows, so children 0–2 are row one and child 3
			// starts row two.
			GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(3, 30, includeEdge);
			grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
			grid.layout(0, 0, 300, 900);
			int[][] expected = includeEdge ? edge : inner;
			for (int i = 0; i < 4; i++) {
				Rect offsets = new Rect();
				decoration.getItemOffsets(offsets, grid.getChildAt(i), grid, null);
				assertArrayEquals(expected[i], new int[]{offsets.left, offsets.top, offsets.right, offsets.bottom});
			}
		}
	}

	// The share SDK's image cache: a new file clears what is cached, reads come back whole.
	@Test
	public void shareCacheFiles() throws Exception {
		// With storage mounted and ShadowStatFs reporting 100000 blocks total, free and available
		// for that path, the cache sees ample space.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
		b cache = b.a();
		File dir = cache.c();
		// The cache folder must be umeng_cache under external storage, with both sides compared as
		// canonical paths.
		assertEquals(new File(sd.getCanonicalPath(), "umeng_cache"), dir);
		// An empty file planted in the folder must survive the first call and be gone after the
		// next, along with the earlier file, whose content then reads back as null.
		File empty = new File(dir, "empty");
		write(empty, 0);
		File first = cache.b();
		assertTrue(empty.exists() && first.exists());
		assertEquals(dir, new File(c.d).getCanonicalFile());
		// 10000 zero bytes are written and must be read back whole, compared against a fresh
		// all-zero array of the same length.
		write(first, 10000);
		byte[] content = new byte[10000];
		assertArrayEquals(content, cache.a(first));
		Thread.sleep(2);
		File second = cache.b();
		assertFalse(empty.exists() || first.exists());
		assertEquals(0, second.length());
		assertNull(cache.a(first));

		// Only 100 of the 100000 blocks now count as free and available; after the next call, both
		// the re-planted empty file and the previous file must be gone.
		ShadowStatFs.registerStats(sd, 100000, 100, 100);
		write(empty, 0);
		Thread.sleep(2);
		cache.b();
		assertFalse(empty.exists() || second.exists());
	}
}
