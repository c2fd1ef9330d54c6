/*
 * Shows the user's coupons in a recycler view wrapped by a state adapter that switches between
 * loading, empty, error and content views. The initial open and pull-to-refresh both call
 * loadCoupons. In select mode, tapping a coupon checks it against the order passed in the intent
 * and, if it qualifies, returns it as the activity result. The empty view carries a share button,
 * and activity results are forwarded to the Umeng share SDK so that share flow can complete.
 * couponList is a single object shared with the adapter and refilled in place on each load.
 */
package cn.weldaren.app.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.api.ServerApi;
import cn.weldaren.app.base.BaseActivity;
import cn.weldaren.app.base.StatesRecyclerViewAdapter;
import cn.weldaren.app.bean.Coupon;
import cn.weldaren.app.bean.CouponList;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.OrderItem;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.HttpResponseHandler;
import cn.weldaren.app.util.SocialShare;

import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;

import org.json.JSONObject;

public class CouponActivity extends BaseActivity implements CouponAdapter.OnItemClick {

    public static final String SELECT_COUPON_KEY = "CouponActivity.SelectCoupon";

    @Bind(R.id.layout_swipe_refresh) SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.coupon_list) RecyclerView couponRecyclerView;

    private StatesRecyclerViewAdapter statesAdapter;
    CouponAdapter couponAdapter;

    private View loadingView;
    private View emptyView;
    private View errorView;

    private boolean selectMode;

    private Button shareButton;

    Order order;
    CouponList couponList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    protected void initViews() {

        // This may be null if the caller sent no order; isCouponUsable then treats every coupon as
        // unusable.
        order = (Order) getIntent().getSerializableExtra(Order.ORDER_KEY);
        selectMode = getIntent().getBooleanExtra(SELECT_COUPON_KEY, true);

        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadCoupons();
                    }
                }
        );

        couponRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // These are inflated against the recycler view for layout params but not attached; the
        // state adapter decides when each one is shown.
        loadingView = getLayoutInflater().inflate(R.layout.view_loading, couponRecyclerView, false);
        emptyView = getLayoutInflater().inflate(R.layout.view_empty, couponRecyclerView, false);
        ((TextView) emptyView.findViewById(R.id.empty_message)).setText("您还没有优惠券，首次分享应用到微信朋友圈可获得一张优惠券");
        shareButton = (Button) emptyView.findViewById(R.id.share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CouponActivity.this.shareApp();
            }
        });
        // The share button is made visible here, so the empty state offers sharing.
        shareButton.setVisibility(View.VISIBLE);
        errorView = getLayoutInflater().inflate(R.layout.view_error, couponRecyclerView, false);

        couponList = new CouponList();
        couponAdapter = new CouponAdapter(this, couponList, this);
        // The state adapter wraps couponAdapter and shows one of the three extra views in place of
        // the rows, depending on its state.
        statesAdapter = new StatesRecyclerViewAdapter(couponAdapter, loadingView, emptyView, errorView);
        couponRecyclerView.setAdapter(statesAdapter);

        // states: 0 = content, 1 = loading, 2 = empty, 3 = error
        statesAdapter.setState(1);

        loadCoupons();
    }

    private void loadCoupons() {
        ServerApi.getUserCoupons(new HttpResponseHandler(200) {

            @Override
            public void handleSuccess(JSONObject json) {

                AppLog.logDebug(json.toString());
                CouponList responseCouponList = new Gson().fromJson(json.toString(), CouponList.class);

                // Copy into the existing object instead of replacing the field, because
                // couponAdapter holds a reference to couponList and reads its list directly.
                couponList.setList(responseCouponList.getList());
                couponList.setCount(responseCouponList.getCount());

                // An empty result shows the empty view with its share button rather than a blank
                // list.
                if (couponList.getList().size() == 0)
                    statesAdapter.setState(2);
                else
                    statesAdapter.setState(0);
                statesAdapter.notifyDataSetChanged();
                // Both paths stop the refresh spinner, which pull-to-refresh turns on.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            protected void handleFailure() {
                statesAdapter.setState(3);
                statesAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onItemClick(Coupon item) {
        if (selectMode) {
            if (!isCouponUsable(item))
                showConfirmDialog("该优惠券不可用!", null);
            else {
                Bundle bundle=new Bundle();
                bundle.putSerializable(Coupon.COUPON_KEY, item);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                CouponActivity.this.setResult(RESULT_OK, intent);
                this.finish();
            }
        }
    }

    /**
     * Class 0 is usable when any order item's product id equals the condition. Class 1 is usable
     * when the subtotal reaches the condition: with condition 50, a subtotal of 80 is usable and a
     * subtotal of 40 is not. Unknown classes and a missing order log an error and return false.
     */
    private boolean isCouponUsable(Coupon coupon) {
        boolean usable = false;

        if (null != order) {
            // class 0: condition is a product id; class 1: condition is a minimum subtotal
            if (coupon.getCls() == 0) {
                for (OrderItem item : order.getList()) {
                    if (item.getProduct().getProductId() == coupon.getCondition()) {
                        usable = true;
                        break;
                    }
                }
            } else if (coupon.getCls() == 1) {
                usable = (order.getSubTotalFee() >= coupon.getCondition());
            } else {
                AppLog.logError("Unknown coupon class type");
            }
        } else {
            AppLog.logError("Missing order!");
        }
        return usable;
    }

    private void shareApp() {
        SocialShare share = new SocialShare(this);
        share.share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result to UMShareAPI lets the share started by shareApp deliver its outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
