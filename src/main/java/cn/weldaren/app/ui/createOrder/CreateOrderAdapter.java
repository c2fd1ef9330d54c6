/*
 * An ArrayAdapter that renders each OrderItem of an order as a row showing product name, unit
 * price, print count and subtotal. getView inflates a row only when no recycled view is given and
 * keeps a ViewHolder in its tag, so later rows skip the lookups. The context and order fields are
 * stored but never read.
 */
package cn.weldaren.app.ui.createOrder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.weldaren.app.R;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.OrderItem;

public class CreateOrderAdapter extends ArrayAdapter<OrderItem> {
	/**
	 * Caches a row's text views, bound once by ButterKnife when the row is inflated.
	 */
	static class ViewHolder {
		@Bind(R.id.order_detail_product_name)
		TextView productName;
		@Bind(R.id.order_detail_price)
		TextView price;
		@Bind(R.id.order_detail_number)
		TextView number;
		@Bind(R.id.order_detail_sub_total)
		TextView subTotal;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	private int layoutResId;
	@SuppressWarnings("unused")
	private Context context;
	@SuppressWarnings("unused")
	private Order order;

	public CreateOrderAdapter(Context context, int layResId, Order order) {
		// ArrayAdapter works on the list it is given, so the rows are the order's own item list.
		super(context, layResId, order.getList());
		layoutResId = layResId;
		this.context = context;
		this.order = order;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderItem orderItem = getItem(position);
		final ViewHolder viewHolder;

		// A new row gets its holder stored as the tag. A recycled row reuses that tag, so every
		// view given to this method must come from here.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.productName.setText(orderItem.getProduct().getName());
		// Amounts come from string concatenation after a yen sign, so they show Java's default
		// number text.
		viewHolder.price.setText("¥ " + orderItem.getProduct().getPrice());
		viewHolder.number.setText("x" + orderItem.getPrintNum());
		viewHolder.subTotal.setText("¥ " + orderItem.getSubTotal());

		return convertView;
	}
}
