/*
 * Robolectric tests that drive the address screens end to end against the backend reached through
 * ServerApi, polling with TestSupport.waitFor for the results of asynchronous requests. One test
 * walks the whole address list: add, edit, default changes, select mode, a refused default and a
 * confirmed delete. The others check where the region picker starts and what it fills in, that
 * unreadable region data is reported, and that the form refuses each bad field in turn. Helpers
 * build forms, drive the picker and idle the main looper after each click.
 */
package cn.weldaren.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.bean.DeliverAddress;
import cn.weldaren.app.bean.User;
import cn.weldaren.app.ui.address.AddressDetailActivity;
import cn.weldaren.app.ui.address.SelectAddressActivity;
import cn.weldaren.app.ui.productList.ProductListActivity;
import cn.weldaren.app.util.HttpResponseHandler;
import cn.weldaren.app.util.UiHelper;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses, the region picker, the address form's checks. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Test
	public void addressesFromTheDrawer() throws Exception {
		// A number of its own, so this user's list starts empty, as the empty-view check below
		// confirms.
		TestSupport.login("17704000101");
		ProductListActivity home = Robolectric.buildActivity(ProductListActivity.class).setup().get();
		((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_address, 0);
		// Robolectric records the started intent without launching it, so the test builds the next
		// screen from that intent.
		ActivityController<SelectAddressActivity> list = Robolectric.buildActivity(SelectAddressActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		ListView listView = list.get().findViewById(R.id.select_address_listview);
		// The list's adapter is set only once its asynchronous load has returned.
		TestSupport.waitFor(() -> listView.getAdapter() != null);
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.empty_view).getVisibility());
		// add through the form, region from the picker's defaults
		click(list.get().findViewById(R.id.select_address_add_new));
		AddressDetailActivity form = form(shadowOf(list.get()).getNextStartedActivity(), "张三", "13912345678", "某路1号");
		click(form.findViewById(R.id.address_detail_select_region));
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Confirming without moving any column keeps the picker's starting region, which the row
		// text below shows.
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		save(form);
		// Pausing and resuming the list makes it load again, which the count check waits for.
		list.pause().resume();
		TestSupport.waitFor(() -> listView.getAdapter().getCount() == 1);
		assertEquals("张三", text(row(listView, 0), R.id.address_cell_receiver));
		assertEquals("上海市上海市长宁区某路1号", text(row(listView, 0), R.id.address_cell_detail_adress));
		// The only address is shown as the default.
		assertTrue(radio(listView, 0).isChecked());
		// edit
		click(row(listView, 0).findViewById(R.id.address_cell_modify));
		form = Robolectric.buildActivity(AddressDetailActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
		assertEquals("上海市上海市长宁区", text(form.getWindow().getDecorView(), R.id.address_detail_region));
		((EditText) form.findViewById(R.id.address_detail_receiver)).setText("李四");
		save(form);
		// A second address added straight through ServerApi, skipping the form; for this
		// municipality the city repeats the province.
		DeliverAddress second = new DeliverAddress();
		second.setName("王五");
		second.setMobile("13912345679");
		second.setProvince("北京市");
		second.setCity("北京市");
		second.setDistrict("东城区");
		second.setDetailAddress("某街2号");
		boolean[] added = {false};
		ServerApi.addAddress(home, second, new HttpResponseHandler(201) {
			@Override
			protected void handleSuccess(JSONObject response) {
				added[0] = true;
			}
		});
		// The callback arrives later, so the test polls a flag held in a one-element array, since
		// the inner class cannot assign a plain local.
		TestSupport.waitFor(() -> added[0]);
		list.pause().resume();
		TestSupport.waitFor(() -> listView.getAdapter().getCount() == 2);
		assertEquals("李四", text(row(listView, 0), R.id.address_cell_receiver));
		// The edited first address keeps the default; the new one does not take it.
		assertTrue(radio(listView, 0).isChecked());
		assertFalse(radio(listView, 1).isChecked());
		// set default
		click(radio(listView, 1));
		// The toast text marks the end of the default update request.
		TestSupport.waitFor(() -> "默认地址已更新".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(radio(listView, 0).isChecked());
		assertTrue(radio(listView, 1).isChecked());
		// select mode returns the tapped address
		UiHelper.openSelectAddress(home, true);
		SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView selectList = select.findViewById(R.id.select_address_listview);
		TestSupport.waitFor(() -> selectList.getAdapter() != null);
		// Select mode ends the screen with RESULT_OK and the tapped address as a serializable
		// extra.
		selectList.performItemClick(row(selectList, 1), 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("王五", ((DeliverAddress) shadowOf(select).getResultIntent()
				.getSerializableExtra("com.weldaRen.object.deliver_address")).getName());
		// the backend refuses a default it doesn't know (deleted elsewhere): rolled back
		boolean[] deleted = {false};
		// Deleted on the backend only, so the list still shows it; making it the default
		// afterwards must fail.
		ServerApi.deleteAddress((DeliverAddress) listView.getAdapter().getItem(0), new HttpResponseHandler(204) {
			@Override
			protected void handleSuccess(JSONObject response) {
				deleted[0] = true;
			}
		});
		TestSupport.waitFor(() -> deleted[0]);
		click(radio(listView, 0));
		TestSupport.waitFor(() -> "默认地址更新失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the radio buttons go back to the last default.
		assertFalse(radio(listView, 0).isChecked());
		assertTrue(radio(listView, 1).isChecked());
		// delete asks first
		click(row(listView, 1).findViewById(R.id.address_cell_delete));
		android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(list.get().getString(R.string.tip_confirm_delete_address),
				text(ask.getWindow().getDecorView(), android.R.id.message));
		click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		// After the confirmed delete no address is left, because the first one had already gone
		// from the backend.
		TestSupport.waitFor(() -> listView.getAdapter().getCount() == 0);
	}

	@Test
	public void regionPickerOpensOnDefaultOrSavedRegionAndFillsTheAddress() throws Exception {
		TestSupport.login("17704000102");
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		UiHelper.openAddressDetail(caller, null);
		AddressDetailActivity form = form(shadowOf(caller).getNextStartedActivity(), "赵六", "13912345670", "某巷3号");
		// A new address opens the picker on the start shown here; picking rows 2, 1 and 2 then
		// fills the region text checked next.
		assertEquals("[上海市, 上海市, 长宁区]", pick(form, 2, 1, 2));
		assertEquals("河北省唐山市古冶区", text(form.getWindow().getDecorView(), R.id.address_detail_region));
		save(form);
		// Read back from the backend to prove the three picked names were saved and not just
		// displayed.
		DeliverAddress saved = backendUser().getUserProfile().getAddresses().get(0);
		assertEquals("河北省唐山市古冶区", saved.getProvince() + saved.getCity() + saved.getDistrict());
		UiHelper.openAddressDetail(caller, saved);
		form = Robolectric.buildActivity(AddressDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
		// Reopening the saved address starts the picker on its saved names; -1 keeps every column.
		assertEquals("[河北省, 唐山市, 古冶区]", pick(form, -1, -1, -1));
	}

	@Test
	public void brokenRegionDataIsReported() throws Exception {
		File apk = File.createTempFile("regions", ".zip");
		apk.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/city.json"));
			// The JSON is cut off inside the first province, so parsing it must fail.
			zip.write("[{\"n\":\"北京市\",\"c\":".getBytes("UTF-8"));
		}
		// addAssetPath is a hidden method, reached by reflection, that adds the zip as an asset
		// source.
		brokenAssets = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(brokenAssets, apk.getPath());
		BrokenRegionForm form = Robolectric.buildActivity(BrokenRegionForm.class).setup().get();
		click(form.findViewById(R.id.address_detail_select_region));
		// The failure toast appears and no picker dialog is shown.
		TestSupport.waitFor(() -> "数据初始化失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void addressFormRefusesEachMissingOrBadField() throws Exception {
		TestSupport.login("17704000103");
		// No intent, so the form is a new address, and its receiver starts empty.
		AddressDetailActivity form = form(null, "", "13912345678", "某路1号");
		EditText receiver = form.findViewById(R.id.address_detail_receiver);
		EditText mobile = form.findViewById(R.id.address_detail_mobile);
		TextView region = form.findViewById(R.id.address_detail_region);
		EditText detail = form.findViewById(R.id.address_detail_detail_address);
		Toolbar toolbar = form.findViewById(R.id.toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.action_check, 0);
		assertEquals(form.getString(R.string.tip_receiver_is_required), receiver.getError().toString());
		receiver.setText("张三");
		for (String bad : new String[]{"", "1391234567", "1391234567a"}) {
			mobile.setText(bad);
			// Cleared before each try, so the assertion sees this attempt's error and not the one
			// before.
			mobile.setError(null);
			toolbar.getMenu().performIdentifierAction(R.id.action_check, 0);
			// The bad value is the assertion message, naming which input failed; String.valueOf
			// turns a missing error into "null" instead of throwing.
			assertEquals(bad, form.getString(R.string.tip_invalid_mobile_number), String.valueOf(mobile.getError()));
		}
		mobile.setText("13912345678");
		toolbar.getMenu().performIdentifierAction(R.id.action_check, 0);
		// Receiver and mobile now pass, so the check reaches the missing region.
		assertEquals("请选择地区", String.valueOf(region.getError()));
		pick(form, -1, -1, -1);
		assertNull(region.getError());
		detail.setText("");
		toolbar.getMenu().performIdentifierAction(R.id.action_check, 0);
		assertEquals(form.getString(R.string.tip_detail_address_is_required), String.valueOf(detail.getError()));
		// Every refused save leaves the form open and the backend without an address.
		assertFalse(form.isFinishing());
		assertEquals(0, backendUser().getUserProfile().getAddresses().size());
	}

	/**
	 * Static because Robolectric constructs BrokenRegionForm itself, so it cannot be handed the
	 * assets any other way.
	 */
	static AssetManager brokenAssets;

	/** The address form reading its region data from assets that hold broken JSON. */
	public static class BrokenRegionForm extends AddressDetailActivity {
		@Override
		public AssetManager getAssets() {
			// Every asset read of this form, the region file included, comes from the broken zip.
			return brokenAssets;
		}
	}

	/** Opens the region picker, notes what it starts on, picks the given rows (-1: keep) and confirms. */
	private static String pick(Activity form, int... rows) throws Exception {
		// Reset first, so the latest dialog below is this picker and not an earlier one.
		ShadowDialog.reset();
		click(form.findViewById(R.id.address_detail_select_region));
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup columns = (ViewGroup) shadowOf(picker).getView();
		String[] start = new String[3];
		for (int i = 0; i < 3; i++) {
			ListView column = (ListView) columns.getChildAt(i);
			// Each column's checked row before any click is the picker's starting name.
			start[i] = (String) column.getItemAtPosition(column.getCheckedItemPosition());
		}
		for (int i = 0; i < 3; i++)
			if (rows[i] >= 0)
				((ListView) columns.getChildAt(i)).performItemClick(null, rows[i], 0);
		click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
		return java.util.Arrays.toString(start);
	}

	private static AddressDetailActivity form(android.content.Intent intent, String receiver, String mobile, String detail) {
		AddressDetailActivity form = Robolectric.buildActivity(AddressDetailActivity.class, intent).setup().get();
		((EditText) form.findViewById(R.id.address_detail_receiver)).setText(receiver);
		((EditText) form.findViewById(R.id.address_detail_mobile)).setText(mobile);
		((EditText) form.findViewById(R.id.address_detail_detail_address)).setText(detail);
		return form;
	}

	private static void save(AddressDetailActivity form) throws Exception {
		((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_check, 0);
		TestSupport.waitFor(form::isFinishing);
	}

	private static void click(View view) {
		view.performClick();
		// Runs main-looper work posted within the next 50 ms, so the click's effects are visible
		// on return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static View row(ListView list, int i) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// getChildAt counts shown rows, so index i is list position i only while every row fits on
		// screen.
		return list.getChildAt(i);
	}

	private static RadioButton radio(ListView list, int i) {
		return row(list, i).findViewById(R.id.address_cell_default);
	}

	/** The user as the backend now has it. */
	private static User backendUser() throws Exception {
		User[] user = {null};
		ServerApi.getUser(new HttpResponseHandler(200) {
			@Override
			protected void handleSuccess(JSONObject response) {
				// Parsed with a plain Gson, so every mapped field is read, not only the exposed
				// ones.
				user[0] = new Gson().fromJson(response.toString(), User.class);
			}
		});
		TestSupport.waitFor(() -> user[0] != null);
		return user[0];
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
