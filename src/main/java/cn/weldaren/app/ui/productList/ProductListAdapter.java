/*
 * Array adapter that renders each Product as a list row showing its first image and its name.
 * getView inflates a new row only when no recycled row is supplied, keeps that row's views in a
 * ViewHolder stored as the row's tag, and then refills them from the product at that position.
 */
package cn.weldaren.app.ui.productList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.weldaren.app.R;
import cn.weldaren.app.bean.Product;
import cn.weldaren.app.util.AppLog;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Product List Adapter
 */

public class ProductListAdapter extends ArrayAdapter<Product> {

    /**
     * Row layout given by the caller and inflated for every new row.
     */
    private int layoutResId;
    private Context context;

    public ProductListAdapter(Context context, int layoutResourceId,
                              ArrayList<Product> arrayList) {
        super(context, layoutResourceId, arrayList);
        this.layoutResId = layoutResourceId;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;

        Product product = getItem(position);

        // A recycled row already carries its ViewHolder in its tag, so view lookup happens once
        // per inflated row.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated with a null parent, so the root layout params from the row XML are not
            // resolved against the list.
            row = inflater.inflate(layoutResId, null);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        /*Image loading failures are only logged, and a reused row's earlier picture is cleared.*/
        try {
            // Only the first image is shown; an empty or null images array throws here and is
            // handled by the catch.
            Glide.with(context)
                    .load(product.getImages()[0])
                    .into(holder.productImage);
        } catch (Exception ex) {
            Glide.clear(holder.productImage);
            AppLog.logInfo(ex.toString());
        }

        holder.productName.setText(product.getName());

        return row;
    }

    /**
     * Caches one row's image and name views, bound by ButterKnife when the holder is created.
     */
    static class ViewHolder {

        @Bind(R.id.product_list_img)
        ImageView productImage;

        @Bind(R.id.product_name)
        TextView productName;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
