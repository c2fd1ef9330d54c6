/*
 * Fills the seven view fields of an order row's ViewHolder from its layout. bind finds each
 * required id in source and casts the view to the field's type, using the quoted field name in the
 * error text when a view is absent. unbind sets the same seven fields back to null.
 */
package cn.weldaren.app.ui.order;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class OrderItemRecyclerViewAdapter$ViewHolder$$ViewBinder<T extends OrderItemRecyclerViewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

	@Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.order_item_date_time, "field 'mDateTime'");
        target.dateTimeView = finder.castView(view, R.id.order_item_date_time, "field 'mDateTime'");

        view = finder.findRequiredView(source, R.id.order_item_status, "field 'mStatus'");
        target.statusView = finder.castView(view, R.id.order_item_status, "field 'mStatus'");

        view = finder.findRequiredView(source, R.id.order_item_image, "field 'mImage'");
        target.imageView = finder.castView(view, R.id.order_item_image, "field 'mImage'");

        view = finder.findRequiredView(source, R.id.order_item_service_id, "field 'mServiceId'");
        target.serviceIdView = finder.castView(view, R.id.order_item_service_id, "field 'mServiceId'");

        view = finder.findRequiredView(source, R.id.order_item_number, "field 'mNumber'");
        target.numberView = finder.castView(view, R.id.order_item_number, "field 'mNumber'");

        view = finder.findRequiredView(source, R.id.order_item_total_fee, "field 'mTotal'");
        target.totalFeeView = finder.castView(view, R.id.order_item_total_fee, "field 'mTotal'");

        view = finder.findRequiredView(source, R.id.order_item_pay, "field 'mPay'");
        target.payButton = finder.castView(view, R.id.order_item_pay, "field 'mPay'");
    }

    @Override
	public void unbind(T target) {

		target.dateTimeView = null;

		target.statusView = null;

		target.imageView = null;

		target.serviceIdView = null;

		target.numberView = null;

		target.totalFeeView = null;

		target.payButton = null;

	}
}
