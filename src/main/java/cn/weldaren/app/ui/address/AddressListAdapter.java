/*
 * Shows the user's delivery addresses as list rows with receiver, mobile, full address, edit and
 * delete icons, and a default radio. The adapter is built on the profile's address list and reuses
 * rows through a ViewHolder kept in the view tag. Clicks call back into the hosting
 * SelectAddressActivity with the row position. The radio is checked only for the address whose id
 * equals the profile's default address id.
 */
package cn.weldaren.app.ui.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.weldaren.app.R;
import cn.weldaren.app.bean.DeliverAddress;
import cn.weldaren.app.bean.UserProfile;

public class AddressListAdapter extends ArrayAdapter<DeliverAddress> {

    private Context context;
    /**
     * Read on every bind to find the default address id.
     */
    private UserProfile userProfile;
    private int layoutResId;

    public AddressListAdapter(Context context, int resource, UserProfile userProfile) {
        super(context, resource, userProfile.getAddresses());
        this.layoutResId = resource;
        this.context = context;
        this.userProfile = userProfile;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final DeliverAddress deliverAddress = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            // New rows get a holder stored as the view tag; recycled rows read it back instead of
            // looking up their views again.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 每次绑定都重设监听，使复用的行对应当前位置
        viewHolder.modifyIcon.setOnClickListener(new View.OnClickListener() {
            // The cast runs at click time; a host that is not a SelectAddressActivity throws
            // ClassCastException then.
            @Override
            public void onClick(View v) {
                ((SelectAddressActivity) context).editAddress(position);
            }
        });
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectAddressActivity) context).confirmDeleteAddress(position);
            }
        });
        viewHolder.defaultRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SelectAddressActivity) context).setDefaultAddress(position);
            }
        });

        viewHolder.receiverText.setText(deliverAddress.getName());
        viewHolder.mobileText.setText(deliverAddress.getMobile());
        viewHolder.addressText.setText(deliverAddress.getFullAddress());
        // The explicit else unchecks recycled rows that showed a different address as default
        // before.
        if (deliverAddress.getId() == userProfile.getDefaultAddressId()) {
            viewHolder.defaultRadio.setChecked(true);
        } else {
            viewHolder.defaultRadio.setChecked(false);
        }
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.address_cell_receiver)
        TextView receiverText;
        @Bind(R.id.address_cell_mobile)
        TextView mobileText;
        @Bind(R.id.address_cell_detail_adress)
        TextView addressText;
        @Bind(R.id.address_cell_modify)
        ImageView modifyIcon;
        @Bind(R.id.address_cell_delete)
        ImageView deleteIcon;
        @Bind(R.id.address_cell_default)
        RadioButton defaultRadio;

        /**
         * Fills this holder's fields from the row view through the matching view binder.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
