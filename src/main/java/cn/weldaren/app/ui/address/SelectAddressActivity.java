/*
 * Lists the user's delivery addresses and, in select mode, hands the tapped one back to the caller
 * as an activity result. The list comes from fetching the whole user and building the adapter from
 * its profile. That fetch runs on every resume and after each successful delete, so changes made
 * on other screens show up on return. While a fetch is in flight the progress bar serves as the
 * list's empty view, and both response paths switch back to the text empty view.
 */
package cn.weldaren.app.ui.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.base.BaseListActivity;
import cn.weldaren.app.bean.DeliverAddress;
import cn.weldaren.app.bean.DeliverAddressList;
import cn.weldaren.app.bean.User;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.HttpResponseHandler;
import cn.weldaren.app.util.UiHelper;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseListActivity implements AdapterView.OnItemClickListener {

	public static final String SELECT_ADDRESS_KEY = "SelectAddressActivity.SelectAddress";

	@Bind(R.id.select_address_add_new)
	Button addNewButton;
	@Bind(R.id.select_address_listview)
	ListView addressListView;
	@Bind(R.id.empty_view)
	TextView emptyView;
	@Bind(R.id.loading_view)
	ProgressBar loadingView;

	private AddressListAdapter addressAdapter;
	private User user;
	private DeliverAddressList addressList;
	private DeliverAddress selectedAddress;
	private boolean selectMode;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_select_address;
	}

	@Override
	protected void initViews() {

		// When the extra is absent the screen defaults to select mode; with false, item taps do
		// nothing.
		selectMode = getIntent().getBooleanExtra(SELECT_ADDRESS_KEY, true);

		addNewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UiHelper.openAddressDetail(SelectAddressActivity.this, null);
			}
		});
	}

	@Override
	protected void initData() {
		addressListView.setOnItemClickListener(this);
		addressListView.setEmptyView(emptyView);
		// The progress bar starts hidden; onResume makes it the list's empty view for the duration
		// of each load.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The spinner, as empty view, appears only while the list has no rows; the text empty view
		// is hidden by hand so the two never show together.
		addressListView.setEmptyView(loadingView);
		emptyView.setVisibility(View.GONE);
		loadAddresses();
	}

	private void loadAddresses() {
		ServerApi.getUser(addressResponseHandler);
	}

	private HttpResponseHandler addressResponseHandler = new HttpResponseHandler(200) {

		@Override
		protected void handleSuccess(JSONObject response) throws JSONException {

            AppLog.logDebug("get address response:" + response.toString());
			// The parsed user is kept in the field because setDefaultAddress later edits and
			// re-sends this same object.
			user = new Gson().fromJson(response.toString(), User.class);

			addressAdapter = new AddressListAdapter(SelectAddressActivity.this, R.layout.list_cell_address, user.getUserProfile());
			addressListView.setAdapter(addressAdapter);
			// Restore the text empty view and hide the spinner, so an empty result shows the empty
			// message.
			addressListView.setEmptyView(emptyView);
			loadingView.setVisibility(View.GONE);

		}

		@Override
		protected void handleFailure() {
			showToast(R.string.tip_network_error);
			addressListView.setEmptyView(emptyView);
			loadingView.setVisibility(View.GONE);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (selectMode) {
			DeliverAddress address = (DeliverAddress) adapterView.getAdapter().getItem(i);
			Bundle bundle=new Bundle();
			// The caller reads the address from the result under this bundle key; RESULT_OK plus
			// finish closes the picker.
			bundle.putSerializable("com.weldaRen.object.deliver_address", address);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			SelectAddressActivity.this.setResult(RESULT_OK, intent);
			this.finish();
		}

	}

	public void editAddress(int position) {
		DeliverAddress address = (DeliverAddress) addressListView.getAdapter().getItem(position);
		UiHelper.openAddressDetail(SelectAddressActivity.this, address);
	}

	public void confirmDeleteAddress(final int position) {
		new AlertDialog.Builder(SelectAddressActivity.this)
				.setPositiveButton(getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteAddress(position);
							}
						})
				.setNegativeButton(getString(android.R.string.no), null)
				.setMessage(getString(R.string.tip_confirm_delete_address))
				.show();
	}

	private void deleteAddress(int position) {
		DeliverAddress address = (DeliverAddress) addressListView.getAdapter().getItem(position);
		// On success the list is fetched again rather than edited locally; on failure it is left
		// unchanged.
		ServerApi.deleteAddress(address, new HttpResponseHandler(204) {

			@Override
			protected void handleSuccess(JSONObject response) throws JSONException {
				loadAddresses();
			}

			@Override
			protected void handleFailure() {
				showToast(R.string.tip_network_error);
			}
		});
	}

	public void setDefaultAddress(int position) {
		DeliverAddress address = (DeliverAddress) addressListView.getAdapter().getItem(position);
		// Tapping the address that is already the default returns early without a request.
		if (address.getId() == user.getUserProfile().getDefaultAddressId())
			return;

		// The profile is changed before the request, so the old id is kept for the rollback on
		// failure. For example, with default 3 and a tap on 7, the profile holds 7 at once and
		// goes back to 3 if the update fails.
		final int previousDefaultId = user.getUserProfile().getDefaultAddressId();
		user.getUserProfile().setDefaultAddressId(address.getId());
		ServerApi.updateUser(this, user, new HttpResponseHandler(200) {

			@Override
			protected void handleSuccess(JSONObject response) {
				// The adapter was built on this same profile object, so redrawing picks up the
				// changed default id.
				addressAdapter.notifyDataSetChanged();
				showToast("默认地址已更新");
			}

			@Override
			protected void handleFailure() {
				showToast("默认地址更新失败");
				// roll back the locally changed default address
				user.getUserProfile().setDefaultAddressId(previousDefaultId);
				addressAdapter.notifyDataSetChanged();
			}
		});
	}

}
