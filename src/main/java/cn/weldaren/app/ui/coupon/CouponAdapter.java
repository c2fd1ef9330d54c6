/*
 * Recycler view adapter that renders a CouponList as rows of discount, description and formatted
 * expiry date, and reports row taps to an OnItemClick listener. It reads couponList.getList() on
 * every call rather than copying it. The owner can therefore refill that same object and call
 * notifyDataSetChanged to show new data.
 */
package cn.weldaren.app.ui.coupon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.weldaren.app.R;
import cn.weldaren.app.bean.Coupon;
import cn.weldaren.app.bean.CouponList;
import cn.weldaren.app.util.StringUtils;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    public interface OnItemClick {
        public void onItemClick(Coupon coupon);
    }

    private Context context;
    private CouponList couponList;
    private OnItemClick listener;

    public CouponAdapter(Context context, CouponList couponList, OnItemClick listener) {
        super();
        this.context = context;
        this.couponList = couponList;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cell_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.discountText.setText(couponList.getList().get(position).getDiscount());
        holder.descriptionText.setText(couponList.getList().get(position).getDescription());
        // The expiry date goes through StringUtils.normalizeDateTime and is prefixed with a
        // valid-until label.
        holder.validDateText.setText("有效期至：" + StringUtils.normalizeDateTime(couponList.getList().get(position).getExpiresDate()));
        // The whole row is the click target; the listener receives the coupon at the position this
        // row was bound with.
        holder.cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(couponList.getList().get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return couponList.getList().size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.coupon_discount) TextView discountText;
        @Bind(R.id.coupon_description) TextView descriptionText;
        @Bind(R.id.coupon_valid_date) TextView validDateText;
        public final View cellView;

        public ViewHolder(final View view) {
            super(view);

            // This fills the three @Bind fields from the row view, and onBindViewHolder relies on
            // them being set.
            ButterKnife.bind(this, view);
            cellView = view;
        }

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
