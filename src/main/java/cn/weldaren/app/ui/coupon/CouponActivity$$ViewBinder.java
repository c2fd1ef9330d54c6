/*
 * Wires the coupon screen's swipe-to-refresh container and recycler view into CouponActivity's
 * fields. bind finds each by resource id with findRequiredView, so a layout lacking either fails
 * with the quoted description, then casts it to the field type. unbind sets both fields back to
 * null.
 */
package cn.weldaren.app.ui.coupon;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class CouponActivity$$ViewBinder<T extends CouponActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_swipe_refresh, "field 'mSwipeRefresh'");
    target.swipeRefreshLayout = finder.castView(view, R.id.layout_swipe_refresh, "field 'mSwipeRefresh'");
    view = finder.findRequiredView(source, R.id.coupon_list, "field 'mRecyclerView'");
    target.couponRecyclerView = finder.castView(view, R.id.coupon_list, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.couponRecyclerView = null;
  }
}
