/*
 * Turns the shared OrderList into order rows and routes taps back to the fragment's listener.
 * onBindViewHolder fills the text fields from the order at that position, then bindStatus sets the
 * row button for the status and bindImage loads the picture. The row tap, the long press and the
 * button each call the listener with an action code. The adapter never changes the list itself;
 * the fragment refills or shrinks it, and getItemCount follows those changes.
 */
package cn.weldaren.app.ui.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.weldaren.app.R;
import cn.weldaren.app.bean.Order;
import cn.weldaren.app.bean.OrderList;
import cn.weldaren.app.util.AppLog;
import cn.weldaren.app.util.StringUtils;

import com.bumptech.glide.Glide;

/**
 * Adapter for the order list.
 */
public class OrderItemRecyclerViewAdapter
        extends RecyclerView.Adapter<OrderItemRecyclerViewAdapter.ViewHolder> {

    /**
     * The same instance the fragment fills; holding the reference lets refreshed content show
     * without a new adapter.
     */
    private final OrderList orderList;
    private final OrderItemFragment.OnListFragmentInteractionListener listener;
    private final Context context;

    public OrderItemRecyclerViewAdapter(Context context, OrderList orderList,
                                        OrderItemFragment.OnListFragmentInteractionListener listener) {
        this.orderList = orderList;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept on the holder so the click listeners below act on the order bound now, not on the
        // one a recycled holder showed before.
        holder.mOrder = orderList.getList().get(position);
        holder.dateTimeView.setText(StringUtils.normalizeDateTime(orderList.getList().get(position).getTime()));
        // The status number is the index into R.array.order_status, so status 2 shows the array's
        // third entry; a status outside the array throws.
        holder.statusView.setText(context.getResources()
                .getStringArray(R.array.order_status)[orderList.getList().get(position).getStatus()]);
        holder.serviceIdView.setText(context.getString(R.string.order_service_id,
                orderList.getList().get(position).getServiceId()));
        holder.numberView.setText(context.getString(R.string.order_total_num,
                Integer.toString(orderList.getList().get(position).getTotalPhotoPrintNumber())));
        holder.totalFeeView.setText(context.getString(R.string.rmb)
                + orderList.getList().get(position).getTotalFeeCalculateByServer());
        // A tap calls handleAction, which picks pay or express info from the order's status at tap
        // time.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleAction(holder.mOrder);
            }
        });

        // bindStatus runs first and bindImage second, so bindImage issues the last image load into
        // imageView.
        bindStatus(holder, position);

        bindImage(holder, position);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemAction(holder.mOrder, OrderItemFragment.OnListFragmentInteractionListener.ACTION_DETAIL);
                }
            }
        });
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so the tap listener doesn't also
                // fire.
                listener.onItemAction(holder.mOrder, OrderItemFragment.OnListFragmentInteractionListener.ACTION_DELETE);
                return true;
            }
        });
    }

    /**
     * Sets the row button by status: shown with the pay text for STATUS_PAY and the express-detail
     * text for STATUS_DELIVER, and hidden for STATUS_PRODUCE and STATUS_RECEIVED. Each known
     * status also loads a picture.
     */
    private void bindStatus(ViewHolder holder, int position) {
        switch (orderList.getList().get(position).getStatus()) {
            case Order.STATUS_PAY: {
                holder.payButton.setVisibility(View.VISIBLE);
                holder.payButton.setText(context.getString(R.string.pay));
                Glide.with(context)
                        .load(orderList.getList().get(position).getOrderItems().get(0).getPhotoList().get(0).getMiniurl())
                        .placeholder(R.drawable.image_place_holder_256)
                        .error(R.drawable.image_load_error_256)
                        .thumbnail(0.5f)
                        .centerCrop()
                        .into(holder.imageView);
            }
            break;
            case Order.STATUS_PRODUCE: {
                holder.payButton.setVisibility(View.INVISIBLE);
                Glide.with(context).load(orderList.getList().get(position).getOrderItems().get(0).getPhotoList().get(0).getMiniurl())
                        .thumbnail(0.5f)
                        .centerCrop()
                        .into(holder.imageView);
            }
            break;
            case Order.STATUS_DELIVER: {
                holder.payButton.setVisibility(View.VISIBLE);
                holder.payButton.setText(context.getString(R.string.express_detail));
                Glide.with(context).load(orderList.getList().get(position).getOrderItems().get(0).getPhotoList().get(0).getMiniurl())
                        .thumbnail(0.5f)
                        .centerCrop()
                        .into(holder.imageView);
            }
            break;
            case Order.STATUS_RECEIVED: {
                holder.payButton.setVisibility(View.INVISIBLE);
                // Received orders show a fixed app image instead of a photo.
                Glide.with(context).load(R.mipmap.photoprintselector_size5x35_2)
                        .thumbnail(0.1f)
                        .centerCrop()
                        .into(holder.imageView);
            }
            break;
            default:
                // a recycled row keeps no button or picture of the order it showed before
                holder.payButton.setVisibility(View.INVISIBLE);
                Glide.clear(holder.imageView);
                AppLog.logWarn("Unhandled order status!");
        }
    }

    /**
     * Picks the picture by status. The three active statuses load the first photo's mini url with
     * placeholder and error images, STATUS_RECEIVED loads a gift image, and an unknown status is
     * only logged.
     */
    private void bindImage(ViewHolder holder, int position) {
        switch (orderList.getList().get(position).getStatus()) {
            case Order.STATUS_PAY:
            case Order.STATUS_PRODUCE:
            case Order.STATUS_DELIVER: {
                Glide.with(context)
                        .load(orderList.getList().get(position).getOrderItems().get(0).getPhotoList().get(0).getMiniurl())
                        .placeholder(R.drawable.image_place_holder_256)
                        .error(R.drawable.image_load_error_256)
                        .thumbnail(0.5f)
                        .centerCrop()
                        .into(holder.imageView);
            }
            break;
            case Order.STATUS_RECEIVED: {
                Glide.with(context)
                        .load(R.drawable.ic_gift_256)
                        .thumbnail(0.1f)
                        .centerCrop()
                        .into(holder.imageView);
            }
            break;
            default:
                AppLog.logWarn("Unhandled order status!");
        }
    }

    /**
     * Maps the row button to an action: STATUS_PAY sends ACTION_PAY and STATUS_DELIVER sends
     * ACTION_EXPRESS, the two statuses for which bindStatus shows the button. Nothing is sent when
     * there is no listener.
     */
    private void handleAction(Order order) {
        if (null != listener) {
            switch (order.getStatus()) {
                case Order.STATUS_PAY:
                    listener.onItemAction(order, OrderItemFragment.OnListFragmentInteractionListener.ACTION_PAY);
                    break;
                case Order.STATUS_DELIVER:
                    listener.onItemAction(order, OrderItemFragment.OnListFragmentInteractionListener.ACTION_EXPRESS);
                    break;
                default:
                    AppLog.logWarn("Unhandled state");
                    break;

            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so rows the fragment removes drop out of the count.
        return orderList.getList().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.order_item_date_time)
        public TextView dateTimeView;
        @Bind(R.id.order_item_status)
        public TextView statusView;
        @Bind(R.id.order_item_image)
        public ImageView imageView;
        @Bind(R.id.order_item_service_id)
        public TextView serviceIdView;
        @Bind(R.id.order_item_number)
        public TextView numberView;
        @Bind(R.id.order_item_total_fee)
        public TextView totalFeeView;
        @Bind(R.id.order_item_pay)
        public Button payButton;

        /**
         * Set in onBindViewHolder and read by the click listeners.
         */
        public Order mOrder;
        public final View rootView;

        public ViewHolder(View view) {
            super(view);
            rootView = view;

            ButterKnife.bind(this, view);

        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
