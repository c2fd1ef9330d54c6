/*
 * Lets the user add a delivery address, or edit one passed in the intent. An address in the extra
 * switches on edit mode, fills the form and chooses the toolbar title, and initData creates an
 * empty address when none came in. A region picker writes province, city and district straight
 * into that address. The menu check button validates the form, copies the text fields into the
 * address and sends it to the server, as an update in edit mode and as an add otherwise. The
 * response handler closes the screen on success and shows an error toast on failure.
 */
package cn.weldaren.app.ui.address;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.base.BaseActivity;
import cn.weldaren.app.bean.DeliverAddress;
import cn.weldaren.app.util.AddressPickTask;
import cn.weldaren.app.util.HttpResponseHandler;
import cn.weldaren.app.util.StringUtils;
import cn.weldaren.app.util.TDevice;
import cn.qqtheme.framework.entity.City;
import cn.qqtheme.framework.entity.County;
import cn.qqtheme.framework.entity.Province;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add or edit a deliver address.
 */
public class AddressDetailActivity extends BaseActivity {

    @Bind(R.id.address_detail_receiver)
    EditText receiverEdit;
    @Bind(R.id.address_detail_mobile)
    EditText mobileEdit;
    @Bind(R.id.address_detail_select_region)
    LinearLayout regionLayout;
    @Bind(R.id.address_detail_region)
    TextView regionText;
    @Bind(R.id.address_detail_detail_address)
    EditText detailAddressEdit;

    private DeliverAddress deliverAddress;
    /**
     * Set once in initViews from whether the intent carried an address; it picks the title, the
     * server call and the success status.
     */
    private boolean isEditMode = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_detail;
    }

    @Override
    protected boolean isMenuEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        // With no extra under this key the screen stays in add mode.
        deliverAddress = (DeliverAddress) getIntent().getSerializableExtra("com.weldaRen.object.deliver_address");
        if (deliverAddress != null) {
            isEditMode = true;
            receiverEdit.setText(deliverAddress.getName());
            mobileEdit.setText(deliverAddress.getMobile());
            detailAddressEdit.setText(deliverAddress.getDetailAddress());
            // The three region parts are joined with no separator.
            regionText.setText(deliverAddress.getProvince() + deliverAddress.getCity() + deliverAddress.getDistrict());
        }

        regionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRegionPicker();
            }
        });

        setupTitle();

    }


    private void setupTitle() {
        // toolbar comes from the base class and may be null, so the title is only set when it
        // exists.
        if (toolbar != null) {
           if (isEditMode) {
                toolbar.setTitle(R.string.title_update_deliver_address);
            } else {
                toolbar.setTitle(R.string.title_add_deliver_address);
            }
        }

    }


    @Override
    protected void initData() {
        if (deliverAddress == null) {
            // Gives validateInput and the region picker a non-null address in add mode.
            deliverAddress = new DeliverAddress();
        }
    }

    @Override
    protected void onMenuCheckClicked() {
        // Validation runs first, so an invalid form leaves the address's text fields unchanged.
        if (!validateInput()) {
            return;
        }
        deliverAddress.setMobile(mobileEdit.getText().toString());
        deliverAddress.setName(receiverEdit.getText().toString());
        deliverAddress.setDetailAddress(detailAddressEdit.getText().toString());
        // The network check comes after copying, so the typed values are already on the address
        // when the offline toast shows.
        if (!TDevice.hasInternet()) {
            showToast(R.string.tip_network_error);
            return;
        }
        showWaitDialog();
        // Add passes 201 and update passes 200 as the success status for the handler.
        if (isEditMode) {
            ServerApi.updateAddress(this, deliverAddress, createResponseHandler(
                    200, R.string.tip_address_update_error));
        } else {
            ServerApi.addAddress(this, deliverAddress, createResponseHandler(
                    201, R.string.tip_address_add_error));
        }
    }

    /**
     * Both outcomes dismiss the wait dialog shown before the request; success closes the screen
     * and failure toasts the message for that operation.
     */
    private HttpResponseHandler createResponseHandler(int succeedStatusCode, final int messageSourceId) {
        return new HttpResponseHandler(succeedStatusCode) {
            @Override
            protected void handleSuccess(JSONObject response) throws JSONException {
                dismissWaitDialog();
                finish();
            }

            @Override
            protected void handleFailure() {
                dismissWaitDialog();
                showToast(messageSourceId);
            }
        };
    }

    private boolean validateInput() {
        boolean isValid = true;
        // Checks run in form order and stop at the first failure, so only one field gets an error
        // and focus, e.g. an empty receiver plus a bad mobile flags only the receiver.
        if (receiverEdit.getText().toString().isEmpty()) {
            isValid = false;
            receiverEdit.setError(getString(R.string.tip_receiver_is_required));
            receiverEdit.requestFocus();
        } else if (mobileEdit.getText().toString().isEmpty() || !StringUtils.isPhoneNumber(mobileEdit.getText().toString())) {
            isValid = false;
            mobileEdit.setError(getString(R.string.tip_invalid_mobile_number));
            mobileEdit.requestFocus();
        } else if (deliverAddress.getProvince() == null || deliverAddress.getProvince().isEmpty()) {
            isValid = false;
            regionText.setError("请选择地区");
            regionText.requestFocus();
        } else if (detailAddressEdit.getText().toString().isEmpty()) {
            isValid = false;
            detailAddressEdit.setError(getString(R.string.tip_detail_address_is_required));
            detailAddressEdit.requestFocus();
        }
        return isValid;
    }

    private void showRegionPicker() {
        AddressPickTask task = new AddressPickTask(this);
        task.setHideProvince(false);
        task.setHideCounty(false);
        task.setCallback(new AddressPickTask.Callback() {
            @Override
            public void onAddressInitFailed() {
                showToast("数据初始化失败");
            }

            @Override
            public void onAddressPicked(Province province, City city, County county) {
                // A pick without a county only toasts the province and city names and saves
                // nothing, so region validation still fails afterwards.
                if (county == null) {
                    showToast(province.getAreaName() + city.getAreaName());
                } else {
                    regionText.setText(province.getAreaName() + city.getAreaName() + county.getAreaName());
                    // Clears any error that validateInput left on the region text.
                    regionText.setError(null);
                    deliverAddress.setProvince(province.getAreaName());
                    deliverAddress.setCity(city.getAreaName());
                    deliverAddress.setDistrict(county.getAreaName());
                }
            }
        });

        /*
         * 打开时选中已保存的地区，没有则默认选中上海市长宁区
         */
        if (deliverAddress.getProvince() == null ||deliverAddress.getProvince().isEmpty()) {
            task.execute("上海市","上海市","长宁区");
        } else {
            task.execute(deliverAddress.getProvince(), deliverAddress.getCity(), deliverAddress.getDistrict());
        }
    }
}
