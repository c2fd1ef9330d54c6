/*
 * Displays one order's summary (date, status, service id, print count, fee and a thumbnail)
 * together with its shipping state, carrier, tracking number and details. Everything is read from
 * the Order passed in the launching intent, and the order's pay button is hidden because this
 * screen is only informational.
 */
package cn.weldaren.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.base.BaseActivity;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.util.StringUtils;

import com.bumptech.glide.Glide;

public class ExpressInfoActivity extends BaseActivity {

    @Bind(R.id.order_item_date_time)
    public TextView dateTimeText;
    @Bind(R.id.order_item_status)
    public TextView statusText;
    @Bind(R.id.order_item_image)
    public ImageView imageView;
    @Bind(R.id.order_item_service_id)
    public TextView serviceIdText;
    @Bind(R.id.order_item_number)
    public TextView numberText;
    @Bind(R.id.order_item_total_fee)
    public TextView totalFeeText;
    @Bind(R.id.order_item_pay)
    public Button payButton;

    @Bind(R.id.express_state)
    TextView expressStateText;
    @Bind(R.id.express_company)
    TextView expressCompanyText;
    @Bind(R.id.express_id)
    TextView expressIdText;
    @Bind(R.id.express_detail)
    TextView expressDetailText;

    /**
     * Held after initViews reads it from the intent; public, so other code can read the same
     * order.
     */
    public Order order;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_express_info;
    }

    @Override
    protected void initViews() {
        // The intent must carry a serialized Order under Order.ORDER_KEY; every following line
        // reads from it.
        order = (Order) getIntent().getSerializableExtra(Order.ORDER_KEY);

        dateTimeText.setText(StringUtils.normalizeDateTime(order.getTime()));
        // The status is an index into the order_status string array: status 2 shows the third
        // entry, so it must lie within the array's length.
        statusText.setText(getResources().getStringArray(R.array.order_status)[order.getStatus()]);
        serviceIdText.setText(getString(R.string.order_service_id, order.getServiceId()));
        // The print count is turned into a string to fill the placeholder of order_total_num.
        numberText.setText(getString(R.string.order_total_num, Integer.toString(order.getTotalPhotoPrintNumber())));
        // The server-calculated fee is appended to the currency label without any formatting of
        // its own.
        totalFeeText.setText(getString(R.string.rmb) + order.getTotalFeeCalculateByServer());

        // load first photo from first order item
        Glide.with(this).load(order.getOrderItems().get(0).getPhotoList().get(0).getSmallurl()).centerCrop().into(imageView);

        // hide the pay button
        payButton.setVisibility(View.INVISIBLE);

        // set the express information
        expressStateText.setText(getString(R.string.express_state) + order.getExpressStatus());
        // Each express line concatenates a fixed label with the raw value from the order.
        expressCompanyText.setText(getString(R.string.express_company) + order.getExpressCompany());
        expressIdText.setText(getString(R.string.express_id) + order.getExpressNum());
        // Only the detail text is shown without a label.
        expressDetailText.setText(order.getExpressDetail());
    }
}
